/*
 * Stores bookmarks, browsing history and search history in the three tables that
 * BookmarkHistoryHelper creates, and reads them back as BookmarkBean and HistoryBean lists. Every
 * method gets the database from the shared helper, does one lookup or change, and closes it before
 * returning. History rows are matched by url and search-history rows by title: adding an existing
 * key updates that row in place instead of inserting a second one. The listing methods read
 * columns by position, so they depend on the column order in the helper's create statements.
 */
package com.jalvanex.qiyubrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvanex.qiyubrowser.entity.BookmarkBean;
import com.jalvanex.qiyubrowser.entity.HistoryBean;

import java.util.ArrayList;
import java.util.List;

public class BookmarkHistoryDao {
    private Context context;
    /**
     * Created once per DAO and reused by every method to open the database.
     */
    private BookmarkHistoryHelper helper;

    public BookmarkHistoryDao(Context context) {
        this.context = context;
        helper = new BookmarkHistoryHelper(this.context);
    }

    // 插入书签数据
    public void insertBookmark(String table, String title, String url) {
        // The caller chooses the table, and no existence check runs, so inserting the same url
        // twice leaves two rows.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        db.insert(table, null, values);
        db.close();
    }

    // 查看书签信息
    public List<BookmarkBean> getBookmarks() {
        List<BookmarkBean> mList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from bookmark", null);
        while (cursor.moveToNext()) {
            // Index 0 is title and 1 is url, following the bookmark table's create order.
            String title = cursor.getString(0);
            String url = cursor.getString(1);
            mList.add(new BookmarkBean(title, url));
        }
        cursor.close();
        db.close();
        return mList;
    }

    // 删除相应的book信息
    public void deleteBookmark(String table, String url) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row whose url matches, duplicates included.
        db.delete(table, "url=?", new String[]{url});
        db.close();
    }

    // 判断当前页面是否已收藏为书签
    public boolean isBookmarked(String url) {
        boolean bookmarked = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from bookmark where url=?", new String[]{url});
        // Only whether a first row exists matters; both branches close the cursor and the database
        // before returning.
        if (cursor.moveToNext()) {
            bookmarked = true;
            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
        }
        return bookmarked;
    }

    // 更新收藏书签
    public void updateBookmark(String oldUrl, String title, String url) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // Rows are matched on the old url so the url itself can change; every row sharing oldUrl
        // receives the new title and url.
        db.update(BookmarkHistoryHelper.TABLE_BOOKMARK, values, "url=?", new String[]{oldUrl});
        db.close();
    }


    // 添加或更新历史记录
    public void addHistory(String url, String title, long date) {
        // A null url skips all database work.
        if (url != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            //判断是否存在当前表中的数据
            Cursor cursor = db.rawQuery("select * from history where url=?", new String[]{url});
            if (!cursor.moveToNext()) {
                cursor.close();
                // 插入历史记录
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("title", title);
                values.put("date", date);
                // For example, a first visit inserts title, url and date; a later visit to the
                // same url only refreshes title and date on that row, so getHistory lists it once,
                // at its newest time.
                db.insert(BookmarkHistoryHelper.TABLE_HISTORY, null, values);
            } else {
                cursor.close();
                //更新历史记录
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put("date", date);
                try {
                    // If the update throws, the exception is dropped and the earlier title and
                    // date stay; the database is still closed below.
                    db.update(BookmarkHistoryHelper.TABLE_HISTORY, values, "url=?", new String[]{url});
                } catch (Exception ex) {

                }

            }
            db.close();
        }
    }

    // 获取历史纪录
    public List<HistoryBean> getHistory() {
        List<HistoryBean> mList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Newest first, because date is a stored long sorted descending; positions 0, 1 and 2 are
        // title, url and date.
        Cursor cursor = db.rawQuery("select * from history order by date desc", null);
        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            String url = cursor.getString(1);
            long time = cursor.getLong(2);
            mList.add(new HistoryBean(title, url, time));
        }
        cursor.close();
        db.close();
        return mList;
    }

    // 清除历史纪录
    public void clearHistory() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Empties the table but keeps its schema.
        db.execSQL("delete from history");
        db.close();
    }


    // 添加或更新搜索历史
    public void addSearchHistory(String title, String url, long date) {
        SQLiteDatabase db = helper.getWritableDatabase();
        //判断是否存在当前表中的数据
        Cursor cursor = db.rawQuery("select * from searchhistory where title=?", new String[]{title});
        // Search entries are matched by title, not url, so repeating a query with a different url
        // keeps the first url and only moves its date forward.
        if (!cursor.moveToNext()) {
            cursor.close();
            // 插入历史记录
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("url", url);
            values.put("date", date);
            db.insert(BookmarkHistoryHelper.TABLE_SEARCH_HISTORY, null, values);
        } else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("date", date);
            db.update(BookmarkHistoryHelper.TABLE_SEARCH_HISTORY, values, "title=?", new String[]{title});
        }
        db.close();
    }

    // 获取搜索历史纪录
    public List<HistoryBean> getSearchHistory() {
        List<HistoryBean> mList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Same column mapping as getHistory, with the most recent search first.
        Cursor cursor = db.rawQuery("select * from searchhistory order by date desc", null);
        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            String url = cursor.getString(1);
            long time = cursor.getLong(2);
            mList.add(new HistoryBean(title, url, time));
        }
        cursor.close();
        db.close();
        return mList;
    }

    // 清除搜索历史
    public void clearSearchHistory() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from searchhistory");
        db.close();
    }
}
