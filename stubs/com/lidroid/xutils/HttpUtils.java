// Stand-in for xUtils 2's HttpUtils (not served): starts file downloads on a shared pool of request threads.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Sets the size of the request thread pool, which all HttpUtils share.
     */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            synchronized (EXECUTOR) {
                if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                } else {
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                }
            }
        }
        return this;
    }

    /**
     * Downloads url to target. The transfer is queued at once; the handler is WAITING on return and
     * the callback's events arrive on the main thread. autoResume continues an existing file with
     * a Range request; autoRename renames the finished file to the name in Content-Disposition.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callback);
        EXECUTOR.execute(handler);
        return handler;
    }
}
