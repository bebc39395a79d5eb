/*
 * Holds five lists that together describe navigation and promotion data: custom entries, category
 * entries, group and child entries, and promotion entries. Each list is only stored and returned
 * through a setter and getter pair, with no copying or checks.
 */
package com.jalvanex.qiyubrowser.entity;

import java.util.List;

/**
 * 云数据实体类
 */
public class CloudDataBean {

    /**
     * No list is created here, so each getter returns null until the matching setter has been
     * called.
     */
    private List<CustomNavigationBean> custom;
    private List<CatNavBean> catnav;
    private List<TypeNavGroupBean> groupnav;
    private List<TypeNavChildBean> childnav;
    private List<PromoteBean> promote;

    public void setCustom(List<CustomNavigationBean> custom) {
        this.custom = custom;
    }

    public void setCatnav(List<CatNavBean> catnav) {
        this.catnav = catnav;
    }

    public void setGroupnav(List<TypeNavGroupBean> groupnav) {
        this.groupnav = groupnav;
    }

    public void setChildnav(List<TypeNavChildBean> childnav) {
        this.childnav = childnav;
    }

    public void setPromote(List<PromoteBean> promote) {
        this.promote = promote;
    }

    public List<CustomNavigationBean> getCustom() {
        return custom;
    }

    public List<CatNavBean> getCatnav() {
        return catnav;
    }

    public List<TypeNavGroupBean> getGroupnav() {
        return groupnav;
    }

    public List<TypeNavChildBean> getChildnav() {
        return childnav;
    }

    public List<PromoteBean> getPromote() {
        return promote;
    }
}
