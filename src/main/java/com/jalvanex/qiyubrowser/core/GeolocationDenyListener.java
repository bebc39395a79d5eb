/*
 * Dialog button listener that refuses geolocation to the origin it was built with; the last
 * argument, true, asks WebView to keep this refusal beyond the current request.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class GeolocationDenyListener implements DialogInterface.OnClickListener {
    GeolocationDenyListener(QiyuWebViewFactory.QiyuChromeClient client, GeolocationPermissions.Callback callback, String origin)
    {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    final GeolocationPermissions.Callback callback;
    final String origin;

    final QiyuWebViewFactory.QiyuChromeClient client;

    public void onClick(DialogInterface dialog, int which)
    {
        // Arguments are origin, allow, retain; only allow differs from the grant listener.
        callback.invoke(origin, false, true);
    }
}
