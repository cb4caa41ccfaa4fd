/*
 * Shows a dialog with a one-line phone field and calls the entered number. getInstance keeps one
 * manager per MainView and replaces it when a different MainView is passed, so a recreated
 * activity never gets a manager that holds the old one. While a dialog is showing, another
 * showCallPhoneDialog call returns without opening a second one.
 */
package com.jaltatix.manager;

import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;

//拨号对话框：输入电话号码后拨打（VersionType 214 的#键）
public class CallPhoneManager {

    private static CallPhoneManager instance;
    private MainView mainView;
    private AlertDialog alertDialog;

    private CallPhoneManager(MainView mainView) {
        this.mainView = mainView;
    }

    public static CallPhoneManager getInstance(MainView mainView) {
        if (instance == null || instance.mainView != mainView) {
            instance = new CallPhoneManager(mainView);
        }
        return instance;
    }

    public void showCallPhoneDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        final EditText editText = new EditText(mainView);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setSingleLine(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
        builder.setTitle(R.string.Call);
        builder.setIcon(R.drawable.answer);
        builder.setView(editText);
        // Call gets its listener after show, below, so an empty number leaves the dialog open; a
        // listener given here would close it on every click.
        builder.setPositiveButton(R.string.Call, null);
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.create();
        AndroidUtil.setAlertDialogWindow(alertDialog);
        alertDialog.show();
        AndroidUtil.setAlertDialogButton(alertDialog, false);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trim removes spaces at both ends, so input made only of spaces counts as empty
                // and nothing happens.
                String number = editText.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    return;
                }
                alertDialog.dismiss();
                AndroidUtil.callPhone(mainView, number);
            }
        });
        editText.requestFocus();
    }
}
