/*
 * Shows a popup tied to the main activity that fades the current tab's mask view in when the popup
 * opens as a drop-down, and fades it out on dismiss. Every constructor stores the activity and
 * then calls initListeners. That method installs a custom open listener and the platform dismiss
 * listener. Both listeners look up the current tab only when they fire. Only calls through the
 * overridden showAsDropDown run the open listener, so showing the popup any other way skips the
 * fade-in.
 */
package com.jalvanex.qiyubrowser.view;

import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.jalvanex.qiyubrowser.MainActivity;

public class CustomPopupWindow extends PopupWindow {

    /**
     * Supplies the current tab whose mask view both listeners animate.
     */
    MainActivity mActivity;
    /**
     * Holds a single listener, so a later setOnOpenListener call replaces the fade-in installed by
     * initListeners.
     */
    private onOpenListener openListener;
    public CustomPopupWindow(MainActivity activity, View contentView, int width,
                             int height) {
        super(contentView, width, height);
        mActivity = activity;
        initListeners();
    }
    public CustomPopupWindow(MainActivity activity, View contentView, AttributeSet att){
        // This superclass constructor takes no content view, so the content is set right after it.
        super(activity, att);
        setContentView(contentView);
        mActivity = activity;
        initListeners();
    }

    public CustomPopupWindow(MainActivity context) {
        super(context);
        mActivity = context;
        initListeners();
    }

    public void initListeners() {
        // Fade the overlay view in while the popup is shown and out again when it closes
        this.setOnOpenListener(new onOpenListener() {
            @Override
            public void onOpen() {
                View v = mActivity.getCurrentTab().getMaskView();
                AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
                aa.setDuration(350);

                // Keeps alpha at 1 after the 350 ms animation ends, so the mask stays visible.
                aa.setFillAfter(true);
                v.setVisibility(View.VISIBLE);
                v.bringToFront();
                v.startAnimation(aa);
            }
        });
        // PopupWindow keeps one dismiss listener, so a caller that sets its own loses this
        // fade-out.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                View v = mActivity.getCurrentTab().getMaskView();
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0f);
                aa.setDuration(350);
                aa.setFillAfter(true);
                v.bringToFront();
                v.startAnimation(aa);
                v.setVisibility(View.GONE);
            }
        });
    }
    public void setOnOpenListener(onOpenListener listener) {
        this.openListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Starts the fade before the superclass attaches the popup, so both appear together.
        if (openListener != null) {
            openListener.onOpen();
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
    public interface onOpenListener {
        public void onOpen();
    }
}
