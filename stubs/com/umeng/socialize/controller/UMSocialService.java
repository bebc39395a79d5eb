// Stand-in for Umeng social's share service interface (not served): gives the service's config.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public interface UMSocialService {

    /**
     * The service's config.
     */
    SocializeConfig getConfig();
}
