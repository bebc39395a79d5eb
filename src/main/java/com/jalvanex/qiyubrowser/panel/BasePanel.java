/*
 * Base for panels: it keeps the context, a LayoutInflater built from it, a root view for
 * subclasses to set and a BrowserWindow controller, which stays null with the one-argument
 * constructor.
 */
package com.jalvanex.qiyubrowser.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvanex.qiyubrowser.core.BrowserWindow;

public class BasePanel {
    public Context context;
    public View rootView;
    public BrowserWindow controller;
    protected LayoutInflater inflater;
    public BasePanel(Context context,BrowserWindow controller){
        this(context);
        this.controller = controller;
    }
    public BasePanel(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

}
