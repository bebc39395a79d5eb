/*
 * Parcelable factory behind YixinCircleContent.CREATOR, rebuilding instances through the protected
 * Parcel constructor.
 */
package com.umeng.socialize.yixin.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 生成YixinCircleContent实体类的工厂
 */
final class YixinCircleCreator implements Parcelable.Creator<YixinCircleContent> {
    /**
     * {@inheritDoc}
     */
    @Override
    public YixinCircleContent createFromParcel(Parcel p) {
        // All reading is delegated to BaseShareContent through that constructor.
        return new YixinCircleContent(p);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public YixinCircleContent[] newArray(int size) {
        return new YixinCircleContent[size];
    }
}
