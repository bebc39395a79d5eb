/*
 * Parcelable creator for the Instagram wrapper: both interface methods delegate to typed helpers
 * that call the Parcel constructor or allocate an array.
 */
package com.umeng.socialize.i.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 反序列化Instagram分享内容的生成器
 */
final class b_2 implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return a(source);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }

    public a_2 a(Parcel in) {
        return new a_2(in);
    }

    public a_2[] a(int size) {
        return new a_2[size];
    }
}
