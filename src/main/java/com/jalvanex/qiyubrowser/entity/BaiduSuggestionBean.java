package com.jalvanex.qiyubrowser.entity;

/**
 * 百度搜索建议适配
 */
public class BaiduSuggestionBean {
}
