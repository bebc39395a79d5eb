/*
 * Dialog button listener that answers an HTTP authentication challenge with the text in the user
 * name and password fields it was given when built.
 */
package com.jalvanex.qiyubrowser.core;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

class HttpAuthClickListener implements DialogInterface.OnClickListener {
    HttpAuthClickListener(QiyuWebViewFactory.QiyuWebViewClient client, EditText userNameField, EditText passwordField, HttpAuthHandler handler)
    {
        this.client=client;
        this.userNameField=userNameField;
        this.passwordField=passwordField;
        this.handler=handler;
    }

    final EditText userNameField;
    final EditText passwordField;
    final HttpAuthHandler handler;
    final QiyuWebViewFactory.QiyuWebViewClient client;

    public void onClick(DialogInterface dialog, int which)
    {
        // The fields are read at click time, not at construction, so the text sent is whatever the
        // user has typed by then.
        String userName=userNameField.getText().toString();
        String password=passwordField.getText().toString();
        // Both values are trimmed, so spaces typed around either entry are dropped; for example, "
        // bob " is sent as "bob".
        handler.proceed(userName.trim(), password.trim());
    }
}
