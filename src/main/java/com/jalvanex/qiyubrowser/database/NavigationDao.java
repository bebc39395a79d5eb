/*
 * Reads and writes the home page navigation tables that HomepageDatabaseHelper opens. Many methods
 * come in two forms: one opens a writable database, does its work and closes it, while the ...In
 * variant (and insertEntryInto and queryCustomNavigations) works on a database the caller passes
 * in and leaves it open, so several steps can share one connection. Rows become bean objects by
 * column position, so the read methods depend on the column order set in the helper's onCreate.
 * Custom entries are matched by their tag for update, delete and the removed-entries check, and
 * refreshCustomNavigations ties together reading, color lookup and rewriting of the custom table.
 */
package com.jalvanex.qiyubrowser.database;

import static com.jalvanex.qiyubrowser.database.HomepageDatabaseHelper.TABLE_CUSTOM_NAVIGATIONS;
import static com.jalvanex.qiyubrowser.database.HomepageDatabaseHelper.TABLE_CUSTOM_SPEED_DIAL_COLOR;
import static com.jalvanex.qiyubrowser.database.HomepageDatabaseHelper.TABLE_DELETE_CUSTOMS;
import static com.jalvanex.qiyubrowser.database.HomepageDatabaseHelper.TABLE_PROMOTE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jalvanex.qiyubrowser.bookmark.NavigationPanel;
import com.jalvanex.qiyubrowser.entity.CatNavBean;
import com.jalvanex.qiyubrowser.entity.CustomNavigationBean;
import com.jalvanex.qiyubrowser.entity.PromoteBean;
import com.jalvanex.qiyubrowser.entity.TypeNavChildBean;
import com.jalvanex.qiyubrowser.entity.TypeNavGroupBean;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NavigationDao
 * @Description: 操作导航数据库的方法
 */
public class NavigationDao {
    /**
     * Kept for the icon-tag lookup in refreshCustomNavigations as well as for building the helper.
     */
    private Context context;
    private HomepageDatabaseHelper dbHelper;// 操作DatabaseHelper的帮助类

    public NavigationDao(Context context) {
        this.context = context;
        dbHelper = new HomepageDatabaseHelper(this.context);
    }

