/*
 * Click listener bound to one Kakao handler. On click it gives the handler the application context
 * and sets the static B, which all af handlers share. It then starts posting with the handler's
 * descriptor G.
 */
package com.umeng.socialize.j.a;

import android.content.Context;

import com.umeng.socialize.bean.az;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.af;

/**
 * 点击kakao托或者图标之后，事件的监听器
 */
class b_2 implements SocializeListeners.OnSnsPlatformClickListener {

    final a_2 a;

    b_2(a_2 handler) {
        this.a = handler;
    }

    @Override
    public void a(Context context, az shareContent, SocializeListeners.SnsPostListener listener) {
        a.D = context.getApplicationContext();
        af.B = shareContent;
        a.a(a.G, shareContent, listener);
    }
}
