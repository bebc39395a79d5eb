/*
 * Defines the SQLite database "homepage" that holds the home page navigation data: custom entries,
 * category and grouped navigation lists, removed custom entries, promotion rules and a per-domain
 * color cache. The table name constants are shared with the DAO, which builds some of its queries
 * from them. onCreate builds all seven tables for a fresh install, and onUpgrade brings an older
 * database file to the current schema.
 */
package com.jalvanex.qiyubrowser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * @ClassName: HomepageDatabaseHelper
 * @Description: 主页导航栏数据库的帮助类
 */
public class HomepageDatabaseHelper extends SQLiteOpenHelper {
    /**
     * 自定义导航表
     */
    public static final String TABLE_CUSTOM_NAVIGATIONS = "customnavigations";

    /**
     * 大类导航表
     */
    public static final String TABLE_CAT_NAVS = "catnavs";

    /**
     * 分组导航表
     */
    public static final String TABLE_TYPE_NAV_GROUPS = "typenavgroups";

    /**
     * 类型导航表
     */
    public static final String TABLE_TYPE_NAV_CHILDS = "typenavchilds";

    /**
     * 已删除的自定义导航表
     */
    public static final String TABLE_DELETE_CUSTOMS = "deletecustoms";

    /**
     * 广告促销表
     */
    public static final String TABLE_PROMOTE = "promote";

    /**
     * 自定义刷新速拨时自定义的首字母颜色缓存表
     */
    public static final String TABLE_CUSTOM_SPEED_DIAL_COLOR = "customspeeddialcolor";

    /**
     * this db is for navigation bars.
     */
    public HomepageDatabaseHelper(Context context) {
        // Version 3 is the current schema; raising this number makes the framework call onUpgrade
        // with the stored and the new version the next time the database is opened.
        super(context, "homepage", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here matters: the DAO reads rows with select * and fetches values by
        // position, so name must stay index 0, url index 1, and so on through data_added at index
        // 5.
        db.execSQL("create table " + TABLE_CUSTOM_NAVIGATIONS
                + "(name varchar,url varchar,imageurl varchar,tag varchar," +
                "color varchar,data_added integer)"); // 自定义导航表
        db.execSQL("create table " + TABLE_CAT_NAVS
                + "(name varchar,url varchar,imageurl varchar)"); // 大类导航表
        db.execSQL("create table " + TABLE_TYPE_NAV_GROUPS
                + "(name varchar,imageurl varchar,childcount integer)"); // 分组导航表
        db.execSQL("create table " + TABLE_TYPE_NAV_CHILDS
                + "(name varchar,url varchar)"); // 类型导航表
        db.execSQL("create table " + TABLE_DELETE_CUSTOMS
                + "(name varchar,url varchar,imageurl varchar,tag varchar)"); // 已删除的自定义导航表
        // 广告促销表
        db.execSQL("create table " + TABLE_PROMOTE
                + "(number varchar,regex varchar,finalurl varchar)");
        db.execSQL("create table " + TABLE_CUSTOM_SPEED_DIAL_COLOR
                + "(domain varchar, color varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Branches on the target version, not the stored one, so an upgrade from 1 to 3 and an
        // upgrade from 2 to 3 both run only the case 3 steps.
        switch (newVersion) {
        case 2:
            db.execSQL("create table if not exists " + TABLE_PROMOTE
                    + "(number varchar,regex varchar,finalurl varchar)");
            break;
        case 3:
            // 从版本 1 直接升级时 promote 表尚不存在
            db.execSQL("create table if not exists " + TABLE_PROMOTE
                    + "(number varchar,regex varchar,finalurl varchar)");
            // The table is rebuilt by rename, recreate, copy and drop so that it gains color and
            // data_added in the same order onCreate uses; copied rows keep name, url, imageurl and
            // tag and get null color and data_added.
            db.execSQL("ALTER TABLE " + TABLE_CUSTOM_NAVIGATIONS
                    + " RENAME TO " + TABLE_CUSTOM_NAVIGATIONS + "_temp");
            db.execSQL("create table " + TABLE_CUSTOM_NAVIGATIONS
                    + "(name varchar,url varchar,imageurl varchar,tag varchar," +
                    "color varchar,data_added integer)");
            db.execSQL("insert into " + TABLE_CUSTOM_NAVIGATIONS
                    + "(name,url,imageurl,tag) "
                    + "select name,url,imageurl,tag " +
                    "from " + TABLE_CUSTOM_NAVIGATIONS + "_temp");
            db.execSQL("DROP TABLE " + TABLE_CUSTOM_NAVIGATIONS + "_temp");

            // Created without if not exists, so this step expects the color table to be absent
            // when it runs.
            db.execSQL("create table " + TABLE_CUSTOM_SPEED_DIAL_COLOR
                    + "(domain varchar, color varchar)");
            break;
        default:
            break;
        }

    }

}
