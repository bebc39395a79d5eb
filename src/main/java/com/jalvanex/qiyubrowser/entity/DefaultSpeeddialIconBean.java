/*
 * Carries the list of default speed-dial entries, each a domain string paired with a tag string
 * held in the nested entity class.
 */
package com.jalvanex.qiyubrowser.entity;

import java.util.List;

/**
 * 默认添加的Speeddial的Icon实体类
 */
public class DefaultSpeeddialIconBean {

    private List<DefaultCustomEntity> default_custom;

    public void setDefault_custom(List<DefaultCustomEntity> default_custom) {
        this.default_custom = default_custom;
    }

    public List<DefaultCustomEntity> getDefault_custom() {
        return default_custom;
    }

    /**
     * One entry of the list; both fields stay null until set, and the class keeps no link between
     * domain and tag beyond holding them.
     */
    public static class DefaultCustomEntity {
        private String domain;
        private String tag;

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getDomain() {
            return domain;
        }

        public String getTag() {
            return tag;
        }
    }

}
