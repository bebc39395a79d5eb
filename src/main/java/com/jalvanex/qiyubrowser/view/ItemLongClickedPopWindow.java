/*
 * Shows a popup on a long press, with content inflated from one of three layouts chosen by the
 * type constant: image, hyperlink or main UI. The constructor inflates first, then sets the size
 * and content and makes the window focusable and closable by touches outside it. Callers get the
 * inflated controls through getView to attach their own handlers.
 */
package com.jalvanex.qiyubrowser.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.jalvanex.qiyubrowser.R;

public class ItemLongClickedPopWindow extends PopupWindow {

    public static final int IMAGE_POPUPWINDOW = 0;
    public static final int HYPERLINK_POPUPWINDOW = 1;
    public static final int MAINUI_POPUPWINDOW = 2;

    private Context mContext;
    private View itemLongClickedPopWindowView;
    private int type;

    public ItemLongClickedPopWindow(Context context, int type, int width, int height) {
        super(context);
        mContext = context;
        this.type = type;
        init();
        this.setWidth(width);
        this.setHeight(height);
        this.setContentView(itemLongClickedPopWindowView);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // PopupWindow needs a background drawable to react to outside touches and dismiss.
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    private void init() {
        // Any other type value leaves the view null, so getView would throw a
        // NullPointerException.
        switch (type) {
            case IMAGE_POPUPWINDOW:
                itemLongClickedPopWindowView = View.inflate(mContext, R.layout.pop_longclick_img, null);

                break;
            case HYPERLINK_POPUPWINDOW:
                itemLongClickedPopWindowView = View.inflate(mContext, R.layout.pop_longclick_hyperlink, null);
                break;
            case MAINUI_POPUPWINDOW:
                itemLongClickedPopWindowView = View.inflate(mContext, R.layout.pop_longclick_mainui, null);
                break;
        }
    }

    /**
     * Searches only the inflated content and returns null when the id is absent.
     */
    public View getView(int resID) {
        return itemLongClickedPopWindowView.findViewById(resID);
    }
}
