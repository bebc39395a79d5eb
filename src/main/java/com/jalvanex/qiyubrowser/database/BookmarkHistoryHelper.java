/*
 * Creates the bookmarkhistory database at version 1 with three tables of plain columns, whose
 * column order BookmarkHistoryDao relies on when it reads by index. Upgrades do nothing.
 */
package com.jalvanex.qiyubrowser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkHistoryHelper extends SQLiteOpenHelper {
    /**
     * Shared with the DAO so its inserts, updates and deletes name the same tables that onCreate
     * builds.
     */
    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_SEARCH_HISTORY = "searchhistory";

    public BookmarkHistoryHelper(Context context) {
        super(context, "bookmarkhistory", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No keys or uniqueness constraints are declared, so any deduplication happens in the DAO.
        sqLiteDatabase.execSQL("create table bookmark(title varchar,url varchar)");
        sqLiteDatabase.execSQL("create table history(title varchar,url varchar,date integer)");
        sqLiteDatabase.execSQL("create table searchhistory(title varchar,url varchar,date integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
