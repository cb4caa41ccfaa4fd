/*
 * Keeps overlay windows on top of other apps: an SOS button, buttons to enter the speaker's group,
 * hang up the group, take a photo and talk, plus a speaker text. Every window is added through
 * addView and tracked in showingViews. Each show method builds its view only when its preference
 * or condition allows and none exists yet, then clears the field again if adding failed, so a
 * non-null field means the window was added. addView places the window from saved coordinates,
 * makes it draggable, runs a click action on a tap and handles press-and-hold for SOS and the
 * microphone. removeView and removeAllView take windows down.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.engine.MyBluetoothBLEManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.util.ArrayList;

//悬浮窗：SOS按钮、进入讲话人群组、挂起群组和蓝牙相机按钮，可拖动，位置保存在配置中
public class FloatWindowManager {

    private static final String TAG = FloatWindowManager.class.getSimpleName();
    /**
     * Lazy singleton with no locking; the service passed first is the one kept.
     */
    private static FloatWindowManager instance;
    private PocService service;
    private WindowManager windowManager;
    /**
     * A non-null field marks a window that is currently added; the show methods check it to avoid
     * adding twice.
     */
    private View sosView, enterSpeakerGroupView, hangUpGroupView, blueCamView, microphoneView;
    private TextView speakerView;
    /**
     * Holds exactly the views whose windowManager.addView succeeded; removeView uses it to skip
     * views that were never added.
     */
    private ArrayList<View> showingViews = new ArrayList<View>();
    /**
     * 0 means no speaker group is known; the enter action acts only on a positive id.
     */
    private long speakerGroupId;

    private FloatWindowManager(PocService service) {
        this.service = service;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatWindowManager getInstance(PocService service) {
        if (instance == null) {
            instance = new FloatWindowManager(service);
        }
        return instance;
    }

    //讲话人所在的群组，由服务在有人开始讲话时设置
    public void setSpeakerGroupId(long groupId) {
        speakerGroupId = groupId;
    }

    public void showSOSView() {
        boolean displaySOS = AndroidUtil.loadSharedPreferences(service, Constant.DisplaySOS, Constant.getDefaultDisplaySOS());
        // Stops if SOS display is off, Config does not allow sending SOS, or the view already
        // exists.
        if (!displaySOS || !Config.CanSendSOS() || sosView != null) {
            return;
        }
        TextView textView = new TextView(service);
        textView.setText("SOS");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.RED);
        int padding = AndroidUtil.getDp(service, R.dimen.dp10);
        textView.setPadding(padding, padding, padding, padding);
        sosView = textView;
        // isSOS true gives this view the press-and-hold SOS handling; there is no click action
        // because holding does the work.
        addView(sosView, Constant.LastSOSX, Constant.LastSOSY, null, true);
        // addView can fail without throwing, for example with no overlay permission, and dropping
        // the reference lets a later call try again.
        if (!showingViews.contains(sosView)) sosView = null;
    }

    public void removeSOSView() {
        // Calls the SOS manager's remove first, the same call a release makes, so taking the
        // window down mid-press acts like letting go.
        service.getSOSManager().remove();
        removeView(sosView);
        sosView = null;
    }

    public void showEnterSpeakerGroupView() {
        boolean enterSpeakerGroup = AndroidUtil.loadSharedPreferences(service, Constant.EnterSpeakerGroup, Constant.getDefaultEnterSpeakerGroup());
        if (!enterSpeakerGroup || enterSpeakerGroupView != null) {
            return;
        }
        enterSpeakerGroupView = createImageView(R.drawable.insession_spk);
        addView(enterSpeakerGroupView, Constant.LastEnterSpeakerGroupX, Constant.LastEnterSpeakerGroupY, new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "enterSpeakerGroup:" + speakerGroupId);
                // Switches only while someone is speaking, a speaker group is known and it is not
                // already the active group; speaker group 7 while already in 7 does nothing.
                if (service.getSpeakerId() > 0 && speakerGroupId > 0 && speakerGroupId != service.GetActiveGroupId()) {
                    service.EnterGroup(speakerGroupId, false);
                }
            }
        }, false);
        if (!showingViews.contains(enterSpeakerGroupView)) enterSpeakerGroupView = null;
    }

    public void removeEnterSpeakerGroupView() {
        removeView(enterSpeakerGroupView);
        enterSpeakerGroupView = null;
    }

    public void showHangUpGroupViewView() {
        boolean hangUpGroup = AndroidUtil.loadSharedPreferences(service, Constant.HangUpGroup, Constant.getDefaultHangUpGroup());
        if (!hangUpGroup || hangUpGroupView != null) {
            return;
        }
        // The icon reflects the hang-up state when the view is created; each tap toggles the state
        // and sets the icon from the value switchHangUpGroup returns.
        final ImageView imageView = createImageView(HangUpGroupManager.getInstance(service).isHangUpGroup() ? R.drawable.icon_monitor : R.drawable.icon_monitored);
        hangUpGroupView = imageView;
        addView(hangUpGroupView, Constant.LastHangUpGroupX, Constant.LastHangUpGroupY, new Runnable() {
            @Override
            public void run() {
                boolean hangUp = HangUpGroupManager.getInstance(service).switchHangUpGroup();
                imageView.setImageResource(hangUp ? R.drawable.icon_monitor : R.drawable.icon_monitored);
            }
        }, false);
        if (!showingViews.contains(hangUpGroupView)) hangUpGroupView = null;
    }

    public void removeHangUpGroupView() {
        removeView(hangUpGroupView);
        hangUpGroupView = null;
    }

    //连接了蓝牙设备时显示拍照按钮
    public void showBlueCamView() {
        MyBluetoothBLEManager bluetoothEngine = service.getBluetoothEngine();
        // Shown only while a BLE device is present; in this class only removeAllView clears
        // blueCamView.
        if (blueCamView != null || bluetoothEngine == null || bluetoothEngine.getBluetoothDevice() == null) {
            return;
        }
        blueCamView = createImageView(R.drawable.picture);
        addView(blueCamView, Constant.LastBLUECAMX, Constant.LastBLUECAMY, new Runnable() {
            @Override
            public void run() {
                service.takePhoto();
            }
        }, false);
        if (!showingViews.contains(blueCamView)) blueCamView = null;
    }

    //后台时的悬浮麦克风，按住讲话
    public void showMicrophoneView() {
        // Hold-to-talk comes from addView's touch listener comparing the view with this field, not
        // from a click action.
        if (microphoneView == null) {
            microphoneView = createImageView(R.drawable.icon_microphone);
            addView(microphoneView, Constant.LastPTTX, Constant.LastPTTY, null, false);
            if (!showingViews.contains(microphoneView)) microphoneView = null;
        }
    }

    public void removeMicrophoneView() {
        removeView(microphoneView);
        microphoneView = null;
    }

    //讲话人或登录/注销/退出提示的悬浮文字，null隐藏
    public void showSpeakerView(String text) {
        // null removes the window; any other text updates the existing window in place or creates
        // it.
        if (text == null) {
            removeView(speakerView);
            speakerView = null;
        } else if (speakerView != null) {
            speakerView.setText(text);
        } else {
            speakerView = new TextView(service);
            speakerView.setText(text);
            speakerView.setTextColor(Color.WHITE);
            speakerView.setBackgroundColor(0x80000000);
            int padding = AndroidUtil.getDp(service, R.dimen.dp10);
            speakerView.setPadding(padding, padding, padding, padding);
            // With null keys it sits at x 0 and half the screen height and gets no touch listener,
            // so it cannot be dragged and a touch triggers nothing.
            addView(speakerView, null, null, null, false);
            if (!showingViews.contains(speakerView)) speakerView = null;
        }
    }

    public void removeAllView() {
        // Iterates over a copy because removeView removes from showingViews, which would otherwise
        // throw ConcurrentModificationException.
        for (View view : new ArrayList<View>(showingViews)) {
            removeView(view);
        }
        sosView = null;
        enterSpeakerGroupView = null;
        hangUpGroupView = null;
        blueCamView = null;
        microphoneView = null;
        speakerView = null;
    }

    //视频悬浮窗不由这里显示，所以没有放大的视频窗口
    public boolean isMaximizeVideoView() {
        // Always false, whatever is on screen.
        return false;
    }

    private ImageView createImageView(int resId) {
        ImageView imageView = new ImageView(service);
        imageView.setImageResource(resId);
        // dp50 is a minimum size, so icons are at least that square, on a half-transparent black
        // background (alpha 0x80).
        int size = AndroidUtil.getDp(service, R.dimen.dp50);
        imageView.setMinimumWidth(size);
        imageView.setMinimumHeight(size);
        imageView.setBackgroundColor(0x80000000);
        return imageView;
    }

    private void addView(final View view, final String xKey, final String yKey, final Runnable clickAction, final boolean isSOS) {
        // Without overlay permission nothing is added and the view stays out of showingViews,
        // which the callers check afterwards.
        if (!AndroidUtil.hasFloatPermission(service)) {
            Log.i(TAG, "addView:no float permission");
            return;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Android O and later need TYPE_APPLICATION_OVERLAY for app overlays; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and the input method stay with the app underneath while the
        // window still gets touches inside its bounds.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // LEFT|TOP gravity makes x and y offsets from the top-left corner, the same values that
        // are saved after a drag.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = xKey == null ? 0 : AndroidUtil.loadSharedPreferences(service, xKey, 0);
        // y defaults to half the screen height, for example 960 on a 1920-pixel screen; x defaults
        // to 0.
        params.y = yKey == null ? AndroidUtil.getScreenHeightPixels(service) / 2 : AndroidUtil.loadSharedPreferences(service, yKey, AndroidUtil.getScreenHeightPixels(service) / 2);
        final int touchSlop = ViewConfiguration.get(service).getScaledTouchSlop();
        // Only views with a saved position get the drag and tap listener; every caller that passes
        // xKey also passes yKey.
        if (xKey != null) view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The window position at press time; moves are applied as offsets from it,
                        // so the window follows the finger.
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        // The microphone starts PTT on press whether or not a drag follows.
                        if (view == microphoneView) {
                            service.OnStartPtt();
                        }
                        if (isSOS) {
                            service.getSOSManager().post();
                            AndroidUtil.VibratorOnce(service, 100L);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // A move counts as a drag only past the touch slop, so with a 24 px slop a
                        // 10 px jitter still ends as a tap. For SOS, the start of a drag calls
                        // remove, as a release would.
                        if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                            dragging = true;
                            if (isSOS) {
                                service.getSOSManager().remove();
                            }
                        }
                        if (dragging) {
                            // A window that started at (0, 960) with the finger moved by (+120,
                            // −40) is placed at (120, 920).
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            windowManager.updateViewLayout(view, params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (view == microphoneView) {
                            service.OnEndPtt();
                        }
                        if (isSOS) {
                            service.getSOSManager().remove();
                        }
                        // A drag saves the final position under the view's keys; otherwise the
                        // click action runs, but only on UP, not on CANCEL.
                        if (dragging) {
                            AndroidUtil.saveSharedPreferences(service, xKey, params.x);
                            AndroidUtil.saveSharedPreferences(service, yKey, params.y);
                        } else if (clickAction != null && event.getAction() == MotionEvent.ACTION_UP) {
                            clickAction.run();
                        }
                        break;
                    default:
                        break;
                }
                // Consuming every event, DOWN included, keeps the rest of the gesture coming to
                // this listener.
                return true;
            }
        });
        // The view joins showingViews only after addView succeeds; a failure is logged, and the
        // caller's contains check then clears its field.
        try {
            windowManager.addView(view, params);
            showingViews.add(view);
        } catch (Exception e) {
            Log.e(TAG, "addView:" + e.getMessage());
        }
    }

    private void removeView(View view) {
        // Ignores null and views not currently shown, so removing twice, or before showing, does
        // nothing.
        if (view == null || !showingViews.remove(view)) {
            return;
        }
        // The view has already left showingViews, so it stays out of the list even if this call
        // throws.
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            Log.e(TAG, "removeView:" + e.getMessage());
        }
    }
}
