// Stand-in for Umeng social's share config (not served): hands out no sign-in handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /**
     * The sign-in handler for a request code: none, as no platform is set up.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
