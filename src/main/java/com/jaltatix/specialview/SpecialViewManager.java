/*
 * The constructor builds the LinearLayout and its four text lines once, and getView refreshes
 * every line before returning that same instance. Each update reads fresh state from MainView's
 * PocService at call time. A missing service makes the status and name updates return early, which
 * leaves their previous text in place. The content line follows a fixed priority: an open SOS
 * message first, then the current talker, then the last text stored through updateContentView.
 * onKeyDown maps the hardware keys onto group broadcasts and onto clearing the SOS state.
 */
package com.jaltatix.specialview;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

/**
 * Whole-screen view of the small special screens (Config.isSpecialScreen): a status line
 * (online state, battery), the own name, the active group and a content line showing an open
 * SOS, the given info text or the current talker. Up/down switch the group, back/center clear
 * the open SOS alarms.
 */
public class SpecialViewManager {
    private static final String TAG = SpecialViewManager.class.getSimpleName();
    private MainView mainView;
    private LinearLayout view;
    private TextView TextView_status;
    private TextView TextView_name;
    private TextView TextView_group;
    private TextView TextView_content;
    /**
     * Holds the last non-null text given to updateContentView. It starts as null, so the content
     * line stays empty until a text is set, and the text is shown only while no SOS is open and
     * nobody is talking.
     */
    private String contentText;

    public SpecialViewManager(MainView mainView) {
        this.mainView = mainView;
        initView();
    }

    /**
     * The status line takes its wrapped height, and the rest of the screen is split by weight
     * 1:1:2 among name, group and content. For example, 200 px left over gives name 50, group 50
     * and content 100.
     */
    private void initView() {
        view = new LinearLayout(mainView);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(mainView.getResources().getColor(R.color.black));
        TextView_status = createTextView(12);
        TextView_name = createTextView(16);
        TextView_group = createTextView(16);
        TextView_content = createTextView(18);
        view.addView(TextView_status, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.addView(TextView_name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        view.addView(TextView_group, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        view.addView(TextView_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
    }

    /**
     * Every line gets white, centered text, and only the size in sp differs: 12 for status, 16 for
     * name and group, 18 for content.
     */
    private TextView createTextView(int sizeSp) {
        TextView textView = new TextView(mainView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(mainView.getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Passing the stored text keeps the last content instead of clearing it, so repeated calls
     * return the same, freshly updated view.
     */
    public View getView() {
        updateStatusBarView();
        updateName();
        updateContentView(contentText);
        return view;
    }

    /**
     * Returns early without a service, so the line keeps its old text. For example, online at 85
     * percent shows the online string, two spaces, the battery string and then ":85%".
     */
    public void updateStatusBarView() {
        PocService service = mainView.getService();
        if (service == null) {
            return;
        }
        String state = mainView.getString(service.isOnLine() ? R.string.online : R.string.offline);
        String battery = mainView.getString(R.string.battery) + ":" + AndroidUtil.getBattery(mainView) + "%";
        TextView_status.setText(state + "  " + battery);
    }

    /**
     * An empty or null group name is replaced by the noGroup string.
     */
    public void updateName() {
        PocService service = mainView.getService();
        if (service == null) {
            return;
        }
        TextView_name.setText(service.GetSelfName());
        String groupName = service.GetActiveGroupName();
        TextView_group.setText(TextUtils.isEmpty(groupName) ? mainView.getString(R.string.noGroup) : groupName);
    }

    /**
     * A null text shows the current state again.
     */
    public void updateContentView(String text) {
        Log.i(TAG, "updateContentView:" + text);
        // Only a non-null text replaces the stored one; the status line is refreshed on every call
        // regardless.
        if (text != null) {
            contentText = text;
        }
        updateStatusBarView();
        PocService service = mainView.getService();
        String sosMessage = service == null ? null : service.getMessageManager().getFirstSOSMessage();
        // An open SOS overrides everything else and is drawn in the danger color, and the early
        // return skips both the talker and the stored text.
        if (sosMessage != null) {
            TextView_content.setTextColor(mainView.getResources().getColor(R.color.danger));
            TextView_content.setText(sosMessage);
            return;
        }
        // The color is reset to white here because an earlier SOS may have left the danger color
        // set.
        TextView_content.setTextColor(mainView.getResources().getColor(R.color.white));
        // The talker is shown only when the speaker id is positive and talk info is non-null;
        // otherwise the stored text is shown, and it may be null.
        if (service != null && service.getSpeakerId() > 0 && service.getTalkInfo() != null) {
            TextView_content.setText(service.getTalkInfo());
        } else {
            TextView_content.setText(contentText);
        }
    }

    /**
     * Returns true when the key is consumed. Up and down only broadcast the previous or next group
     * action and are consumed even when no service is running.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PocService service = mainView.getService();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                AndroidUtil.sendBroadcast(mainView, "com.jaltatix.group.previous");
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                AndroidUtil.sendBroadcast(mainView, "com.jaltatix.group.next");
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Back and center are consumed only while an SOS is open: they stop the looping
                // SOS sound and close all SOS dialogs. Otherwise false leaves the key to the
                // caller.
                if (service != null && service.getMessageManager().getFirstSOSMessage() != null) {
                    service.stopSOSLoopPlay();
                    service.getMessageManager().removeAllSOSAlertDialog();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
