/*
 * When the fade-out that SearchPanel.hideKeyboardHelper starts comes to its end, detaches the
 * keyboard helper row from the search view so that showKeyboardHelper can add it again.
 */
package com.jalvanex.qiyubrowser.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

class KeyboardHelperHideListener extends AnimatorListenerAdapter {

    final SearchPanel owner;

    KeyboardHelperHideListener(SearchPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((ViewGroup) owner.searchView).removeView(owner.keyboardHelper);
    }

}
