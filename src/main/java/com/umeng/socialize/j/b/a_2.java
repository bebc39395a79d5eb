/*
 * Share content wrapper whose c() reports the Kakao platform identifier.
 */
package com.umeng.socialize.j.b;

import com.umeng.socialize.bean.q;
import com.umeng.socialize.media.o;

/**
 * Kakao分享对象的封装
 */
public class a_2 extends o {
    @Override
    public q c() {
        return q.KAKAO;
    }
}
