/*
 * Dialog button listener that grants geolocation to the origin it was built with; the last
 * argument, true, asks WebView to keep this decision beyond the current request.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class GeolocationAllowListener implements DialogInterface.OnClickListener {
    GeolocationAllowListener(QiyuWebViewFactory.QiyuChromeClient client, GeolocationPermissions.Callback callback, String origin)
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
        // Arguments are origin, allow, retain; the client and dialog are not consulted.
        callback.invoke(origin, true, true);
    }
}
