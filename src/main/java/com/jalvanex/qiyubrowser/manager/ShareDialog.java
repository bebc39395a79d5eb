package com.jalvanex.qiyubrowser.manager;

import android.content.Intent;
import android.view.View;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.core.SwipeWebView;

/**
 * Shares the current page's title and URL through the system share chooser. The chooser is an
 * activity of its own that closes itself on back, so nothing of it stays shown on the main screen.
 */
public class ShareDialog {

    private final MainActivity activity;

    public ShareDialog(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The chooser leaves nothing on the main screen, so this is never showing and dismiss has
     * nothing to do.
     */
    public boolean isShowing() {
        return false;
    }

    public void dismiss() {
    }

    /**
     * A web page is shared as its title and URL; the home page as the app name.
     */
    public void share() {
        String title = activity.getString(R.string.app_name);
        String text = title;
        View page = activity.getCurrentTab().getCurrentPage();
        if (page instanceof SwipeWebView) {
            SwipeWebView webView = (SwipeWebView) page;
            // A missing or empty page title keeps the app name as the subject.
            if (webView.getTitle() != null && webView.getTitle().length() != 0) {
                title = webView.getTitle();
            }
            // Title and URL on two lines; the home page shares the app name alone.
            text = title + "\n" + webView.getUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the picker every time, even when the user has a default target for
        // text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }
}
