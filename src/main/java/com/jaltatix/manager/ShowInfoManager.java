/*
 * Shows a short message in a popup at the top of MainView's content and schedules its removal
 * after SHOW_TIME ms on MainView's handler. Each call cancels the pending removal first, so the
 * latest message gets the full 3000 ms; when the content view has no window token the message goes
 * to a toast instead.
 */
package com.jaltatix.manager;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//在界面顶部弹出提示信息，几秒后自动消失；null表示清除
public class ShowInfoManager {

    private static final String TAG = ShowInfoManager.class.getSimpleName();
    private static final int SHOW_TIME = 3000;
    private MainView mainView;
    private TextView TextView_info;
    private PopupWindow popupWindow;

    public ShowInfoManager(MainView mainView) {
        this.mainView = mainView;
        TextView_info = new TextView(mainView);
        TextView_info.setTextColor(Color.WHITE);
        TextView_info.setBackgroundColor(0xCC000000);
        TextView_info.setGravity(Gravity.CENTER);
        int padding = AndroidUtil.getDp(mainView, R.dimen.dp10);
        TextView_info.setPadding(padding, padding, padding, padding);
        popupWindow = new PopupWindow(TextView_info, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the popup does not take focus from the screen beneath it.
        popupWindow.setFocusable(false);
    }

    public void showInfo(String info) {
        // Cancel first so an earlier timer cannot close this message early.
        mainView.getHandler().removeCallbacks(dismissRunnable);
        if (info == null) {
            dismissPopupWindow();
            return;
        }
        TextView_info.setText(info);
        View contentView = mainView.getContentView();
        // A view without a window token is not attached and cannot anchor showAtLocation; the
        // toast covers that case.
        if (contentView == null || contentView.getWindowToken() == null) {
            AndroidUtil.showToast(mainView, info);
            return;
        }
        try {
            if (popupWindow.isShowing()) {
                // When the popup is already showing, the new text is refreshed in place.
                popupWindow.update();
            } else {
                popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0);
            }
            mainView.getHandler().postDelayed(dismissRunnable, SHOW_TIME);
        } catch (Exception e) {
            Log.e(TAG, "showInfo:" + e.getMessage());
        }
    }

    public void dismissPopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPopupWindow();
        }
    };
}
