package com.jalvanex.qiyubrowser;

import android.content.Intent;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;

import java.lang.reflect.Method;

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

        try {
            Method method = snackbar.getClass().getDeclaredMethod("dispatchDismiss", new Class[]{int.class});
            method.setAccessible(true);
            method.invoke(snackbar, new Object[]{Snackbar.Callback.DISMISS_EVENT_ACTION});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
