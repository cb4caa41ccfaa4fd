/*
 * Builds and shows an AlertDialog around a new ListView each time show runs; the setters fill the
 * fields that show and the click handlers read. A row click hands its ListItem to the
 * CallPhoneCallback, runs it and then closes the dialog; the cancel button runs the optional
 * Runnable.
 */
package com.jaltatix.manager;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.callback.CallPhoneCallback;
import com.jaltatix.entity.ListItem;
import com.jaltatix.util.AndroidUtil;

import java.util.ArrayList;

/**
 * A list dialog: title and icon, one row per ListItem (the row view's tag is its ListItem), an
 * optional OK button (okText null: none) and a cancel button.
 */
public class ShowDialogManager {

    private MainView mainView;
    private String title;
    private int iconRes;
    private String okText;
    private String cancelText;
    private Runnable negativeClickCallBack;
    private CallPhoneCallback listItemClickCallBack;
    private View.OnKeyListener listItemKeyListener;
    /**
     * Starts empty so show works without setListData; setListData keeps the caller's list itself,
     * not a copy.
     */
    private ArrayList<ListItem> listData = new ArrayList<ListItem>();
    private AlertDialog alertDialog;

    public ShowDialogManager(MainView mainView, String title, int iconRes, String okText, String cancelText) {
        this.mainView = mainView;
        this.title = title;
        this.iconRes = iconRes;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public void setNegativeClickCallBack(Runnable negativeClickCallBack) {
        this.negativeClickCallBack = negativeClickCallBack;
    }

    public void setListItemClickCallBack(CallPhoneCallback listItemClickCallBack) {
        this.listItemClickCallBack = listItemClickCallBack;
    }

    public void setListItemKeyListener(View.OnKeyListener listItemKeyListener) {
        this.listItemKeyListener = listItemKeyListener;
    }

    public void setListData(ArrayList<ListItem> listData) {
        this.listData = listData;
    }

    public void show() {
        ListView listView = new ListView(mainView);
        // Rows use text size 18, with the item's icon to the left of its text.
        listView.setAdapter(new TextRowAdapter(mainView, listData, 18) {
            @Override
            void bind(TextView textView, int position) {
                ListItem listItem = listData.get(position);
                textView.setText(listItem.getText());
                textView.setCompoundDrawablesWithIntrinsicBounds(listItem.getIconResId(), 0, 0, 0);
                textView.setTag(listItem);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is set before run so the callback acts on the clicked row; the dialog
                // closes even when no callback is set.
                if (listItemClickCallBack != null) {
                    listItemClickCallBack.setListItem(listData.get(position));
                    listItemClickCallBack.run();
                }
                dismissDialog();
            }
        });
        // The key listener is read only here, so it has to be set before show.
        if (listItemKeyListener != null) {
            listView.setOnKeyListener(listItemKeyListener);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
        builder.setTitle(title);
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        builder.setView(listView);
        if (okText != null) {
            // A null listener makes OK just close the dialog.
            builder.setPositiveButton(okText, null);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Runnable is read at click time, so it may also be set after show.
                    if (negativeClickCallBack != null) {
                        negativeClickCallBack.run();
                    }
                }
            });
        }
        alertDialog = builder.create();
        AndroidUtil.setAlertDialogWindow(alertDialog);
        alertDialog.show();
        // Button styling follows show because the dialog's buttons exist only after it is shown.
        AndroidUtil.setAlertDialogButton(alertDialog);
        // Focus goes to the list so key navigation starts on its rows.
        listView.requestFocus();
    }

    public void dismissDialog() {
        AndroidUtil.dismissDialog(alertDialog);
    }
}
