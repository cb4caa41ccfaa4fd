package com.jaltatix.manager;

import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
        if (instance == null || instance.mainView != mainView) {
            instance = new MessageReceiveStatusDialogManager(mainView);
        }
        return instance;
    }

    public void showSearchBluetoothDeviceDialog(int messageId) {
        AndroidUtil.dismissDialog(alertDialog);
        final ArrayList<MessageRecord> records = DataBaseManager.getInstance(mainView).getMessageRecord(messageId);
        ListView listView = new ListView(mainView);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return records.size();
            }

            @Override
            public Object getItem(int position) {
                return records.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView;
                if (convertView == null) {
                    textView = new TextView(mainView);
                    int padding = AndroidUtil.getDp(mainView, R.dimen.dp10);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setCompoundDrawablePadding(padding);
                } else {
                    textView = (TextView) convertView;
                }
                MessageRecord record = records.get(position);
                // status 1: received, 0: not received
                if (record.getStatus() == 1) {
                    textView.setText(record.getReceiveName());
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.success, 0, 0, 0);
                } else {
                    textView.setText(record.getReceiveName() + "(" + mainView.getString(R.string.NotReceived) + ")");
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wait, 0, 0, 0);
                }
                return textView;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
        builder.setTitle(R.string.Status);
        builder.setView(listView);
        builder.setPositiveButton(R.string.ok, null);
        alertDialog = builder.create();
        AndroidUtil.setAlertDialogWindow(alertDialog);
        alertDialog.show();
        AndroidUtil.setAlertDialogButton(alertDialog);
    }
}
