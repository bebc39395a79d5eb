/*
 * Keeps the list of download tasks loaded from DownloadDao in memory and runs each task as an
 * HttpUtils download, writing every state change back to the DAO. Requests enter through
 * confirmAndDownload, which asks the user in a dialog first. New tasks get a unique save path and
 * a new DAO row, while a repeated file name goes through overwriteDownload, which reuses the
 * existing task. Each HttpHandler is kept on its DownloadInfo. A ManagerCallBack per download
 * copies the handler state into that DownloadInfo, reports through its DownloadStateNotifier
 * token, updates the row and forwards to the caller's callback.
 */
package com.jalvanex.qiyubrowser.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.SettingsActivity;
import com.jalvanex.qiyubrowser.dao.DownloadDao;
import com.jalvanex.qiyubrowser.entity.DownloadInfo;

import java.io.File;
import java.util.List;

public class DownloadManager {
    private DownloadDao downloadDao;
    private  Context context;
    /**
     * In-memory tasks, loaded once from the DAO in the constructor; every index-based method
     * (getDownloadInfo, startDownloadAt, removeDownloadAt, pauseDownloadAt) refers to positions in
     * this list, so indexes shift after an add or remove.
     */
    private List<DownloadInfo> downloadInfos;
    /**
     * Hands out one task token per ManagerCallBack, through which started, progress, cancelled and
     * succeeded events are reported.
     */
    private DownloadStateNotifier stateNotifier;

