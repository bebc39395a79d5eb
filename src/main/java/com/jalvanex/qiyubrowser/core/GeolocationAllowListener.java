package com.jalvanex.qiyubrowser.core;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class GeolocationAllowListener implements DialogInterface.OnClickListener {
    GeolocationAllowListener(QiyuWebViewFactory.QiyuChromeClient client, GeolocationPermissions.Callback paramCallback, String paramString)
    {
        this.client = client;
        callback = paramCallback;
        origin = paramString;
    }

    final GeolocationPermissions.Callback callback;
    final String origin;

    final QiyuWebViewFactory.QiyuChromeClient client;

    /**
     * Grants geolocation for this origin; the final true makes the browser remember the grant for
     * later requests.
     */
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        callback.invoke(origin, true, true);
    }
}
