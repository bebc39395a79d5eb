/*
 * Receives an image URL in a message's data bundle and stores it as a keyed tag on the open-image
 * and open-image-in-background views, where their click handlers can read it later.
 */
package com.jalvanex.qiyubrowser.core;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.R;

class ImageUrlTagHandler
extends Handler {
    ImageUrlTagHandler(QiyuWebViewFactory.ImageLongClickMenu menu, TextView openImageView, TextView openImageBackgroundView)
    {
        owner=menu;
        this.openImageView=openImageView;
        this.openImageBackgroundView=openImageBackgroundView;
    }

    final TextView openImageBackgroundView;
    final TextView openImageView;
    final QiyuWebViewFactory.ImageLongClickMenu owner;

    public void handleMessage(Message message)
    {
        String url = message.getData().getString("url");
        // Keyed tags leave any other tags on these views untouched; if the message has no url,
        // null is stored.
        openImageView.setTag(R.id.tv_longclick_img_openImage, url);
        openImageBackgroundView.setTag(R.id.tv_longclick_img_openImageBackground, url);
    }
}
