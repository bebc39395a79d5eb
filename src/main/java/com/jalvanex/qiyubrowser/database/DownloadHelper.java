/*
 * Owns the download SQLite database at schema version 2, whose single table holds one row per
 * download with an autoincrement id, in the column order that DownloadDao reads by position. A
 * fresh install gets the full table from onCreate, while an older database is rebuilt by
 * onUpgrade, which copies its rows into the new layout.
 */
package com.jalvanex.qiyubrowser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadHelper extends SQLiteOpenHelper {
    public static final String TABLE_DOWNLOAD = "download";

    public DownloadHelper(Context context) {
        super(context, "download", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table download(id integer primary key autoincrement, state integer, downloadurl varchar, filename varchar, " +
                "filesavepath varchar, progress integer, filelength integer, autoresume integer, autorename integer, mimetype varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old table is renamed, recreated with the mimetype column, refilled from the copy and
        // then dropped; copied rows keep their ids, and their mimetype stays null because it is
        // not in the column list.
        if (newVersion == 2) {
            db.execSQL("ALTER TABLE download RENAME TO download_temp");
            db.execSQL("create table download(id integer primary key autoincrement, state integer, downloadurl varchar, filename varchar, " +
                    "filesavepath varchar, progress integer, filelength integer, autoresume integer, autorename integer, mimetype varchar)");
            db.execSQL("insert into download(id,state,downloadurl,filename,filesavepath,progress,filelength,autoresume,autorename) " +
                    "select id,state,downloadurl,filename,filesavepath,progress,filelength,autoresume,autorename from download_temp");
            db.execSQL("DROP TABLE download_temp");
        }
    }
}
