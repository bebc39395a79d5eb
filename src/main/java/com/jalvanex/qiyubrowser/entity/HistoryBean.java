/*
 * Title, URL and date of one visit or search; date is a public field and stays mutable, while
 * title and URL are fixed.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 历史记录实体类（历史记录和搜索历史共用）
 */
public class HistoryBean {

    private String title;
    private String url;
    public long date;

    public HistoryBean(String title, String url, long date) {
        this.title = title;
        this.url = url;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
