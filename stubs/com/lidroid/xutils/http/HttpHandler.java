// Stand-in for xUtils 2's HttpHandler (not served): one file transfer over HttpURLConnection with its state and callback.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs on a request thread (see HttpUtils). Every event is posted to the main looper, where the
 * state changes and the callback is called; after cancel() nothing more is delivered.
 */
public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * An unknown value gives FAILURE.
         */
        public static State valueOf(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return FAILURE;
        }
    }

    /**
     * The interval is fixed at one second here. xUtils 2 instead takes it from the callback's rate
     * (RequestCallBack.getRate, one second by default), which this stub's callback does not have.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile State state = State.WAITING;
    private volatile HttpURLConnection connection;
    private long lastProgressTime;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callback) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callback;
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    /**
     * Stops the transfer; the state is CANCELLED before onCancelled is called.
     */
    public void cancel() {
        state = State.CANCELLED;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        post(State.STARTED, 0, 0, null, null);
        try {
            File result = transfer();
            if (result != null) {
                post(State.SUCCESS, 0, 0, result, null);
            }
        } catch (Exception e) {
            if (!isCancelled()) {
                post(State.FAILURE, 0, 0, null, e instanceof HttpException ? (HttpException) e : new HttpException(e));
            }
        } finally {
            connection = null;
        }
    }

    /**
     * Returns the finished file, or null once cancelled.
     */
    private File transfer() throws IOException, HttpException {
        File file = new File(target);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long current = 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        if (isCancelled()) {
            return null;
        }
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (autoResume && file.exists() && file.length() > 0) {
            current = file.length();
            conn.setRequestProperty("Range", "bytes=" + current + "-");
        }
        int status = conn.getResponseCode();
        if (status == 416 && current > 0) {
            // The range starts at the end of the file: it is already complete.
            return renamed(file, conn);
        }
        if (status >= 300) {
            String reason = conn.getResponseMessage();
            throw new HttpException(TextUtils.isEmpty(reason) ? "HTTP status " + status : reason);
        }
        // A server that ignores Range sends the whole file again.
        boolean append = current > 0 && status == HttpURLConnection.HTTP_PARTIAL;
        if (!append) {
            current = 0;
        }
        long length = conn.getContentLengthLong();
        long total = length < 0 ? -1 : length + current;

        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file, append);
        try {
            progress(total, current, true);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                if (isCancelled()) {
                    return null;
                }
                out.write(buf, 0, len);
                current += len;
                progress(total, current, false);
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        if (isCancelled()) {
            return null;
        }
        progress(total, current, true);
        return renamed(file, conn);
    }

    /**
     * With autoRename, moves the file to the name the server gives in Content-Disposition (in the
     * same folder; a name already taken gets a time prefix).
     */
    private File renamed(File file, HttpURLConnection conn) {
        String name = autoRename ? fileNameFromDisposition(conn.getHeaderField("Content-Disposition")) : null;
        if (TextUtils.isEmpty(name)) {
            return file;
        }
        File newFile = new File(file.getParent(), name);
        while (newFile.exists()) {
            newFile = new File(file.getParent(), System.currentTimeMillis() + name);
        }
        return file.renameTo(newFile) ? newFile : file;
    }

    private static String fileNameFromDisposition(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            String param = part.trim();
            if (param.toLowerCase().startsWith("filename=")) {
                String name = param.substring("filename=".length()).trim();
                if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1);
                }
                return new File(name).getName();
            }
        }
        return null;
    }

    /**
     * Posts progress at most about once a second, and always when forced (start and end).
     */
    private void progress(long total, long current, boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastProgressTime >= PROGRESS_INTERVAL) {
            lastProgressTime = now;
            post(State.LOADING, total, current, null, null);
        }
    }

    private void post(final State newState, final long total, final long current, final File result,
                      final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (isCancelled()) {
                    return;
                }
                state = newState;
                if (callback == null) {
                    return;
                }
                switch (newState) {
                    case STARTED:
                        callback.onStart();
                        break;
                    case LOADING:
                        callback.onLoading(total, current, false);
                        break;
                    case SUCCESS:
                        callback.onSuccess(new ResponseInfo<T>((T) result));
                        break;
                    case FAILURE:
                        callback.onFailure(error, error.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
