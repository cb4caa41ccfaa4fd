/*
 * The server query runs on a background thread, and its answer is posted to mainView's handler.
 * There, either the password dialog opens or the setting group is expanded straight away. A failed
 * query is logged and treated as no password being needed.
 */
package com.jaltatix.manager;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.api.Api;
import com.jaltatix.common.Config;
import com.jaltatix.entity.AppPassword;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

/**
 * App password check before a setting group opens. The server tells whether the account has an
 * app password (code 1); if so the account password has to be entered (compared with the SHA-1
 * stored under "Password"). On success the setting group the user tried to open is expanded.
 */
public class AppPasswordManager {

    private static final String TAG = AppPasswordManager.class.getSimpleName();
    private MainView mainView;
    /**
     * Set before the worker thread starts and cleared only in the posted runnable, so a second
     * checkAppPassword call made while a query is out returns at once.
     */
    private boolean checking;

    public AppPasswordManager(MainView mainView) {
        this.mainView = mainView;
    }

    public void checkAppPassword() {
        if (checking) {
            return;
        }
        checking = true;
        final String account = AndroidUtil.loadSharedPreferences(mainView, "Account", (String) null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppPassword appPassword = null;
                try {
                    appPassword = Api.getInstance(mainView).getUserAppPwd(account);
                } catch (Exception e) {
                    Log.e(TAG, "getUserAppPwd:" + e.getMessage());
                }
                // A server answer with code 1 opens the dialog. Code 0, any other code, or an
                // exception (appPassword stays null) goes straight to expandSettingGroup.
                final boolean needPassword = appPassword != null && appPassword.getCode() == 1;
                Log.i(TAG, "checkAppPassword:needPassword:" + needPassword);
                mainView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        checking = false;
                        if (needPassword) {
                            showPasswordDialog();
                        } else {
                            mainView.getSettingManager().expandSettingGroup();
                        }
                    }
                });
            }
        }).start();
    }

    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainView);
        builder.setTitle(mainView.getString(R.string.InputPassword));
        final View authView = mainView.getLayoutInflater().inflate(R.layout.dialog_checkauth, null);
        builder.setView(authView);
        builder.setIcon(R.drawable.alert);
        // OK gets its listener only after show, below. A listener given to the builder would close
        // the dialog on every click, whereas one set on the button keeps it open after a wrong
        // password.
        builder.setNeutralButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        final AlertDialog alertDialog = builder.create();
        AndroidUtil.setAlertDialogWindow(alertDialog);
        alertDialog.show();
        AndroidUtil.setAlertDialogButton(alertDialog, false);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) authView.findViewById(R.id.EditText_auth);
                // An empty field shows the InputPassword prompt as a toast and leaves the dialog
                // open.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    AndroidUtil.showToast(mainView, mainView.getString(R.string.InputPassword));
                    return;
                }
                String password = AndroidUtil.loadSharedPreferences(mainView, "Password", (String) null);
                String input = editText.getText().toString();
                // The stored Password holds the SHA-1 of the password when
                // EnableEncryptionPassword is true and the plain text otherwise, so the input is
                // converted the same way before comparing. A missing stored value (null) never
                // matches.
                String typed = Config.EnableEncryptionPassword() ? AndroidUtil.getSha1(input) : input;
                if (typed.equals(password)) {
                    alertDialog.dismiss();
                    mainView.getSettingManager().expandSettingGroup();
                } else {
                    AndroidUtil.showToast(mainView, mainView.getString(R.string.IncorrectPassword));
                }
            }
        });
    }
}
