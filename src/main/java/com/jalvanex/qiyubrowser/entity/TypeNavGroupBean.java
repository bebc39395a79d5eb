/*
 * Mutable holder of a group's name, image URL and row count, set by either constructor or the
 * setters with no checks on any value.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 分组导航实体类（childcount为该组的链接行数）
 */
public class TypeNavGroupBean {

    private String name;
    private String imageurl;
    /**
     * Plain int with no range check; its accessors are getChildCount and setChildCount, and the
     * no-argument constructor leaves it 0.
     */
    private int childcount;

    public TypeNavGroupBean() {
    }

    public TypeNavGroupBean(String name, String imageurl, int childcount) {
        this.name = name;
        this.imageurl = imageurl;
        this.childcount = childcount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageurl;
    }

    public void setImageUrl(String imageurl) {
        this.imageurl = imageurl;
    }

    public int getChildCount() {
        return childcount;
    }

    public void setChildCount(int childcount) {
        this.childcount = childcount;
    }
}
