/*
 * Holds a bookmark's title and URL, both fixed by the constructor since there are no setters.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 书签实体类（旧版书签表）
 */
public class BookmarkBean {

    private String title;
    private String url;

    public BookmarkBean(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
