/*
 * Holds one URL, read through its getter; nothing here assigns it.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 推送通知附加信息实体类
 */
public class JPushBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
