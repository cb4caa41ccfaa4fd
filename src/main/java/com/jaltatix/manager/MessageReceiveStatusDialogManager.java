/*
 * Shows a dialog that lists each recipient of one message with a received or waiting icon, loading
 * the rows from DataBaseManager by message id. One instance is kept per MainView, and each show
 * closes the dialog this instance opened last.
 */
package com.jaltatix.manager;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.entity.MessageRecord;
import com.jaltatix.util.AndroidUtil;

import java.util.ArrayList;

//群组消息的接收状态：列出每个接收者是否已收到
public class MessageReceiveStatusDialogManager {

    private static MessageReceiveStatusDialogManager instance;
    private MainView mainView;
    private AlertDialog alertDialog;

    private MessageReceiveStatusDialogManager(MainView mainView) {
        this.mainView = mainView;
    }

    public static MessageReceiveStatusDialogManager getInstance(MainView mainView) {
        // A different MainView replaces the instance, so dialogs are built on the current MainView
        // and not on an earlier one.
        if (instance == null || instance.mainView != mainView) {
            instance = new MessageReceiveStatusDialogManager(mainView);
        }
        return instance;
    }

    public void showSearchBluetoothDeviceDialog(int messageId) {
        // Close any dialog this instance showed before, so repeated calls leave only one open.
        AndroidUtil.dismissDialog(alertDialog);
        final ArrayList<MessageRecord> records = DataBaseManager.getInstance(mainView).getMessageRecord(messageId);
        ListView listView = new ListView(mainView);
        // Text size 0 keeps the TextView's default size; records is final so bind can read it.
        listView.setAdapter(new TextRowAdapter(mainView, records, 0) {
            @Override
            void bind(TextView textView, int position) {
                MessageRecord record = records.get(position);
                // status 1: received, 0: not received
                if (record.getStatus() == 1) {
                    textView.setText(record.getReceiveName());
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.success, 0, 0, 0);
                } else {
                    textView.setText(record.getReceiveName() + "(" + mainView.getString(R.string.NotReceived) + ")");
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wait, 0, 0, 0);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
        builder.setTitle(R.string.Status);
        builder.setView(listView);
        // A null listener leaves the OK button to just close the dialog.
        builder.setPositiveButton(R.string.ok, null);
        alertDialog = builder.create();
        AndroidUtil.setAlertDialogWindow(alertDialog);
        alertDialog.show();
        // Button styling runs after show because an AlertDialog creates its buttons only when it
        // is shown.
        AndroidUtil.setAlertDialogButton(alertDialog);
    }
}
