/*
 * Holds one promotion record as three strings (a number, a regular-expression text and a final
 * URL), set either through the three-argument constructor or through the accessors.
 */
package com.jalvanex.qiyubrowser.entity;

/**
 * 推广实体类
 */
public class PromoteBean {

    private String number;
    private String regex;
    private String finalurl;

    public PromoteBean() {
    }

    public PromoteBean(String number, String regex, String finalurl) {
        this.number = number;
        this.regex = regex;
        this.finalurl = finalurl;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    /**
     * The accessors use the name FinalUrl for the field finalurl, and toString prints it under
     * finalUrl as well.
     */
    public String getFinalUrl() {
        return finalurl;
    }

    public void setFinalUrl(String finalurl) {
        this.finalurl = finalurl;
    }

    @Override
    public String toString() {
        return "PromoteBean{" +
                "number='" + number + '\'' +
                ", regex='" + regex + '\'' +
                ", finalUrl='" + finalurl + '\'' +
                '}';
    }
}
