/*
 * Mutable holder of one link's display name and URL, set by either constructor or the setters; no
 * value is checked, so both may be null.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 分组导航的子链接实体类
 */
public class TypeNavChildBean {

    private String name;
    private String url;

    public TypeNavChildBean() {
    }

    public TypeNavChildBean(String name, String url) {
        this.name = name;
        this.url = url;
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
}
