/*
 * Share content aimed at the Yixin circle target. It holds either text or a media object in
 * BaseShareContent's fields, is rebuilt from a Parcel by YixinCircleCreator, and reports
 * YIXIN_CIRCLE as its target.
 */
package com.umeng.socialize.yixin.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

/**
 * 分享到易信朋友圈内容实体类
 */
public class YixinCircleContent extends BaseShareContent {
    /**
     * 默认构造函数
     */
    public YixinCircleContent() {
        super();
    }

    /**
     * 文本构造函数
     * 
     * @param text
     *            文本
     */
    public YixinCircleContent(String text) {
        // Only text is set here; media stays as the implicit no-argument base constructor leaves
        // it.
        this.text = text;
    }

    /**
     * 多媒体内容构造函数
     * 
     * @param mediaObject
     *            多媒体内容
     */
    public YixinCircleContent(UMediaObject mediaObject) {
        this.media = mediaObject;
    }

    /**
     * 序列化构造函数
     * 
     * @param p
     *            序列化数据
     */
    protected YixinCircleContent(Parcel p) {
        super(p);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields of its own are added, so the Parcel layout is exactly BaseShareContent's,
        // which the Parcel constructor reads back.
        super.writeToParcel(dest, flags);
    }

    /**
     * 生成YixinCircleContent实体类的工厂
     */
    public static final Parcelable.Creator<YixinCircleContent> CREATOR = new YixinCircleCreator();

    /**
     * {@inheritDoc}
     */
    @Override
    public ShareMedia getTargetPlatform() {
        return ShareMedia.YIXIN_CIRCLE;
    }
}
