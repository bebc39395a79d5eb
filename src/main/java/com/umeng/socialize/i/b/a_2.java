/*
 * Instagram share content wrapper, built empty or from an image, whose c() reports the Instagram
 * platform and whose CREATOR rebuilds instances from a Parcel.
 */
package com.umeng.socialize.i.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.q;
import com.umeng.socialize.media.o;
import com.umeng.socialize.media.z;

/**
 * Instagram分享内容的封装
 */
public class a_2 extends o {
    public a_2() {
        super("");
    }

    public a_2(z image) {
        super(image);
    }

    protected a_2(Parcel in) {
        super(in);
    }

    @Override
    public q c() {
        return q.INSTAGRAM;
    }

    /**
     * Android looks up this static field by name to unparcel instances.
     */
    public static final Parcelable.Creator<a_2> CREATOR = new b_2();
}
