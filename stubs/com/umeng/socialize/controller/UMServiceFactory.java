// Stand-in for Umeng social's service factory (not served): the share service, whose config hands out no sign-in handler.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMServiceFactory {

    /**
     * The share service for a descriptor.
     */
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            @Override
            public SocializeConfig getConfig() {
                return new SocializeConfig();
            }
        };
    }
}
