/*
 * Bundles an activity, the AlertDialog built for it and the view inside it, so that showing the
 * dialog can wait. All three are fixed by the constructor.
 */
package com.jaltatix.entity;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A dialog waiting to be shown once its activity has window focus.
 */
public class MyAlertDialog {
    private Activity activity;
    private AlertDialog alertDialog;
    private View view;
    /**
     * dismiss starts false and changes only through setDismiss; this class only stores the flag
     * and never acts on it.
     */
    private boolean dismiss;

    public MyAlertDialog(Activity activity, AlertDialog alertDialog, View view) {
        this.activity = activity;
        this.alertDialog = alertDialog;
        this.view = view;
    }

    public Activity getActivity() {
        return activity;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public View getView() {
        return view;
    }

    public boolean isDismiss() {
        return dismiss;
    }

    public void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }
}
