// Stand-in for Umeng social's sign-in handler (not served): takes the result of a platform's sign-in activity.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
