/*
 * Base activity for both callbacks, a(a_2) and a(b_2). Each callback looks up the YixinPlatform
 * for the selected share target, forwards the call to that platform's callback handler, then
 * closes the activity; a() supplies the API object held by YixinPlatform.
 */
package com.umeng.socialize.yixin.activity;

import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.SsoHandler;
import com.umeng.socialize.utils.Logger;
import com.umeng.socialize.yixin.YixinPlatform;

import im.yixin.sdk.api.a_2;
import im.yixin.sdk.api.b_2;
import im.yixin.sdk.api.c_2;
import im.yixin.sdk.api.d;

public abstract class YixinEntryActivity extends c_2 {

    /**
     * 易信平台
     */
    protected YixinPlatform platform;
    
    @Override
    public void a(a_2 req) {
        // The platform is looked up afresh on every callback; when none matches, the call is
        // dropped but the activity still finishes.
        platform = findPlatform();
        if(platform != null){
            platform.getCallbackHandler().a(req);
        }
        finish();
    }

    /**
     * 易信回调 
     * @see im.yixin.sdk.api.c_2
     * @see im.yixin.sdk.api.e
     */
    @Override
    public void a(b_2 resp) {
        Logger.info("", "#### 易信 onResp");
        platform = findPlatform();
        if(platform != null){
            platform.getCallbackHandler().a(resp);
        }
        finish();
    }

    @Override
    protected d a() {
        Logger.info("", "#### get 易信 API");
        return YixinPlatform.getApi();
    }
    
    protected YixinPlatform findPlatform(){
        // Key 10087 is used unless the selected platform is YIXIN_CIRCLE, which uses 10090; a
        // handler of any other type under that key yields null.
        int resId = 10087;
        ShareMedia shareMedia = SocializeConfig.getSelectedPlatform();
        if(shareMedia == ShareMedia.YIXIN_CIRCLE){
            resId = 10090;
        }
        
        SsoHandler sns = SocializeConfig.getInstance().getSsoHandler(resId);
        if(sns instanceof YixinPlatform){
            return (YixinPlatform) sns;
        } else {
            return null;
        }
    }

}
