/*
 * Hides the soft keyboard half a second after an edit field loses focus, unless by then focus sits
 * on another EditText.
 */
package com.jaltatix.listener;

import android.view.View;
import android.widget.EditText;

import com.jaltatix.MainView;
import com.jaltatix.util.Log;

public class EditTextFocusChangeListener implements View.OnFocusChangeListener {
    private MainView mainView;
    public EditTextFocusChangeListener(MainView mainView){
        this.mainView=mainView;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.i("EditTextFocusChangeListener","hasFocus:"+hasFocus+","+v);
        if(!hasFocus) {
               // The 500 ms delay lets focus settle, so the check sees where focus ended up rather
               // than the moment it left this view.
               mainView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("EditTextFocusChangeListener","CurrentFocus:"+mainView.getCurrentFocus());
                    if (mainView.getCurrentFocus() == null ||  !(mainView.getCurrentFocus() instanceof EditText)) {
                        mainView.hideSoftInputFromWindow();
                    }
                }
            }, 500);
        }
    }
}
