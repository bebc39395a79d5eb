/*
 * One user-defined navigation entry: name, URL, image URL, two tag strings, a colour string and a
 * long data_added, plus three boolean flags, each with a plain getter and setter that only store
 * the value. No field is checked or derived from another, so any combination of values can be set.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 自定义导航实体类
 */
public class CustomNavigationBean {

    private String name;
    private String url;
    private String imageurl;
    private String tag;
    /**
     * Stored beside tag with no link between them; setting one never changes the other.
     */
    private String newtag;
    private String color;
    private long data_added;
    /**
     * Merge flags used while syncing with the cloud list; all start false.
     */
    private boolean needInsert;
    private boolean needDelete;
    private boolean needUpdate;

    /**
     * Leaves every field at its default (null, 0 or false) for filling through setters.
     */
    public CustomNavigationBean() {
    }

    /**
     * Leaves color null, data_added 0 and the three need flags false.
     */
    public CustomNavigationBean(String name, String url, String imageurl, String tag, String newtag) {
        this.name = name;
        this.url = url;
        this.imageurl = imageurl;
        this.tag = tag;
        this.newtag = newtag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageurl;
    }

    public void setImageUrl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNewtag() {
        return newtag;
    }

    public void setNewtag(String newtag) {
        this.newtag = newtag;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getData_added() {
        return data_added;
    }

    public void setData_added(long data_added) {
        this.data_added = data_added;
    }

    public boolean isNeedInsert() {
        return needInsert;
    }

    public void setNeedInsert(boolean needInsert) {
        this.needInsert = needInsert;
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
