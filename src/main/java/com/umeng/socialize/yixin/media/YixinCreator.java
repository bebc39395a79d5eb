/*
 * Parcelable factory behind YixinContent.CREATOR: createFromParcel calls the protected Parcel
 * constructor, and newArray returns a typed array of the requested size with null slots.
 */
package com.umeng.socialize.yixin.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 生成YixinContent实体类的工厂
 */
final class YixinCreator implements Parcelable.Creator<YixinContent> {
    /**
     * {@inheritDoc}
     */
    @Override
    public YixinContent createFromParcel(Parcel p) {
        return new YixinContent(p);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public YixinContent[] newArray(int size) {
        return new YixinContent[size];
    }
}
