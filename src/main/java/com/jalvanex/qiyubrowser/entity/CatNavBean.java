/*
 * Name, URL and image URL of one category navigation entry, each with a plain getter and setter
 * and no checks.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 大类导航实体类
 */
public class CatNavBean {

    private String name;
    private String url;
    private String imageurl;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public CatNavBean() {
    }

    public CatNavBean(String name, String url, String imageurl) {
        this.name = name;
        this.url = url;
        this.imageurl = imageurl;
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
}
