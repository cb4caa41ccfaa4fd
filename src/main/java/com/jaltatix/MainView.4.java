package com.jaltatix;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import com.jaltatix.common.Config;
import com.jaltatix.device.handler.DeviceHandler;
import com.jaltatix.manager.DetailMessageViewManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.Patrol2Manager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.SimpleLoginViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.specialview.SpecialViewManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class MainView extends FragmentActivity{

    public View ContentView;
    public PocService service;

    private int keyDownRepeatCount;

    private GroupViewManager groupViewManager;
    private SimpleLoginViewManager simpleLoginViewManager;
    private VideoSessionManager videoSessionManager;
    private SettingViewManager settingViewManager;
    private MainViewManager mainViewManager;
    private SortMessageViewManager sortMessageViewManager;
    private DetailMessageViewManager detailMessageViewManager;
    private Patrol2Manager patrol2Manager;
    private SpecialViewManager specialViewManager;
    private DeviceHandler deviceHandler;


    private int currentStatus = -1;
    private boolean hasInit = false;
    /**
     * One flag serves every short/long key below, so only one such press is tracked at a time.
     */
    private boolean isShortPress = false;
    private boolean needInterceptUniproBackKey = false;
    private boolean hasUpDownKey = false;
    private boolean hasDeleteEditTextContent = false;
    private boolean isKeyCodeEnterDown = false;
    private boolean hasHandleSoftLeftKey = false;
    private boolean needMoveFocus = false;
    private boolean hasKeyUpDownZeroRepeatCount = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Log.i("dispatchKeyEvent", "hasInit:" + hasInit);
        Log.i("dispatchKeyEvent", "KeyCode:" + event.getKeyCode());
        Log.i("dispatchKeyEvent", "Action:" + event.getAction());
        Log.i("dispatchKeyEvent", "RepeatCount:" + event.getRepeatCount());
        final View currentFocus = getCurrentFocus();
        Log.i("dispatchKeyEvent", "currentFocus:" + currentFocus);
        // Until init completes, every key is reported unhandled and not passed to super, so no
        // view receives keys.
        if (!hasInit) {
            return false;
        }
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        int repeatCount = event.getRepeatCount();
        if (action == KeyEvent.ACTION_DOWN) {
            // A held up/down key is honoured only if its first press (repeat 0) reached this
            // activity since the last release. Repeats whose initial down was never seen here are
            // swallowed.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (repeatCount == 0) {
                    hasKeyUpDownZeroRepeatCount = true;
                }
                Log.i("MainView", "hasKeyUpDownZeroRepeatCount:" + hasKeyUpDownZeroRepeatCount);
                if (!hasKeyUpDownZeroRepeatCount) {
                    return true;
                }
            }
        } else {
            // Any non-down action of up/down clears the flag, so the next press must start again
            // with repeat 0.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                Log.i("dispatchKeyEvent", "reset hasKeyUpDownZeroRepeatCount");
                hasKeyUpDownZeroRepeatCount = false;
            }
        }
        if (Config.VersionType == 406) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
        }
        if (Build.BOARD.equals("DJ081")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
        }

        if (Config.noDpadKey()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }

        // On this screen type the special view manager's result is final. Every branch below,
        // including map, menu and EditText handling, is skipped.
        if (Config.isSpecialScreen()) {
            return specialViewManager.onKeyDown(keyCode, event);
        }
        if (Build.MODEL.equals("DATANG T31")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
        }
        // The maximized video view gets the key first. If it declines, dispatch continues.
        if (service != null && service.getFloatWindowManager().isMaximizeVideoView()) {
            if (videoSessionManager.dispatchKeyEvent(event)) {
                return true;
            }
        }
        // Keeps the repeat count of the latest down; releases leave it unchanged.
        if (action == KeyEvent.ACTION_DOWN) {
            keyDownRepeatCount = event.getRepeatCount();
        }
        // Map keys act on release and are not consumed, so the same event still reaches the
        // branches below.
        if (isShowingMap()) {
            if (action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_1) {
                    mapZoomOut(null);
                } else if (keyCode == KeyEvent.KEYCODE_3) {
                    mapZoomIn(null);
                } else if (keyCode == KeyEvent.KEYCODE_2) {
                    mapUp(null);
                } else if (keyCode == KeyEvent.KEYCODE_4) {
                    mapLeft(null);
                } else if (keyCode == KeyEvent.KEYCODE_6) {
                    mapRight(null);
                } else if (keyCode == KeyEvent.KEYCODE_8) {
                    mapDown(null);
                } else if (keyCode == KeyEvent.KEYCODE_5) {
                    toMyPosition(null);
                }
            }
        }
        // EditText handling runs before the menu and device branches, so back edits text before it
        // can close anything.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (handleKeyOnEditText(keyCode, action, repeatCount)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (Config.VersionType == 227) {
                return true;
            }
            // A short press is a down with repeat 0 released before repeat 5. At repeat 5 the last
            // voice plays and the release does nothing. The menu key is always consumed, whichever
            // branch runs.
            if (action == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    isShortPress = true;
                } else if (event.getRepeatCount() == 5) {
                    isShortPress = false;
                    if (getService() != null) {
                        getService().playLastVoice();
                    }
                }
            } else {
                if (isShortPress) {
                    isShortPress = false;
                    if (Config.VersionType == 47) {
                        setCurrentItem(MainViewManager.Page_Setting);
                        return true;
                    } else {
                        if (Config.isYiLianVersion()) {
                            AndroidUtil.startActivity(getApplicationContext(), "android.settings.SETTINGS");
                            return true;
                        } else {
                            groupViewManager.showMenu();
                        }
                    }
                }
            }
            return true;
        }
        if (Build.MODEL.equals("T1Y")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
            // A short press switches group on release; repeat 1 cancels it. The event is reported
            // unhandled and not forwarded to super.
            if (keyCode == KeyEvent.KEYCODE_CAMERA) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        isShortPress = true;
                    } else if (event.getRepeatCount() == 1) {
                        isShortPress = false;
                    }
                } else {
                    if (isShortPress) {
                        isShortPress = false;
                        if (service != null) {
                            service.enterPreviousGroup();
                        }
                    }
                }
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_F4) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        isShortPress = true;
                    } else if (event.getRepeatCount() == 1) {
                        isShortPress = false;
                    }
                } else {
                    if (isShortPress) {
                        isShortPress = false;
                        if (service != null) {
                            service.enterNextGroup();
                        }
                    }
                }
                return false;
            }
        }

        if (Config.VersionType == 321
                && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (MyDynamicBroadcastReceiver.handleLongPress) {
                return true;
            }
        }

        if (Build.BOARD.equals("DJ057")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int source = event.getSource();
                Log.d("MainView", "source:" + source);
                if (source != 100) {
                    return true;
                }
            }
        }

        if (Config.isHyteraPNCDevices()) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (action == KeyEvent.ACTION_DOWN) {
                    isKeyCodeEnterDown = true;
                } else {
                    isKeyCodeEnterDown = false;
                }
            }
            // Soft-left is swallowed while enter is held. A short press clicks the selected group
            // item on release, but only if the group list has focus. Holding to repeat 10 opens
            // the menu instead.
            if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
                if (isKeyCodeEnterDown) {
                    return true;
                }
                if (action == KeyEvent.ACTION_UP) {
                    // A release acts only after this activity saw the matching down.
                    if (hasHandleSoftLeftKey) {
                        if (isShortPress) {
                            isShortPress = false;
                            if (groupViewManager.getListView().hasFocus()) {
                                View view = groupViewManager.getListView().getSelectedView();
                                int position = groupViewManager.getListView().getSelectedItemPosition();
                                if (view != null) {
                                    groupViewManager.getListView().performItemClick(view, position, view.getId());
                                }
                            }
                        }
                    }
                    hasHandleSoftLeftKey = false;
                } else if (action == KeyEvent.ACTION_DOWN) {
                    hasHandleSoftLeftKey = true;
                    if (event.getRepeatCount() == 0) {
                        isShortPress = true;
                    } else if (event.getRepeatCount() == 10) {
                        isShortPress = false;
                        groupViewManager.showMenu();
                    }
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (action == KeyEvent.ACTION_UP) {
                    // Leaving the list from its last item needs the selection to have rested there
                    // for over 300 ms. If the last item was selected at t=1000 and the key is
                    // released at t=1200, focus stays. A release after t=1300 moves focus out.
                    // This stops the release of the press that just reached the last item from
                    // also leaving the list.
                    if (groupViewManager.getListView().hasFocus() && (System.currentTimeMillis() - groupViewManager.getLastSelectItemTime()) > 300) {
                        int position = groupViewManager.getListView().getSelectedItemPosition();
                        if (position == groupViewManager.getListView().getCount() - 1) {
                            mainViewManager.requestTabFocus();
                        }
                    } else if (sortMessageViewManager.getListView().hasFocus() && (System.currentTimeMillis() - sortMessageViewManager.getLastSelectItemTime()) > 300) {
                        int position = sortMessageViewManager.getListView().getSelectedItemPosition();
                        if (position == sortMessageViewManager.getListView().getCount() - 1) {
                            mainViewManager.requestTabFocus();
                        }
                    } else if (detailMessageViewManager.getListView().hasFocus() && (System.currentTimeMillis() - detailMessageViewManager.getLastSelectItemTime()) > 300) {
                        int position = detailMessageViewManager.getListView().getSelectedItemPosition();
                        if (position == detailMessageViewManager.getListView().getCount() - 1) {
                            detailMessageViewManager.requestBottomFocus();
                        }
                    } else if (patrol2Manager.getListView().hasFocus() && (System.currentTimeMillis() - patrol2Manager.getLastSelectItemTime()) > 300) {
                        int position = patrol2Manager.getListView().getSelectedItemPosition();
                        int count = patrol2Manager.getListView().getCount();
                        Log.i("MainView", "position:" + position);
                        Log.i("MainView", "count:" + count);
                        if (position == count - 1) {
                            patrol2Manager.requestBottomFocus();
                        }
                    }
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // The group list is refreshed once, on the first up/down key seen. Nothing shown here
            // resets the flag.
            if (!hasUpDownKey) {
                hasUpDownKey = true;
                groupViewManager.notifyDataSetChanged();
            }
        }
        // A short press raises the volume on release. Holding to repeat 10 sends SOS data instead
        // and leaves the volume unchanged. Volume-up is always consumed here.
        if (Config.VersionType == 261) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

                if (action == KeyEvent.ACTION_UP) {
                    if (isShortPress) {
                        isShortPress = false;
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.adjustStreamVolume(
                                Config.getDefaultStreamType(),
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    }
                } else if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        isShortPress = true;
                    } else if (event.getRepeatCount() == 10) {
                        isShortPress = false;
                        if (service != null) {
                            service.sendSOSData();
                        }
                    }
                }
                return true;
            }
        }
        // Right and left change the volume on every down, repeats included, instead of moving
        // focus.
        if (Build.MODEL.equals("T8_K51")) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(
                            Config.getDefaultStreamType(),
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(
                            Config.getDefaultStreamType(),
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;
                }
            }
        }
        if (Build.BOARD.equals("DJ059")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (action == KeyEvent.ACTION_DOWN) {
                    // Up/down downs are swallowed unless the receiver reports a short press;
                    // releases pass on.
                    if (!MyDynamicBroadcastReceiver.isShortPress()) {
                        return true;
                    }
                }
            }
        }
        // Releasing up/down on the group view gives a spoken prompt when the shown list is empty
        // or the service is offline. The key itself is not consumed.
        if (Config.VersionType == 148) {
            if (ContentView == groupViewManager.getView()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (action == KeyEvent.ACTION_UP) {
                        if (service.isOnLine()) {
                            if (PocService.ShowType == 1) {
                                if (PocService.FilterGroupList.size() == 0) {
                                    service.voice(service.getString(R.string.noGroup), true);
                                }
                            } else {
                                if (PocService.UserList.size() == 0) {
                                    service.voice(service.getString(R.string.noOnlineUser), true);
                                }
                            }
                        } else {
                            service.voice(service.getString(R.string.nowIsNotLogged), true);
                        }
                    }
                }
            }
        }
        // Back on the simple login view returns to the group view instead of the default back
        // action.
        if (Config.VersionType == 250) {
            if (action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (ContentView == simpleLoginViewManager.getView()) {
                        setContentView(groupViewManager.getView());
                        return true;
                    }
                }
            }
        }
        if (Config.VersionType == 172) {
            if (action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_F1) {
                    service.changeShowType(1);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F2) {
                    service.changeShowType(2);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F3) {
                    service.changeShowType(3);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F4) {
                    setCurrentItem(MainViewManager.Page_Setting);
                    return true;
                }
            }
        }
        if (Config.VersionType == 214) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    && action == KeyEvent.ACTION_DOWN) {
                // keyCode - 2 turns DPAD_LEFT (21) into DPAD_UP (19) and DPAD_RIGHT (22) into
                // DPAD_DOWN (20). Only the down is consumed; the left/right release continues
                // below.
                AndroidUtil.sendKeyDownUpSync(keyCode - 2);
                return true;
            }
            if (mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // The key is consumed only when setSeekBarProgress reports that it applied the
                    // step. Otherwise it falls through.
                    if (setSeekBarProgress(-1)) {
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (setSeekBarProgress(1)) {
                        return true;
                    }
                }
            }
        }
        // On this board every key stops here, so nothing below ever runs. Releasing center clears
        // select mode.
        if (Build.BOARD.equals("DJ051")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (action == KeyEvent.ACTION_UP) {
                    if (service != null) {
                        service.clearSelectMode(-1, true);
                    }
                }
            }
            return true;
        }
        // Releasing center on an EditText outside touch mode starts another app's activity with
        // request code 1010. If that throws, the exception is dropped and the key continues below.
        if (Build.BOARD.equals("DJ016")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (action == KeyEvent.ACTION_UP) {
                    View view = getCurrentFocus();
                    if (view != null && view instanceof EditText) {
                        EditText editText = (EditText) view;
                        if (!editText.isInTouchMode()) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.setComponent(new ComponentName("cc.unipro.nasim", "cc.unipro.nasim.Main"));
                                startActivityForResult(intent, 1010);
                                return true;
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        }
        // In this branch, F7, menu, call and star are always consumed. Right is consumed only on
        // release.
        if (Config.VersionType == 178) {
            if (keyCode == KeyEvent.KEYCODE_F7) {
                if (action == KeyEvent.ACTION_UP) {
                    if (isShortPress) {
                        isShortPress = false;
                        if (service != null) {
                            service.playPreviousVoice();
                        }
                    }
                } else {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (event.getRepeatCount() == 0) {
                            isShortPress = true;
                        }
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (action == KeyEvent.ACTION_UP) {
                    if (isShortPress) {
                        isShortPress = false;
                        if (service != null) {
                            service.changeShowType(2);
                        }
                    }
                } else {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (event.getRepeatCount() == 0) {
                            isShortPress = true;
                        } else if (event.getRepeatCount() == 10) {
                            isShortPress = false;
                            if (service != null) {
                                service.changeShowType(3);
                            }
                        }
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_CALL) {
                if (action == KeyEvent.ACTION_UP) {
                    // The message page opens only while currentStatus is 2.
                    if (currentStatus == 2) {
                        setCurrentItem(MainViewManager.Page_Message);
                        sortMessageViewManager.listViewRequestFocus();
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (action == KeyEvent.ACTION_UP) {
                    setCurrentItem(MainViewManager.Page_Setting);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_STAR) {
                if (action == KeyEvent.ACTION_UP) {
                    if (currentStatus == 2) {
                        setCurrentItem(MainViewManager.Page_Message);
                        sortMessageViewManager.listViewRequestFocus();
                    }
                }
                return true;
            }
        }

        // Selection wraps around by hand on the main view outside the settings page. Only the
        // first down of a press moves; repeats are consumed without moving. With 5 items, up from
        // 0 selects 4 and down from 4 selects 0. With nothing selected (-1), up selects the last
        // item and down selects item 0.
        if (Config.VersionType == 158) {
            if (ContentView == mainViewManager.getView()) {
                if (mainViewManager.getCurrentItem() != MainViewManager.Page_Setting) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (action == KeyEvent.ACTION_DOWN) {
                            if (event.getRepeatCount() > 0) {
                                return true;
                            }
                            int position = groupViewManager.getListView().getSelectedItemPosition();
                            position--;
                            if (position < 0) {
                                position = groupViewManager.getListView().getCount() - 1;
                            }
                            groupViewManager.getListView().requestFocusFromTouch();
                            AndroidUtil.setSelection(groupViewManager.getListView(), position);
                            Log.i("VERSION_yl_blackwhite", "setSelection:" + position);
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (action == KeyEvent.ACTION_DOWN) {
                            if (event.getRepeatCount() > 0) {
                                return true;
                            }
                            int position = groupViewManager.getListView().getSelectedItemPosition();
                            position++;
                            if (position < groupViewManager.getListView().getCount()) {

                            } else {
                                position = 0;
                            }
                            groupViewManager.getListView().requestFocusFromTouch();
                            AndroidUtil.setSelection(groupViewManager.getListView(), position);
                            Log.i("VERSION_yl_blackwhite", "setSelection:" + position);
                            return true;
                        }
                    }
                }
            }
        }
        if (Build.MODEL.equals("DSJ-5S")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
        }
        // The device handler sees only keys that no version or board branch above has taken.
        if (deviceHandler != null) {
            if (deviceHandler.handleKey(event)) {
                return true;
            }
        }
        if (Config.VersionType == 146) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
        }
        // volume keys step a focused SeekBar
        if (currentFocus != null && action == KeyEvent.ACTION_DOWN) {
            if (currentFocus != null && currentFocus instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) currentFocus;
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // SeekBar clamps the progress to [0, max], so stepping past either end changes
                    // nothing, but the key is still consumed.
                    seekBar.setProgress(seekBar.getProgress() - 1);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    return true;
                }
            }
        }
        Log.i("dispatchKeyEvent", "end");
        return super.dispatchKeyEvent(event);
    }
    /**
     * Handles back, up and down on an enabled focused EditText. Returns true when the key was
     * consumed and false otherwise.
     */
    private boolean handleKeyOnEditText(int keyCode, int action, int repeatCount) {
        // Per-press state is cleared on the first down of each press, so a consumed press cannot
        // affect the next one.
        if (action == KeyEvent.ACTION_DOWN && repeatCount == 0) {
            hasDeleteEditTextContent = false;
            needInterceptUniproBackKey = false;
            needMoveFocus = false;
        }
        final View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus instanceof EditText) {
            EditText editText = (EditText) currentFocus;
            if (editText.isEnabled()) {
                String text = editText.getText().toString();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        // Each down, including repeats, removes one character and puts the caret
                        // at the end. For "abc" with the caret anywhere, one press leaves "ab"
                        // with the caret at 2.
                        if (text.length() > 0) {
                            Log.d("MainView", "Focus EditText:" + text);
                            text = text.substring(0, text.length() - 1);
                            editText.setText(text);
                            editText.setSelection(text.length());

                            hasDeleteEditTextContent = true;
                            needInterceptUniproBackKey = true;
                            return true;
                        }
                    } else {
                        // The release is consumed while text remains. It is also consumed when
                        // this press deleted the last character, so back does not also run its
                        // default action.
                        if (text.length() > 0) {
                            return true;
                        }
                        if (hasDeleteEditTextContent) {
                            return true;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        int position = editText.getSelectionStart();
                        // At the start of the text, up is consumed on down and focus moves only on
                        // release. The move also requires the caret to still be at 0. If no view
                        // has the next-focus id, the key is still consumed.
                        if (position == 0) {
                            needMoveFocus = true;
                            return true;
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        if (needMoveFocus) {
                            int position = editText.getSelectionStart();
                            if (position == 0) {
                                View view = findViewById(editText.getNextFocusUpId());
                                if (view != null) {
                                    view.requestFocus();
                                }
                                return true;
                            }
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        int position = editText.getSelectionStart();
                        // Same rule as for up, using the caret at the end of the text and the
                        // next-focus-down view.
                        if (position == text.length()) {
                            needMoveFocus = true;
                            return true;
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        if (needMoveFocus) {
                            int position = editText.getSelectionStart();
                            if (position == text.length()) {
                                View view = findViewById(editText.getNextFocusDownId());
                                if (view != null) {
                                    view.requestFocus();
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * When the main view is showing, this switches its page. Otherwise only the settings page can
     * be reached, by replacing the content view; other positions are ignored.
     */
    public void setCurrentItem(int position) {
        if (ContentView == mainViewManager.getView()) {
            mainViewManager.setCurrentItem(position);
        } else {
            if (position == MainViewManager.Page_Setting) {
                setContentView(settingViewManager.getView());
            }
        }
    }

    /**
     * When IsHome holds, the task is not moved back. Version 418 broadcasts a lock action instead.
     * Other versions move focus out of the focused list: right from the group list, left from the
     * message list. Exceptions from moveTaskToBack are logged and ignored.
     */
    public void moveTaskToBack() {
        if (AndroidUtil.IsHome(this)) {
            if (Config.VersionType == 418) {
                AndroidUtil.sendBroadcast(this, "com.ctyon.lock");
                Log.e("MainView", "moveTaskToBack:lock");
            } else {
                View view = null;
                if (groupViewManager.getListView().hasFocus()) {
                    view = groupViewManager.getListView().focusSearch(View.FOCUS_RIGHT);
                } else if (sortMessageViewManager.getListView().hasFocus()) {
                    view = sortMessageViewManager.getListView().focusSearch(View.FOCUS_LEFT);
                }
                if (view != null) {
                    Log.e("MainView", "moveTaskToBack:requestFocus");
                    // requestFocus fails on a view that is not focusable, so focusability is set
                    // first.
                    view.setFocusable(true);
                    view.requestFocus();
                }
            }
        } else {
            if (Config.VersionType == 319) {
                AndroidUtil.backHome(getApplication());
            } else {
                try {
                    Log.e("MainView", "moveTaskToBack");
                    moveTaskToBack(true);
                } catch (Exception ex) {
                    Log.e("moveTaskToBack", ex.getMessage());
                }
            }
        }
    }

}
