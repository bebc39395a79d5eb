/*
 * Holds the JPush message permission name as a string constant.
 */
package com.jalvanex.qiyubrowser;

public final class AppPermissions {

    public final static class JPushPermission {
        public final static String JPUSH_MESSAGE = "com.jalvanex.qiyubrowser.permission.JPUSH_MESSAGE";
    }
}
