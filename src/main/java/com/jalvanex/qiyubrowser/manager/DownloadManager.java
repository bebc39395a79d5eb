/*
 * Keeps the list of download tasks, loaded from DownloadDao when the manager is built and written
 * back as tasks change, and runs each transfer through an xUtils HttpUtils.download call. Every
 * transfer gets its own ManagerCallBack, which copies the handler's state and byte counts into the
 * task's DownloadInfo, saves that row, updates a notification and then passes the event to an
 * optional caller callback. getInstance builds one shared manager; release drops it so the next
 * call reloads from the database. showStartDialog asks the user before a new download, pauseAll
 * cancels live transfers, and saveAll stores every task's state and progress.
 */
package com.jalvanex.qiyubrowser.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.SettingsActivity;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.database.DownloadDao;
import com.jalvanex.qiyubrowser.entity.DownloadInfo;
import com.jalvanex.qiyubrowser.util.AlertDialogHandler;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.DownloadNotifier;
import com.jalvanex.qiyubrowser.util.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class DownloadManager {

    private DownloadDao dao;
    /**
     * In-memory copy of the stored tasks; the int index taken by getDownload, startDownload,
     * removeDownload and pauseDownload is a position in this list, which is load order followed by
     * tasks appended in addDownload.
     */
    private List<DownloadInfo> downloads;
    /**
     * Shared by every ManagerCallBack, each of which takes its own notification object from it.
     */
    private DownloadNotifier notifier;

    /**
     * The context passed on the first getInstance call; it is used for the database, the dialog
     * layout and the download-folder preference.
     */
    Context context;

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private volatile static DownloadManager instance = null;

    /**
     * Once an instance exists, the context argument of later calls is ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the reference: transfers started by the old manager are not cancelled here, and
     * the next getInstance reloads the tasks from the database.
     */
    public static void release() {
        instance = null;
    }

    private DownloadManager(Context context) {
        this.context = context;
        dao = new DownloadDao(context);
        notifier = new DownloadNotifier();
        downloads = dao.getDownloads();
        // Tasks stored as still running have no transfer behind them now: they show as paused, so
        // a tap resumes them.
        for (DownloadInfo info : downloads) {
            // States with a value below FAILURE's are the ones that had not ended when saved; they
            // are changed to CANCELLED in memory only, and no database write is made here.
            if (info.getState() < HttpHandler.State.FAILURE.value()) {
                info.setState(HttpHandler.State.CANCELLED.value());
            }
        }
    }

    public int getCount(){
        return downloads.size();
    }

    public DownloadInfo getDownload(int index) {
        return downloads.get(index);
    }

    /**
     * The DownloadInfo built here serves only to test for a duplicate record and is never stored;
     * contentLength is used only for the size label.
     */
    public void showStartDialog(final String url, final String fileName, final String fileSavePath,
                                final boolean autoResume, final boolean autoRename,
                                long contentLength,
                                final String mimetype,
                                final RequestCallBack<File> callback) {
        final DownloadInfo info = new DownloadInfo();
        info.setDownloadUrl(url);
        info.setAutoRename(autoRename?1:0);
        info.setAutoResume(autoResume?1:0);
        info.setFileName(fileName);
        info.setFileSavePath(fileSavePath);

        // The result picks between two titles and button labels and is handed to the confirm
        // listener.
        boolean isRepeat = dao.hasDownload(info);

        final AlertDialog.Builder dialog;
        // The dialog is built on a static activity instance: the settings screen while it is
        // active, otherwise the main screen. Its content view is inflated with the manager's
        // context.
        if (SettingsActivity.active) {
            dialog = new AlertDialog.Builder(SettingsActivity.instance,
                    R.style.AppCompatAlertDialogStyle);
        } else {
            dialog = new AlertDialog.Builder(MainActivity.instance,
                    R.style.AppCompatAlertDialogStyle);
        }
        View view = View.inflate(context, R.layout.alertdialog_start_download, null);

        final EditText filename = (EditText) view.findViewById(R.id.et_dialog_addDownload_filename);
        filename.setText(fileName);
        TextView length = (TextView) view.findViewById(R.id.tv_dialog_addDownload_contentLength);
        length.setText("文件大小:"+ DensityUtil.formatSize(contentLength));
        final String title;
        final String buttonText;
        if(!isRepeat){
            title="下载";
            buttonText="下载";
        } else {
            title="重复下载";
            buttonText="重复下载";
        }
        // The confirm listener gets the editable name field, so the user's edited name can replace
        // fileName; the cancel listener gets the same field.
        dialog.setTitle(title).setView(view).setPositiveButton(buttonText,new DownloadConfirmListener(this,filename,isRepeat, url, autoResume, autoRename, mimetype, callback, fileName)
        ).setNegativeButton(R.string.dialog_nega_cancel,new InputDismissListener(this,filename));


        // Created before the reflection block, because the private fields read there only exist on
        // a created dialog.
        AlertDialog alertDialog=dialog.create();

        alertDialog.setCanceledOnTouchOutside(false);
        // Swap the dialog's internal message handler through reflection
        try {
            // Reads the dialog's private mAlert object and sets its mHandler to an
            // AlertDialogHandler bound to this dialog. Any failure, such as a missing field, is
            // swallowed and the dialog is shown with its default handler.
            Field field = alertDialog.getClass().getDeclaredField("mAlert");
            field.setAccessible(true);
            Object obj = field.get(alertDialog);
            field = obj.getClass().getDeclaredField("mHandler");
            field.setAccessible(true);
            field.set(obj, new AlertDialogHandler(alertDialog));
        } catch (Exception e) {

        }

        alertDialog.show();
    }

    /**
     * Builds a new task from a stored record's fields through addDownload, so it gets the
     * duplicate-name renaming and a new database row, and it has no caller callback.
     */
    public void startDownload(DownloadInfo info) {
        boolean autoResume = info.getAutoResume()==1;
        boolean autoRename = info.getAutoRename()==1;
        addDownload(info.getDownloadUrl(), info.getFileName(), info.getFileSavePath(), autoResume, autoRename, info.getMimetype(), null);
    }

    /**
     * Example of the path trim: fileName "a/b.zip" and fileSavePath "/sd/dl/a/b.zip" give saveName
     * "b.zip"; the path, 14 characters long, loses its last 7 to leave "/sd/dl/", and savePath
     * becomes "/sd/dl/b.zip".
     */
    final void addDownload(final String url, final String fileName, final String fileSavePath,
                                 final boolean autoResume, final boolean autoRename,final String mimetype,
                                 final RequestCallBack<File> callback){

        String saveName = new File(fileName).getName();
        String savePath = fileSavePath;
        if (!saveName.equals(fileName) && fileSavePath.endsWith(fileName)) {
            savePath = fileSavePath.substring(0, fileSavePath.length() - fileName.length()) + saveName;
        }

        DownloadInfo info = new DownloadInfo();
        info.setDownloadUrl(url);
        info.setAutoRename(autoRename?1:0);
        info.setAutoResume(autoResume?1:0);
        info.setFileName(saveName);
        info.setFileSavePath(savePath);
        info.setMimetype(mimetype);

        // May replace the save path with the download folder plus a numbered name; the next line
        // then takes the file name from the final path, so name and path agree.
        renameIfExists(saveName, info);
        info.setFileName(new File(info.getFileSavePath()).getName());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(3);
        // download returns its handler at once, so the state recorded just below is read directly
        // after the transfer is queued.
        HttpHandler<File> handler = httpUtils.download(url, info.getFileSavePath(), autoResume, autoRename, new ManagerCallBack(info, callback));
        info.setHandler(handler);
        info.setState(handler.getState().value());
        Logger.e("TAG", "state-----" + info.getState());
        dao.insertDownload(info);
        // The row id is read back by looking the stored row up by file name.
        info.setId(dao.getDownload(info.getFileName()).getId());
        downloads.add(info);
    }

    /**
     * Restarts an existing task in place, reusing its DownloadInfo and save path; url and the two
     * flags come from the arguments.
     */
    final void redownload(final String url, final String fileName, final String fileSavePath,
                                 final boolean autoResume, final boolean autoRename, final String mimetype,
                                 final RequestCallBack<File> callback) {
        DownloadInfo info = null;
        for(int i = 0; i< getCount(); i++){
            // The loop goes through the whole list, so when several tasks share this file name the
            // last one wins.
            info = fileName.equals(getDownload(i).getFileName())?getDownload(i):info;
        }

        File currentFileSavePath=new File(info.getFileSavePath());
        if(currentFileSavePath.exists()){
            // The old file is deleted first, so the new transfer starts from an empty file even
            // when autoResume is set.
            currentFileSavePath.delete();
        }
        if(info.getHandler()!=null){
            // The previous transfer is cancelled so two handlers do not write the same file.
            info.getHandler().cancel();
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(3);
        HttpHandler<File> handler = httpUtils.download(url, info.getFileSavePath(), autoResume, autoRename, new ManagerCallBack(info, callback));
        info.setHandler(handler);
        info.setState(handler.getState().value());
        // Writes the same object back into every slot with this file name, then the row is
        // updated, not inserted.
        for(int i=0;i<downloads.size();i++){
            if(downloads.get(i).getFileName().equals(fileName)){
                downloads.set(i,info);
            }
        }
        dao.updateDownload(info);
    }

    // Picks "name(n).ext" as save path while a file with that name already exists
    private void renameIfExists(String fileName, DownloadInfo info) {
        fileName = new File(fileName).getName();
        String dir = (String) PrefsStore.getPref(context, "downloadPath", AppConstants.downloadsDir);
        int i=0;
        boolean exists=false;
        String newFileName=null;
        String prefix;
        String suffix;
        int lastIndex = fileName.lastIndexOf(".");
        // Requiring a dot past position 0 treats a name such as ".bashrc" as having no extension,
        // so it becomes ".bashrc(1)".
        if(lastIndex>0){
             prefix=fileName.substring(0,fileName.lastIndexOf("."));
             suffix=fileName.substring(fileName.lastIndexOf("."),fileName.length());
        } else {
            suffix="";
            prefix=fileName;
        }
        // Checks "name.ext" first, then "name(1).ext", "name(2).ext" and so on, until a free name
        // in the download folder is found. The save path on info is only changed once a
        // suffix is needed.
        do {
            if(i==0){
                exists=new File(dir+fileName).exists();
            } else {
                newFileName=prefix+"("+i+")"+suffix;
                info.setFileSavePath(dir+newFileName);
                exists=new File(dir+newFileName).exists();
            }
            i++;
        }while(exists);
    }

    public void startDownload(int i, final RequestCallBack<File> callback) {
        startDownloadTask(downloads.get(i), callback);
    }

    /**
     * Starts a stored task again with its own url, path and flags; the new handler replaces the
     * old one on the task, and the existing row is updated.
     */
    public void startDownloadTask(DownloadInfo info, final RequestCallBack<File> callback) {

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(3);

        HttpHandler<File> handler = httpUtils.download(info.getDownloadUrl(), info.getFileSavePath(),
                info.getAutoResume()==1, info.getAutoRename()==1, new ManagerCallBack(info, callback));
        info.setHandler(handler);
        info.setState(handler.getState().value());
        dao.updateDownload(info);
    }

    public void removeDownload(int i, boolean deleteFile) {
        removeDownload(downloads.get(i), deleteFile);
    }

    /**
     * The transfer is cancelled before the task leaves the list and the database; the file on disk
     * is deleted only when deleteFile is true.
     */
    public void removeDownload(DownloadInfo info, boolean deleteFile) {
        HttpHandler<File> handler = info.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        downloads.remove(info);
        dao.deleteDownload(info);
        if (deleteFile) {
            File file = new File(info.getFileSavePath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void pauseDownload(int i) {
        pauseDownload(downloads.get(i));
    }

    /**
     * After cancelling, the handler's resulting state is stored; an exception while reading that
     * state is printed, and the row is still written.
     */
    public void pauseDownload(DownloadInfo info) {
        HttpHandler<File> handler = info.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        try {
            info.setState(handler.getState().value());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dao.updateDownload(info);
    }

    public void pauseAll() {
        for (DownloadInfo info : downloads) {
            HttpHandler<File> handler = info.getHandler();
            // Handlers that have succeeded are not cancelled. Nothing is written to the
            // database here; saveAll does that.
            if (handler != null && !handler.isCancelled() && handler.getState().value() != HttpHandler.State.SUCCESS.value()) {
                handler.cancel();
            }
        }
    }

    /**
     * Tasks without a handler keep the state they already hold; the whole list is then written in
     * one call together with its progress.
     */
    public void saveAll() {
        for (DownloadInfo info : downloads) {
            HttpHandler<File> handler = info.getHandler();
            if (handler != null) {
                info.setState(handler.getState().value());
            }
        }
        dao.updateDownloadProgress(downloads);
    }

    /**
     * An inner class, so it uses the manager's dao and notifier. Each handler event follows the
     * same order: copy the handler's state, update the notification, save the row, then call the
     * caller's callback when one was given.
     */
    public class ManagerCallBack extends RequestCallBack<File> {

        private DownloadInfo info;
        private RequestCallBack<File> userCallback;
        /**
         * One notification per callback, created when the callback is constructed and reused for
         * every event of that transfer.
         */
        private DownloadNotifier.DownloadNotification notification = notifier.newNotification();

        private ManagerCallBack(DownloadInfo info, RequestCallBack<File> callback) {
            userCallback = callback;
            this.info = info;
        }

        public RequestCallBack<File> getUserCallback() {
            return userCallback;
        }

        public void setUserCallback(RequestCallBack<File> callback) {
            this.userCallback = callback;
        }

        /**
         * The tag is kept on the caller's callback; without one, setting does nothing and reading
         * gives null.
         */
        @Override
        public Object getUserTag() {
            return userCallback == null ? null : userCallback.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (userCallback != null) userCallback.setUserTag(userTag);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            HttpHandler<File> handler = info.getHandler();
            if (handler != null) {
                info.setState(handler.getState().value());
            }
            // Example: total 2000 and current 500 give 0.25 and so 25 percent. With total 0 the
            // float division gives NaN when current is 0, cast to 0, or Infinity otherwise, cast
            // to Integer.MAX_VALUE.
            int percent= (int) ((current/(float)total)*100);
            notification.updateProgress(info,percent);
            info.setFileLength(total);
            info.setProgress(current);
            // The row is written on every progress event, not only at the end.
            dao.updateDownload(info);
            if (userCallback != null) {
                userCallback.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onStart() {
            HttpHandler<File> handler = info.getHandler();
            if (handler != null) {
                info.setState(handler.getState().value());
            }
            notification.showStart(info);
            dao.updateDownload(info);
            if (userCallback != null) {
                userCallback.onStart();
            }
        }

        @Override
        public void onCancelled() {
            HttpHandler<File> handler = info.getHandler();
            if (handler != null) {
                info.setState(handler.getState().value());
            }
            notification.cancelNotification(info);
            dao.updateDownload(info);
            if (userCallback != null) {
                userCallback.onCancelled();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            HttpHandler<File> handler = info.getHandler();
            if (handler != null) {
                info.setState(handler.getState().value());
            }
            notification.showComplete(info);
            dao.updateDownload(info);
            if (userCallback != null) {
                userCallback.onSuccess(responseInfo);
            }
            // For an APK, the installer view is opened through the main activity after the caller
            // has been notified.
            if(info.getMimetype()!=null&&info.getMimetype().equals("application/vnd.android.package-archive")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Strips the file name and one separator: "/sd/dl/app.apk" with name "app.apk"
                // gives "/sd/dl", and the File rebuilt from both parts points back to the same
                // file.
                String savePath = info.getFileSavePath().substring(0,info.getFileSavePath().length()-info.getFileName().length()-1);
                File file = new File(savePath, info.getFileName());
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                MainActivity.instance.startActivity(intent);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Failure leaves the notification as it is; only the state is stored and the error is
            // passed on.
            HttpHandler<File> handler = info.getHandler();
            if (handler != null) {
                info.setState(handler.getState().value());
            }
            dao.updateDownload(info);
            if (userCallback != null) {
                userCallback.onFailure(error, msg);
            }
        }
    }
}
