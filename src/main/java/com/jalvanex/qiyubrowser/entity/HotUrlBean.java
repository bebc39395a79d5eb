/*
 * Text, URL and style string of one hot-word entry; there are no setters, so the constructor fixes
 * all three.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 热词实体类
 */
public class HotUrlBean {

    private String text;
    private String url;
    private String style;

    public HotUrlBean(String text, String url, String style) {
        this.text = text;
        this.url = url;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getStyle() {
        return style;
    }
}
