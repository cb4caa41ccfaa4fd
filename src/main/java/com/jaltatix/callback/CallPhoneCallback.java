/*
 * A reusable Runnable: the caller sets the row with setListItem, then running it places a call to
 * that row's text, falling back to the dialer when the direct call is refused.
 */
package com.jaltatix.callback;

import android.content.Intent;
import android.net.Uri;

import com.jaltatix.MainView;
import com.jaltatix.entity.ListItem;
import com.jaltatix.util.Log;

/**
 * Dials the phone number shown by the chosen list row.
 */
public class CallPhoneCallback implements Runnable {
    private MainView mainView;
    private ListItem listItem;

    public CallPhoneCallback(MainView mainView) {
        this.mainView = mainView;
    }

    public void setListItem(ListItem listItem) {
        this.listItem = listItem;
    }

    @Override
    public void run() {
        // Before setListItem is called, or when the row has no text, running does nothing.
        if (listItem == null || listItem.getText() == null) {
            return;
        }
        Log.i("CallPhoneCallback", "call:" + listItem.getText());
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + listItem.getText()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainView.startActivity(intent);
        } catch (SecurityException e) {
            Log.e("CallPhoneCallback", "call:" + e.getMessage());
            mainView.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + listItem.getText())));
        }
    }
}
