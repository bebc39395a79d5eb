package com.jalvanex.qiyubrowser.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Put by reflection in place of the dialog controller's handler. It drops the dismiss message
 * (what 1), so a button click leaves the dialog open and the button's listener dismisses it when
 * its input is valid.
 */
public class AlertDialogHandler extends Handler {

    /**
     * Must equal the dismiss message code of the dialog controller; any other value lets the
     * dialog close on every click.
     */
    private static final int MSG_DISMISS_DIALOG = 1;

    private final DialogInterface dialog;

    public AlertDialogHandler(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                break;
            // Dropped, so the dialog stays open; other unknown messages are ignored as well.
            case MSG_DISMISS_DIALOG:
                break;
        }
    }
}