    public DownloadManager(Context context){
        this.context = context;
        downloadDao = new DownloadDao(this.context);
        stateNotifier = new DownloadStateNotifier();
        downloadInfos = downloadDao.findAll();
    }
    public int getDownloadCount(){
        return downloadInfos.size();
    }
    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfos.get(index);
    }
    /**
     * The DownloadInfo built here is used only to ask the DAO whether the task already exists;
     * nothing is started or saved in this method, and the dialog button listeners receive the
     * request parameters instead. The dialog is owned by SettingsActivity.instance while that
     * screen is active, otherwise by MainActivity.instance.
     */
    public void confirmAndDownload(final String downloadUrl,final String fileName,final String fileSavePath,final boolean autoResume,
                                   final boolean autoRename,final RequestCallBack<File> callBack){
        DownloadInfo downloadInfo=new DownloadInfo();
        downloadInfo.setDownloadUrl(downloadUrl);
        downloadInfo.setAutoRename(autoRename?1:0);
        downloadInfo.setAutoResume(autoResume?1:0);
        downloadInfo.setFileName(fileName);
        downloadInfo.setFileSavePath(fileSavePath);
        boolean hasExists=downloadDao.exists(downloadInfo);
        AlertDialog.Builder builder = null;
        if (SettingsActivity.isActive) {
            builder = new AlertDialog.Builder(SettingsActivity.instance);
        } else {
            builder = new AlertDialog.Builder(MainActivity.instance);
        }
        AlertDialog dialog;
        // A new task gets a plain confirm button; an existing one is offered a re-download through
        // RedownloadListener, and its cancel button goes to CancelDialogListener.
        if (!hasExists){
            dialog=builder.setTitle("下载").setMessage("是否下载"+fileName+"?")
                    .setPositiveButton("下载",new ConfirmDownloadListener(DownloadManager.this,downloadUrl,fileName,fileSavePath,autoResume,
                            autoRename,callBack))
                    .setNegativeButton("取消", null).create();
            // Touches outside the dialog do not close it, so the user has to pick one of the
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }else{
            dialog=builder.setTitle("下载已存在").setMessage("需要重新下载吗？").
                    setPositiveButton("重新下载",new RedownloadListener(DownloadManager.this,downloadUrl,fileName
                            ,fileSavePath,autoResume,autoRename,callBack)).
                    setNegativeButton("取消",new CancelDialogListener(DownloadManager.this)).
                    create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }



    /**
     * Restarts a stored task with no caller callback; its ManagerCallBack still updates the state,
     * notifier and row.
     */
    public void resumeDownload(DownloadInfo infoToResume){
        startDownloadTask(infoToResume, null);
    }
    /**
     * 开始一个新的下载任务，并保存到数据库
     * @param downloadUrl  下载链接地址
     * @param fileName  文件名
     * @param fileSavePath  文件保存路径
     * @param autoResume  是否开启断点续传
     * @param autoRename  是否自动根据文件链接的相应头命名下载的文件，如果true，文件名会自动根据文件链接的相应头命名下载的文件
     * @param callBack  用户自定义的回调方法
     */
    final void startDownload(String downloadUrl,String fileName,String fileSavePath,boolean autoResume,boolean autoRename,
                             RequestCallBack<File> callBack) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadUrl(downloadUrl);
        downloadInfo.setAutoRename(autoRename?1:0);
        downloadInfo.setAutoResume(autoResume?1:0);
        downloadInfo.setFileName(fileName);
        downloadInfo.setFileSavePath(fileSavePath);
        //若存在同名文件，则为该任务生成新的保存路径
        resolveUniqueSavePath(fileName, downloadInfo);
        // Each download gets its own HttpUtils with a three-thread request pool; download returns
        // at once and later reports to a ManagerCallBack wrapping the caller's callback.
        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(3);
        // Uses downloadInfo's save path, which resolveUniqueSavePath replaces only when the name
        // clashes; otherwise it is still the fileSavePath argument.
        HttpHandler<File> handler = http.download(downloadUrl, downloadInfo.getFileSavePath(), autoResume,autoRename,
                new ManagerCallBack(downloadInfo, callBack));
        // The handler is stored before the insert so the first stored state is the handler's state
        // right after download returned, and so the callbacks can read it from downloadInfo.
        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState().value());
        Log.e("TAG", "state-----"+downloadInfo.getState());
        downloadDao.insert(downloadInfo);
        // The id is assigned by the DAO on insert, so it is read back by looking the row up by
        // file name before the task is appended to the list.
        downloadInfo.setId(downloadDao.findByFileName(fileName).getId());
        downloadInfos.add(downloadInfo);
    }

    /**
     * 根据fileName找到已有的下载任务，删除原文件后重新下载
     * @param downloadUrl  下载链接地址
     * @param fileName  文件名
     * @param fileSavePath  文件保存路径
     * @param autoResume  是否开启断点续传
     * @param autoRename  是否自动根据文件链接的相应头命名下载的文件，如果true，文件名会自动根据文件链接的相应头命名下载的文件
     * @param callBack  用户自定义的回调方法
     */
    final void overwriteDownload(String downloadUrl, String fileName, String fileSavePath,
                                 boolean autoResume,boolean autoRename,final RequestCallBack<File> callBack){
        //获得需要覆盖下载的下载任务
        DownloadInfo overwriteDownloadInfo=null;
        // The ternary keeps the earlier value when an entry does not match, so after the loop this
        // holds the last entry whose file name equals fileName. At least one such entry must
        // exist, because its fields are read right after.
        for(int i=0;i<getDownloadCount();i++){
            overwriteDownloadInfo=fileName.equals(getDownloadInfo(i).getFileName())?getDownloadInfo(i):overwriteDownloadInfo;
        }
        //首先删除掉原有的文件
        File originalFile=new File(overwriteDownloadInfo.getFileSavePath());
        // The file at the task's existing save path is removed so the new download writes it from
        // scratch.
        if (originalFile.exists()){
            originalFile.delete();
        }
        //取消当前相应的下载任务，
        if (overwriteDownloadInfo.getHandler() != null){
            overwriteDownloadInfo.getHandler().cancel();
        }
        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(3);
        // Downloads again to the existing task's save path, reusing the same DownloadInfo and row
        // instead of inserting a new one.
        HttpHandler<File> handler = http.download(downloadUrl, overwriteDownloadInfo.getFileSavePath(),autoResume,autoRename,
                new ManagerCallBack(overwriteDownloadInfo, callBack));
        overwriteDownloadInfo.setHandler(handler);
        overwriteDownloadInfo.setState(handler.getState().value());
        // Every list entry with this file name is set to the chosen object before its row is
        // updated.
        for(int i=0;i<downloadInfos.size();i++){
            if (downloadInfos.get(i).getFileName().equals(fileName)){
                downloadInfos.set(i,overwriteDownloadInfo);
            }
        }
        downloadDao.update(overwriteDownloadInfo);
    }

    /**
     * Looks in StoragePaths.downloadPath for a free name by putting a counter before the
     * extension, and stores it as downloadInfo's save path; if the plain name is free, the save
     * path is left as the caller set it. Example: with a.txt and a(1).txt present, i=1 tries
     * a(1).txt, which exists, then i=2 finds a(2).txt free and keeps it. A name with no dot, such
     * as readme, becomes readme(1).
     */
    private void resolveUniqueSavePath(String fileName, DownloadInfo downloadInfo) {
        //文件名没有后缀时，整个文件名作为前缀，后缀为空
        int dotIndex=fileName.lastIndexOf(".");
        String fileNameNoExt=dotIndex<0?fileName:fileName.substring(0, dotIndex);
        String fileTypeName=dotIndex<0?"":fileName.substring(dotIndex, fileName.length());
        String newFileName;
        boolean isExist;
        int i=0;
        //判断SD中是否存在同名文件,若存在则新生成一个文件名
        do {
            // The first pass only checks the original name and changes nothing.
            if (i == 0) {
                isExist=new File(StoragePaths.downloadPath+fileName).exists();
            }else{
                newFileName=fileNameNoExt+"("+ i+")"+fileTypeName;
                downloadInfo.setFileSavePath(StoragePaths.downloadPath + newFileName);
                isExist=new File(StoragePaths.downloadPath+newFileName).exists();
            }
            i++;
        }while (isExist);
    }

    public void startDownloadAt(int index, RequestCallBack<File> callBack) {
        DownloadInfo downloadInfo = downloadInfos.get(index);
        startDownloadTask(downloadInfo, callBack);
    }

    /**
     * Starts or restarts a stored task from its saved url, path and flags, turning the stored 1/0
     * flags back into booleans. The row is updated, not inserted, so the task must already be in
     * the DAO.
     */
    public void startDownloadTask(DownloadInfo downloadInfo, RequestCallBack<File> callBack) {
        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(3);
        HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(),
                downloadInfo.getFileSavePath(),
                downloadInfo.getAutoResume()==1,
                downloadInfo.getAutoRename()==1,
                new ManagerCallBack(downloadInfo, callBack));
        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState().value());
        downloadDao.update(downloadInfo);
    }

    public void removeDownloadAt(int index, boolean deleteFile) {
        DownloadInfo downloadInfo = downloadInfos.get(index);
        removeDownloadTask(downloadInfo, deleteFile);
    }

    /**
     * A running handler is cancelled first, then the task leaves the list and the DAO; the file is
     * deleted only when deleteFile is true and the file exists.
     */
    public void removeDownloadTask(DownloadInfo downloadInfo, boolean deleteFile) {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        downloadInfos.remove(downloadInfo);
        downloadDao.delete(downloadInfo);
        if (deleteFile) {
            File file = new File(downloadInfo.getFileSavePath());
            if (file.exists()) file.delete();
        }
    }

    public void pauseDownloadAt(int index) {
        DownloadInfo downloadInfo = downloadInfos.get(index);
        pauseDownloadTask(downloadInfo);
    }

    /**
     * Pausing is done by cancelling the handler; startDownloadTask later gives the same task a new
     * handler. The state is refreshed only when a handler exists, but the row is updated in every
     * case.
     */
    public void pauseDownloadTask(DownloadInfo downloadInfo) {
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        if (handler != null) {
            downloadInfo.setState(handler.getState().value());
        }
        downloadDao.update(downloadInfo);
    }

    /**
     * Cancels each handler that is not yet cancelled or succeeded, but writes nothing to the DAO;
     * persistDownloads copies handler states and writes the whole list.
     */
    public void pauseAll() {
        for (DownloadInfo downloadInfo : downloadInfos) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null && !handler.isCancelled() && handler.getState().value() != HttpHandler.State.SUCCESS.value() ) {
                handler.cancel();
            }
        }
    }

    /**
     * Copies each handler's current state into its DownloadInfo, then writes the whole list in one
     * updateAll call; tasks with no handler keep the state they already had.
     */
    public void persistDownloads() {
        for (DownloadInfo downloadInfo : downloadInfos) {
            HttpHandler<File> handler = downloadInfo.getHandler();

            if (handler != null) {
                downloadInfo.setState(handler.getState().value());
            }
        }

        downloadDao.updateAll(downloadInfos);
    }

    /**
     * Wraps the caller's callback, which may be null. Each event first copies the handler's state
     * into downloadInfo, then writes the row, then forwards to the caller. Each instance owns one
     * notifier token for its task.
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        private RequestCallBack<File> userCallBack;
        private DownloadInfo downloadInfo;
        private DownloadStateNotifier.DownloadTaskToken taskToken;

        private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.taskToken = stateNotifier.newTaskToken();
            this.userCallBack = baseCallBack;
            this.downloadInfo = downloadInfo;
        }

        public RequestCallBack<File> getUserCallBack() {
            return userCallBack;
        }

        public void setUserCallBack(RequestCallBack<File> userCallBack) {
            this.userCallBack = userCallBack;
        }

        /**
         * The user tag lives on the wrapped callback; with none, getUserTag returns null and
         * setUserTag is dropped.
         */
        @Override
        public Object getUserTag() {
            return userCallBack == null ? null : userCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (userCallBack == null) return;
            userCallBack.setUserTag(userTag);
        }

        @Override
        public void onStart() {
            // The state is refreshed only when downloadInfo already holds a handler; the notifier
            // and row are updated either way.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState().value());
            }
            this.taskToken.notifyStarted(downloadInfo);
            downloadDao.update(downloadInfo);
            if (userCallBack != null) {
                userCallBack.onStart();
            }
        }

        @Override
        public void onCancelled() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState().value());
            }
            this.taskToken.notifyCancelled(downloadInfo);
            downloadDao.update(downloadInfo);
            if (userCallBack != null) {
                userCallBack.onCancelled();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState().value());
            }
            // Percentage from bytes: current 512 of total 2048 gives (512/2048f)*100 = 25.
            // Dividing as float matters, because long division would give 0 for any current below
            // total.
            int progress=(int)((current/(float)total)*100);
            this.taskToken.notifyProgress(downloadInfo,progress);
            // Total length and bytes received are stored on the task and written to the row on
            // every progress event.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            downloadDao.update(downloadInfo);
            if (userCallBack != null) {
                userCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState().value());
            }
            this.taskToken.notifySucceeded(downloadInfo);
            downloadDao.update(downloadInfo);
            if (userCallBack != null) {
                userCallBack.onSuccess(responseInfo);
            }
            //下载的文件为apk时自动执行安装
            if (downloadInfo.getFileName().endsWith(".apk")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(downloadInfo.getFileSavePath())),
                        "application/vnd.android.package-archive");
                MainActivity.instance.startActivity(intent);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Unlike the other events, a failure is not reported through the task token; only the
            // state and row are updated and the caller is told.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState().value());
            }
            downloadDao.update(downloadInfo);
            if (userCallBack != null) {
                userCallBack.onFailure(error, msg);
            }
        }
    }
}
