package com.jalvanex.qiyubrowser;

import android.content.Intent;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;


/**
 * Handles the snackbar action that leads to choosing the default browser. It opens
 * SettingsActivity with the boolean extra "setDefault" set to true, then dismisses the snackbar it
 * was built with.
 */
class SetDefaultSnackListener implements View.OnClickListener {

    final MainActivity activity;

    final Snackbar snackbar;

    SetDefaultSnackListener(MainActivity activity, Snackbar snackbar) {
        this.activity = activity;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingsActivity.class);
        intent.putExtra("setDefault", true);
        activity.startActivity(intent);

        // The snackbar is dismissed after the new activity is started, so the prompt does not
        // remain when the user returns.
        snackbar.dismiss();

    }
}
