/*
 * A node of a bookmark tree: name, URL, type and date_added describe it, and children holds nodes
 * of this same class, so folders nest to any depth. Each field has a plain getter and setter with
 * no checks, and nothing ties type to whether url or children are set.
 */
package com.jalvanex.qiyubrowser.entity;

import java.util.List;

/**
 * 移动端书签实体类（书签树的一个节点，type为"url"或"folder"）
 */
public class MobileBookmarkBean {

    private String name;
    private String url;
    private String type;
    private long date_added;
    /**
     * Null until set, so code walking the tree must handle a node without a list.
     */
    private List<MobileBookmarkBean> children;
    /**
     * Only the list's check state; transient so it is not written into the bookmark JSON.
     */
    private transient boolean isSelected;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDate_added() {
        return date_added;
    }

    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    public List<MobileBookmarkBean> getChildren() {
        return children;
    }

    public void setChildren(List<MobileBookmarkBean> children) {
        this.children = children;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