    /**
     * 往某一数据表中插入一个条目
     */
    public void insertEntry(String tablename, String name, String url,
            String imageurl, String tag, int childcount) {
        // Null strings and a childcount of 0 are left out of the row, so those columns stay null.
        // The caller must pass only fields that exist in tablename, for example childcount only
        // for typenavgroups, or the insert fails.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (name != null) {
            values.put("name", name);
        }
        if (url != null) {
            values.put("url", url);
        }
        if (imageurl != null) {
            values.put("imageurl", imageurl);
        }
        if (tag != null) {
            values.put("tag", tag);
        }
        if (childcount != 0) {
            values.put("childcount", childcount);
        }
        db.insert(tablename, null, values);
        db.close();
    }

    /**
     * name and url are written even when null; the optional fields and a data_added of 0 are
     * skipped and stay null.
     */
    public void insertCustomNavigation(String name, String url,
            String imageurl, String tag, String color, long data_added) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        if (imageurl != null) {
            values.put("imageurl", imageurl);
        }
        if (tag != null) {
            values.put("tag", tag);
        }
        if (color != null) {
            values.put("color", color);
        }
        if (data_added != 0) {
            values.put("data_added", data_added);
        }
        db.insert(TABLE_CUSTOM_NAVIGATIONS, null, values);
        db.close();
    }

    /**
     * Same rules as insertEntry, but it uses the caller's database and leaves it open for the
     * caller to close.
     */
    public void insertEntryInto(String tablename, String name, String url,
            String imageurl, String tag, int childcount, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        if (name != null) {
            values.put("name", name);
        }
        if (url != null) {
            values.put("url", url);
        }
        if (imageurl != null) {
            values.put("imageurl", imageurl);
        }
        if (tag != null) {
            values.put("tag", tag);
        }
        if (childcount != 0) {
            values.put("childcount", childcount);
        }
        db.insert(tablename, null, values);
    }

    /**
     * 从自定义表中获取条目
     */
    public List<CustomNavigationBean> getCustomNavigations() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<CustomNavigationBean> userlists = new ArrayList<CustomNavigationBean>();
        // Values are read by position in the order onCreate sets: name, url, imageurl, tag, color,
        // data_added.
        Cursor cursor = db.rawQuery("select * from customnavigations", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String url = cursor.getString(1);
            String imageurl = cursor.getString(2);
            String tag = cursor.getString(3);
            String color = cursor.getString(4);
            long data_added = cursor.getLong(5);
            // The fifth constructor argument is empty here; color and data_added are set on the
            // bean afterwards.
            CustomNavigationBean entry = new CustomNavigationBean(name, url,
                    imageurl, tag, "");
            entry.setColor(color);
            entry.setData_added(data_added);
            userlists.add(entry);
        }
        cursor.close();
        db.close();
        // 将 add.png 条目移到列表末尾
        for (int i = 0; i < userlists.size(); i++) {
            // Only the first entry whose imageurl is "add.png" is moved. For example, [A, add, B]
            // becomes [A, B] after remove(1) and [A, B, add] after add, and the break stops the
            // scan so the moved entry is not found again.
            CustomNavigationBean bean = userlists.get(i);
            if (bean.getImageUrl() != null
                    && bean.getImageUrl().equals("add.png")) {
                if (i != userlists.size() - 1) { // 如果这不是最后一个item,那么移动到最后一个
                    userlists.remove(i); // 先移除
                    userlists.add(bean); // 再添加
                }
                break;
            }
        }
        return userlists;
    }

    /**
     * 从自定义表中获取条目
     */
    public List<CustomNavigationBean> queryCustomNavigations(SQLiteDatabase db) {
        List<CustomNavigationBean> userlists = new ArrayList<CustomNavigationBean>();
        // Reads only the first four columns, so beans from this method carry no color or
        // data_added; the caller's database stays open.
        Cursor cursor = db.rawQuery("select * from customnavigations", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String url = cursor.getString(1);
            String imageurl = cursor.getString(2);
            String tag = cursor.getString(3);
            CustomNavigationBean entry = new CustomNavigationBean(name, url,
                    imageurl, tag, "");
            userlists.add(entry);
        }
        cursor.close();

        // 将 add.png 条目移到列表末尾
        for (int i = 0; i < userlists.size(); i++) {
            CustomNavigationBean bean = userlists.get(i);
            if (bean.getImageUrl() != null
                    && bean.getImageUrl().equals("add.png")) {
                if (i != userlists.size() - 1) { // 如果这不是最后一个item,那么移动到最后一个
                    userlists.remove(i); // 先移除
                    userlists.add(bean); // 再添加
                }
                break;
            }
        }
        return userlists;
    }

    /**
     * 清空自定义导航表，重新插入条目
     */
    public void replaceCustomNavigations(List<CustomNavigationBean> navigations) {
        // Deletes every custom row, then inserts each bean through insertCustomNavigation, so that
        // method's null and zero rules apply; an empty list leaves the table empty.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 清空旧数据后写入新数据
        db.execSQL("delete from customnavigations");
        for (CustomNavigationBean bean : navigations) {
            insertCustomNavigation(bean.getName(), bean.getUrl(),
                    bean.getImageUrl(), bean.getTag(), bean.getColor(),
                    bean.getData_added());
        }
        db.close();
    }

    /**
     * 从详情页数据库中拿出详情导航，返回数据结果
     */
    public synchronized List<CatNavBean> getCatNavs() {
        // Rows map by position to name, url and imageurl. This method is synchronized on the DAO
        // like the two readers below, so only one of the three runs at a time per instance.
        List<CatNavBean> userlists = new ArrayList<CatNavBean>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from catnavs", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String url = cursor.getString(1);
            String imageurl = cursor.getString(2);
            CatNavBean entry = new CatNavBean(name, url, imageurl);
            userlists.add(entry);
        }
        cursor.close();
        db.close();
        return userlists;
    }

    /**
     * Reads name, imageurl and childcount by position; rows inserted through insertEntry with a
     * childcount of 0 have a null in that column.
     */
    public synchronized List<TypeNavGroupBean> getTypeNavGroups() {
        List<TypeNavGroupBean> userlists = new ArrayList<TypeNavGroupBean>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from typenavgroups", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String imageurl = cursor.getString(1);
            int childcount = cursor.getInt(2);
            TypeNavGroupBean entry = new TypeNavGroupBean(name, imageurl,
                    childcount);
            userlists.add(entry);
        }
        cursor.close();
        db.close();
        return userlists;
    }

    /**
     * Reads name and url by position; this table has no column linking a child to a group, so the
     * children come back as one flat list.
     */
    public synchronized List<TypeNavChildBean> getTypeNavChilds() {
        List<TypeNavChildBean> userlists = new ArrayList<TypeNavChildBean>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from typenavchilds", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String url = cursor.getString(1);
            TypeNavChildBean entry = new TypeNavChildBean(name, url);
            userlists.add(entry);
        }
        cursor.close();
        db.close();
        return userlists;
    }

    /**
     * Empties catnavs, the two type tables and promote, but leaves customnavigations,
     * deletecustoms and the color cache untouched.
     */
    public void clearNavigationTables() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from catnavs");
        db.execSQL("delete from typenavgroups");
        db.execSQL("delete from typenavchilds");
        db.execSQL("delete from promote");
        db.close();
    }

    /**
     * Runs the same four deletes on the caller's database, which stays open.
     */
    public void clearNavigationTablesIn(SQLiteDatabase db) {
        db.execSQL("delete from catnavs");
        db.execSQL("delete from typenavgroups");
        db.execSQL("delete from typenavchilds");
        db.execSQL("delete from promote");
    }

    /**
     * Records a removed custom entry; the later checks match on its tag alone.
     */
    public void insertDeleteCustom(CustomNavigationBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("url", bean.getUrl());
        values.put("imageurl", bean.getImageUrl());
        values.put("tag", bean.getTag());
        db.insert(TABLE_DELETE_CUSTOMS, null, values);
        db.close();
    }

    public boolean isDeleteCustom(CustomNavigationBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // True when any row in deletecustoms has the same tag, whatever its name or url; both
        // branches close the cursor and the database before returning.
        Cursor cursor = db.rawQuery("select * from deletecustoms where tag=?",
                new String[] { bean.getTag() });

        if (cursor.moveToNext()) {
            cursor.close();
            db.close();
            return true;
        } else {
            cursor.close();
            db.close();
            return false;
        }
    }

    public boolean isDeleteCustomIn(CustomNavigationBean bean, SQLiteDatabase db) {
        // Same tag test on the caller's database; only the cursor is closed here.
        Cursor cursor = db.rawQuery("select * from deletecustoms where tag=?",
                new String[] { bean.getTag() });

        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Rows are found by the bean's current tag, and every row with that tag is changed. A
     * non-empty newtag replaces the tag: for example, tag "a" with newtag "b" turns the row tagged
     * "a" into one tagged "b", while a null or empty newtag keeps "a". color and data_added are
     * not touched.
     */
    public void updateCustomNavigation(CustomNavigationBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("url", bean.getUrl());
        values.put("imageurl", bean.getImageUrl());

        if (bean.getNewtag() != null && !bean.getNewtag().equals("")) {
            values.put("tag", bean.getNewtag());
        } else {
            values.put("tag", bean.getTag());
        }
        db.update(TABLE_CUSTOM_NAVIGATIONS, values, "tag=?",
                new String[] { bean.getTag() });

        db.close();
    }

    public void updateCustomNavigationIn(CustomNavigationBean bean, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("url", bean.getUrl());
        values.put("imageurl", bean.getImageUrl());

        // TextUtils.isEmpty gives the same null-or-empty test as updateCustomNavigation; the
        // caller's database stays open.
        if (!TextUtils.isEmpty(bean.getNewtag())) {
            values.put("tag", bean.getNewtag());
        } else {
            values.put("tag", bean.getTag());
        }
        db.update(TABLE_CUSTOM_NAVIGATIONS, values, "tag=?",
                new String[] { bean.getTag() });
    }

    public void deleteCustomNavigation(CustomNavigationBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row that shares the bean's tag, not just one.
        db.delete(TABLE_CUSTOM_NAVIGATIONS, "tag=?",
                new String[] { bean.getTag() });
        db.close();
    }

    public void deleteCustomNavigationIn(CustomNavigationBean bean, SQLiteDatabase db) {
        db.delete(TABLE_CUSTOM_NAVIGATIONS, "tag=?",
                new String[] { bean.getTag() });
    }

    /**
     * Writes all three values, nulls included; getPromotes reads them back by position as number,
     * regex, finalurl.
     */
    public void insertPromote(String number, String regex, String finalurl) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("regex", regex);
        values.put("finalurl", finalurl);
        db.insert(TABLE_PROMOTE, null, values);
        db.close();
    }

    public void insertPromoteIn(String number, String regex, String finalurl, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("regex", regex);
        values.put("finalurl", finalurl);
        db.insert(TABLE_PROMOTE, null, values);
    }

    /**
     * Each call builds a new list of all promote rows; an empty table gives an empty list.
     */
    public List<PromoteBean> getPromotes() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<PromoteBean> promotelists = new ArrayList<PromoteBean>();
        Cursor cursor = db.rawQuery("select * from promote", null);
        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            String regex = cursor.getString(1);
            String finalurl = cursor.getString(2);
            PromoteBean promote = new PromoteBean(number, regex, finalurl);
            promotelists.add(promote);
        }
        cursor.close();
        db.close();
        return promotelists;
    }

    /**
     * 更新每个条目的添加时间，并为没有图标的条目补充颜色
     */
    public void refreshCustomNavigations() {
        String colorName;
        // Works on a fresh read, so the "add.png" entry, already moved to the end, is written back
        // last; nothing is written when the table is empty.
        List<CustomNavigationBean> userlists = getCustomNavigations();
        if (userlists.size() > 0) {
            for (CustomNavigationBean bean : userlists) {
                // Each entry gets the current time, and the 2 ms sleep at the end of the loop
                // keeps the times of consecutive entries apart, for example t, t+2, t+4 or later.
                bean.setData_added(System.currentTimeMillis());

                // Only entries without an image get a color. The order is: the icon tag for the
                // host first, then the cached color for that host, then a random name from
                // AppConstants.colorNames.
                if (TextUtils.isEmpty(bean.getImageUrl())) {
                    colorName = null;
                    String host = NetworkUtil.getHost(bean.getUrl());
                    if (host != null) {
                        colorName = NavigationPanel.lookupIconTag(context, host);
                        if (colorName == null) {
                            colorName = getCustomSpeedDialColor(host);
                        }
                    }
                    // Also reached when the url yields no host; a random color is then used, but
                    // it is cached only for a non-empty host so that host keeps the same color
                    // next time.
                    if (colorName == null) {
                        colorName = AppConstants.colorNames[DensityUtil
                                .randomInt(0, 3)];
                        if (DensityUtil.isNotEmpty(host)) {
                            insertSpeedDialColor(host, colorName);
                        }
                    }
                    bean.setColor(colorName);
                }
                SystemClock.sleep(2);
            }
            // Rewrites the whole custom table from the updated list, replacing the old rows.
            replaceCustomNavigations(userlists);
        }
    }

    public String getCustomSpeedDialColor(String host) {
        String colorName = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If several rows share the domain, the loop keeps the last one read; no matching row
        // gives null.
        Cursor cursor = db.rawQuery(
                "select color from " + TABLE_CUSTOM_SPEED_DIAL_COLOR
                        + " where domain=?", new String[] { host });
        while (cursor.moveToNext()) {
            colorName = cursor.getString(0);
        }
        cursor.close();
        db.close();

        return colorName;
    }

    /**
     * Always inserts a new row, even when the domain is already cached.
     */
    public void insertSpeedDialColor(String host, String colorName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("domain", host);
        values.put("color", colorName);
        db.insert(TABLE_CUSTOM_SPEED_DIAL_COLOR, null, values);
        db.close();
    }

}
