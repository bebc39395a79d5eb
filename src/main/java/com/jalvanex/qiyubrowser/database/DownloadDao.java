/*
 * Keeps download records in the download table of DownloadHelper, converting between table rows
 * and DownloadInfo objects. Apart from the full listing, rows are found by file name, so the file
 * name serves as the record's identity for updates, progress writes, existence checks, field
 * lookups and deletion. Each method opens the database through the shared helper, does its work
 * and closes it before returning. Readers map columns by position in the create order: id, state,
 * downloadurl, filename, filesavepath, progress, filelength, autoresume, autorename, mimetype.
 */
package com.jalvanex.qiyubrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvanex.qiyubrowser.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
    private Context context;
    private DownloadHelper helper;

    public DownloadDao(Context context) {
        this.context = context;
        helper = new DownloadHelper(this.context);
    }

    // 插入下载数据
    public boolean insertDownload(DownloadInfo info) {
        boolean result = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", info.getState());
        values.put("downloadurl", info.getDownloadUrl());
        values.put("filename", info.getFileName());
        values.put("filesavepath", info.getFileSavePath());
        values.put("progress", info.getProgress());
        values.put("filelength", info.getFileLength());
        values.put("autoresume", info.getAutoResume());
        values.put("autorename", info.getAutoRename());
        values.put("mimetype", info.getMimetype());
        // id is never put, so SQLite assigns it; the result is true only when insert returns a row
        // id other than -1, the value it gives on failure.
        result = db.insert(DownloadHelper.TABLE_DOWNLOAD, null, values) != -1;

        db.close();
        db.close();
        return result;
    }

    // 查看下载信息
    public List<DownloadInfo> getDownloads() {
        List<DownloadInfo> mList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // No order clause, so the list follows the order SQLite returns.
        Cursor cursor = db.rawQuery("select * from download", null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            int state = cursor.getInt(1);
            String downloadUrl = cursor.getString(2);
            String fileName = cursor.getString(3);
            String fileSavePath = cursor.getString(4);
            long progress = cursor.getLong(5);
            long fileLength = cursor.getLong(6);
            int autoResume = cursor.getInt(7);
            int autoRename = cursor.getInt(8);
            String mimetype = cursor.getString(9);
            DownloadInfo info = new DownloadInfo(id, state, downloadUrl, fileName, fileSavePath, progress, fileLength, autoResume, autoRename, mimetype);
            mList.add(info);
        }
        cursor.close();
        db.close();
        return mList;
    }

    // 更新下载信息
    public void updateDownload(DownloadInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", info.getState());
        values.put("downloadurl", info.getDownloadUrl());
        values.put("filename", info.getFileName());
        values.put("filesavepath", info.getFileSavePath());
        values.put("progress", info.getProgress());
        values.put("filelength", info.getFileLength());
        values.put("autoresume", info.getAutoResume());
        values.put("autorename", info.getAutoRename());
        values.put("mimetype",info.getMimetype());
        // Every stored field except id is overwritten, but the row is located by the file name in
        // info, so renaming the file through this call matches no row and changes nothing.
        db.update(DownloadHelper.TABLE_DOWNLOAD, values, "filename=?", new String[]{info.getFileName()});
        db.close();
    }

    // 批量更新下载状态和进度
    public void updateDownloadProgress(List<DownloadInfo> list){
        // All entries go through one open database and only state and progress are written; an
        // entry whose file name has no row changes nothing, because update then simply reports
        // zero rows.
        SQLiteDatabase db = helper.getWritableDatabase();
        for (DownloadInfo info:list){
            ContentValues values = new ContentValues();
            values.put("state", info.getState());
            values.put("progress", info.getProgress());
            db.update(DownloadHelper.TABLE_DOWNLOAD, values, "filename=?", new String[]{info.getFileName()});
        }
        db.close();
    }

    // 判断下载对象是否存在
    public boolean hasDownload(DownloadInfo info) {
        boolean download = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only the file name is compared, not the url or save path; any matching row gives true.
        Cursor cursor = db.rawQuery("select * from download where filename=?", new String[]{info.getFileName()});
        if (cursor.moveToNext()) {
            cursor.close();
            db.close();
            download = true;
        } else {
            cursor.close();
            db.close();
        }
        return download;
    }

    // 查询下载对象的指定字段
    public String queryDownloadField(String filename, String column) {
        String value = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        // column has to be a real column of the download table; the value is returned as a string
        // whatever its stored type, from the last matching row, or null when nothing matches.
        Cursor cursor = db.rawQuery("select " + column + " from download where filename=?", new String[]{filename});
        while (cursor.moveToNext()) {
            value = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return value;
    }

    // 根据文件名查询下载对象
    public DownloadInfo getDownload(String filename) {
        DownloadInfo downloadInfo = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from download where filename=?", new String[]{filename});
        // With duplicate file names the loop keeps the last row; with none, null is returned.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            int state = cursor.getInt(1);
            String downloadUrl = cursor.getString(2);
            String fileName = cursor.getString(3);
            String fileSavePath = cursor.getString(4);
            long progress = cursor.getLong(5);
            long fileLength = cursor.getLong(6);
            int autoResume = cursor.getInt(7);
            int autoRename = cursor.getInt(8);
            String mimetype = cursor.getString(9);
            downloadInfo = new DownloadInfo(id, state, downloadUrl, fileName, fileSavePath, progress, fileLength, autoResume, autoRename, mimetype);
        }
        cursor.close();
        db.close();
        return downloadInfo;
    }

    // 删除下载
    public void deleteDownload(DownloadInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes every row that has this file name.
        db.delete(DownloadHelper.TABLE_DOWNLOAD, "filename=?", new String[]{info.getFileName()});
        db.close();
    }
}
