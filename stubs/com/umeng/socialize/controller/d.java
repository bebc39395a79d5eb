// Stand-in for Umeng social's service factory (not served): the share service's config, which hands out no sign-in handler.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.af;

public class d {

    /**
     * The share service for a descriptor.
     */
    public static d a(String descriptor) {
        return new d();
    }

    /**
     * The service's config.
     */
    public SocializeConfig c() {
        return new SocializeConfig();
    }

    public static class SocializeConfig {

        /**
         * The sign-in handler for a request code: none, as no platform is set up.
         */
        public af a(int requestCode) {
            return null;
        }
    }
}
