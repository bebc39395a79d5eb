/*
 * An air-quality index number and its quality text; nothing here assigns either.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 空气质量实体类
 */
public class JalvanexAqiBean {

    private int aqi;
    private String quality;

    public int getAqi() {
        return aqi;
    }

    public String getQuality() {
        return quality;
    }
}
