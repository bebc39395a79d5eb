/*
 * Share content wrapper whose c() reports the Foursquare platform identifier.
 */
package com.umeng.socialize.h.b;

import com.umeng.socialize.bean.q;
import com.umeng.socialize.media.o;

/**
 * Foursquare分享内容封装
 */
public class a_2 extends o {

    @Override
    public q c() {
        return q.FOURSQUARE;
    }
}
