/*
 * Handles the D-pad centre and Enter keys for the view it is attached to. On key-up only, it
 * focuses that view and asks the input method service, fetched through mainView, to show the soft
 * keyboard implicitly. All other keys return false, so the view handles them as usual.
 */
package com.jaltatix.listener;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaltatix.MainView;

/**
 * On keypad devices, OK/Enter on an input field opens the soft keyboard for it.
 */
public class InputEditTextKeyListener implements View.OnKeyListener {
    private MainView mainView;

    public InputEditTextKeyListener(MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) mainView.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
            // Key-down is consumed as well, so the view's own Enter handling never runs before the
            // keyboard appears.
            return true;
        }
        return false;
    }
}
