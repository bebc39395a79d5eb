/*
 * Share content aimed at the Yixin target. It carries text or a media object in BaseShareContent's
 * fields, is rebuilt from a Parcel by YixinCreator, and reports YIXIN as its target.
 */
package com.umeng.socialize.yixin.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

/**
 * 分享到易信内容的实体类
 */
public class YixinContent extends BaseShareContent {

    /**
     * 默认构造函数
     */
    public YixinContent() {
        super();
    }

    /**
     * 文本构造函数
     * 
     * @param text
     *            文本
     */
    public YixinContent(String text) {
        this.text = text;
    }

    /**
     * 多媒体内容构造函数
     * 
     * @param mediaObject
     *            多媒体内容
     */
    public YixinContent(UMediaObject mediaObject) {
        // Only media is set here; text stays as the implicit no-argument base constructor leaves
        // it.
        this.media = mediaObject;
    }

    /**
     * 序列化构造函数
     * 
     * @param p
     *            序列化数据
     */
    protected YixinContent(Parcel p) {
        // With no writeToParcel override, both writing and reading fall to BaseShareContent and
        // stay in step.
        super(p);
    }

    /**
     * 生成YixinContent实体类的工厂
     */
    public static final Parcelable.Creator<YixinContent> CREATOR = new YixinCreator();

    /**
     * {@inheritDoc}
     */
    @Override
    public ShareMedia getTargetPlatform() {
        return ShareMedia.YIXIN;
    }
}
