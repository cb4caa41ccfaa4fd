/*
 * Builds, all in code, one vertical screen with the user's name and current group, a push-to-talk
 * button and an SOS button that act while held, and a settings button. The texts are refreshed
 * only when the layout is attached to a window, so they show the state at that moment. Hold
 * actions go through MainView and the service's SOS manager. The back key sends the task to the
 * background instead of leaving.
 */
package com.jaltatix.manager;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;

//防走失版本(VersionType 343)的唯一界面：名字、群组、按住讲话和按住SOS，设置入口
public class FangzoushiViewManager {

    private MainView mainView;
    private LinearLayout View_fangzoushi;
    private TextView TextView_name;
    private TextView TextView_group;

    /**
     * initView runs in the constructor, so every view exists before getView can be called.
     */
    public FangzoushiViewManager(MainView mainView) {
        this.mainView = mainView;
        initView();
    }

    private void initView() {
        // dp10 converted to pixels, used for padding and as the gap above the SOS button.
        int padding = AndroidUtil.getDp(mainView, R.dimen.dp10);
        View_fangzoushi = new LinearLayout(mainView);
        View_fangzoushi.setOrientation(LinearLayout.VERTICAL);
        View_fangzoushi.setGravity(Gravity.CENTER_HORIZONTAL);
        View_fangzoushi.setPadding(padding, padding, padding, padding);
        // The texts update only on attach, for example each time this layout is set as content
        // again; changes while it stays on screen are not shown.
        View_fangzoushi.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                updateText();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        TextView_name = new TextView(mainView);
        TextView_name.setTextSize(20);
        TextView_name.setGravity(Gravity.CENTER);
        View_fangzoushi.addView(TextView_name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView_group = new TextView(mainView);
        TextView_group.setGravity(Gravity.CENTER);
        View_fangzoushi.addView(TextView_group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button Button_ptt = new Button(mainView);
        Button_ptt.setText(R.string.PTTCall);
        Button_ptt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // UP and CANCEL both end the call, so a cancelled gesture still stops talking.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mainView.OnStartPtt();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mainView.OnEndPtt();
                }
                // Returning false passes the event on to the Button's own handling; as a clickable
                // view it keeps receiving the gesture, so UP still reaches this listener.
                return false;
            }
        });
        // Height 0 with weight 1: PTT and SOS split equally the space left over by the texts and
        // the settings button.
        View_fangzoushi.addView(Button_ptt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button Button_sos = new Button(mainView);
        Button_sos.setText("SOS");
        Button_sos.setTextColor(Color.WHITE);
        Button_sos.setBackgroundColor(Color.RED);
        Button_sos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a service, SOS touches do nothing.
                if (mainView.getService() == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Press calls post and release or cancel calls remove, so each hold is
                    // bracketed by the pair on the SOS manager.
                    mainView.getService().getSOSManager().post();
                    // A 100 ms vibration confirms the press.
                    AndroidUtil.VibratorOnce(mainView, 100L);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mainView.getService().getSOSManager().remove();
                }
                return false;
            }
        });
        LinearLayout.LayoutParams sosParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        sosParams.topMargin = padding;
        View_fangzoushi.addView(Button_sos, sosParams);

        Button Button_setting = new Button(mainView);
        Button_setting.setText(R.string.setting);
        Button_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the whole content to the settings view; if this layout is set as content
                // again, attaching it refreshes the texts.
                mainView.setContentView(mainView.getSettingManager().getView());
            }
        });
        View_fangzoushi.addView(Button_setting, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void updateText() {
        // Only state 2 shows the name and group; any other state, or no service, shows the
        // not-logged-in and not-in-group texts.
        if (mainView.getService() == null || mainView.getService().GetCurrentState() != 2) {
            TextView_name.setText(R.string.nowIsNotLogged);
            TextView_group.setText(R.string.notInGroup);
            return;
        }
        TextView_name.setText(mainView.getService().GetSelfName());
        if (mainView.getService().isNotInGroup()) {
            TextView_group.setText(R.string.notInGroup);
        } else {
            TextView_group.setText(mainView.getService().GetActiveGroupName());
        }
    }

    public View getView() {
        return View_fangzoushi;
    }

    public void handleBackKeyOnFangzoushiView() {
        // Back moves the task to the background instead of finishing the activity.
        mainView.moveTaskToBack();
    }
}
