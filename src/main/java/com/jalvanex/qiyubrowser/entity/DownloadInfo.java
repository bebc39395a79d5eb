/*
 * Carries one download between storage and the running transfer: the full constructor fills the
 * ten stored values, while handler and selected live only in memory. The empty constructor leaves
 * every field at its default (0, null or false) for the setters. Each setter only stores its
 * value; nothing here checks that progress stays within fileLength or that state holds a known
 * code.
 */
package com.jalvanex.qiyubrowser.entity;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 下载信息实体类（download表的一行）
 */
public class DownloadInfo {

    private long id;
    private int state;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    private long progress;
    private long fileLength;
    private int autoResume;
    private int autoRename;
    private String mimetype;
    /**
     * The running transfer; not stored in the database.
     */
    private HttpHandler<File> handler;
    /**
     * Set by neither constructor, so it starts false.
     */
    private boolean selected;

    public DownloadInfo() {
    }

    /**
     * handler and selected are not parameters, so an object built here has no running transfer and
     * is unselected.
     */
    public DownloadInfo(long id, int state, String downloadUrl, String fileName, String fileSavePath,
                        long progress, long fileLength, int autoResume, int autoRename, String mimetype) {
        this.id = id;
        this.state = state;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.fileSavePath = fileSavePath;
        this.progress = progress;
        this.fileLength = fileLength;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.mimetype = mimetype;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getAutoResume() {
        return autoResume;
    }

    public void setAutoResume(int autoResume) {
        this.autoResume = autoResume;
    }

    public int getAutoRename() {
        return autoRename;
    }

    public void setAutoRename(int autoRename) {
        this.autoRename = autoRename;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    /**
     * Only the reference is replaced; a transfer the old handler was running is not stopped here.
     */
    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
