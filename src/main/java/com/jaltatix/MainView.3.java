package com.jaltatix;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.manager.CallPhoneManager;
import com.jaltatix.manager.FireControlManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.LoginViewManager;
import com.jaltatix.manager.LogoLoginViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.ShowInfoManager;
import com.jaltatix.manager.SimpleLoginViewManager;
import com.jaltatix.manager.SimplePTTViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.manager.WatchPositionViewManager;
import com.jaltatix.manager.ZfyViewManager;
import com.jaltatix.specialview.SpecialViewManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

/**
 * Activity that swaps its content view as the login state changes. currentStatus is -1 until the
 * first view is built, and Config decides which manager builds each screen.
 */
public class MainView extends FragmentActivity {

    // 0: login view, 1: logging in, 2: online, 3: logging out
    private int currentStatus = -1;

    public PocService service;
    public boolean isExiting = false;

    private SimpleLoginViewManager simpleLoginViewManager;
    private LogoLoginViewManager logoLoginViewManager;
    private LoginViewManager loginViewManager;
    private MainViewManager mainViewManager;
    private GroupViewManager groupViewManager;
    private SettingViewManager settingViewManager;
    private SortMessageViewManager sortMessageViewManager;
    private ShowInfoManager showInfoManager;
    private VideoSessionManager videoSessionManager;
    private MapViewManager mapViewManager;
    private SimplePTTViewManager simplePTTViewManager;
    private WatchPositionViewManager watchPositionViewManager;
    private FireControlManager fireControlManager;
    private ZfyViewManager zfyViewManager;
    private SpecialViewManager specialViewManager;

    private Handler handler = new Handler();

    private boolean hasInit = false;
    private int lastCode = -1;

    public View ContentView;


    // A构造登录界面
    public void ConstructLoginView(int code) {
        Log.i("poc", "ConstructLoginView:" + code);
        lastCode = code;
        // Codes outside getPocStrings() clear the login text instead of indexing, including
        // negative ones such as the initial -1. In-range codes pick their entry, so code 2 shows
        // getPocStrings()[2].
        if (code < 0 || code >= service.getPocStrings().length) {
            setLoginInfo(null);
        } else {
            setLoginInfo(service.getPocStrings()[code]);
        }
        // Status 0 is set first because the logining, logouting and main builders return early
        // only when already in their own state. After this call, each of them runs again.
        currentStatus = 0;

        if (isExiting) {
            exit();
        }

        if (Config.isSimpleViewVersion()) {
            simpleLoginViewManager.ConstructLoginView();
        } else if (Config.IsLogoLoginViewVersion()) {
            logoLoginViewManager.ConstructLoginView();
        } else {

            service.showSpeakerView(null);

            if (getCurrentFocus() == null) {
                loginViewManager.requestFocus();
            }

            // The service still reports status 2 here, which the key above lists as online. The
            // error view is shown over the online layout, and the Zfy variant rebuilds only when
            // its offline view is current.
            if (PocService.Status_Current == 2) {
                showErrorView();
                if (Config.IsZfyVersion()) {
                    if (currentIsOfflineView()) {
                        zfyViewManager.ConstructLoginView();
                    }
                } else {
                    if (Config.IsSimplePTTViewVersion()) {
                        simplePTTViewManager.ConstructMainView();
                    } else if (Config.VersionType == 437) {
                        watchPositionViewManager.ConstructMainView();
                    } else if (Config.VersionType == 439) {
                        fireControlManager.ConstructMainView();
                    } else {
                        setContentView(mainViewManager.getView());
                    }
                }
            } else {
                // Offline path. The main view stays up only when auto-login is on, both saved
                // credentials are non-empty and the service asks for it. Otherwise the login view
                // is shown, except that VersionType 439 always uses its own main view.
                service.setPreOfflineOrOnlineStatus(1);
                String currentAccount = AndroidUtil.loadSharedPreferences(this, "Account", null);
                String currentPassword = AndroidUtil.loadSharedPreferences(this, "Password", null);
                // When AutoLogin was never saved, it falls back to Constant.getAutoLogin.
                Boolean autoLogin = AndroidUtil.loadSharedPreferences(this, "AutoLogin", Constant.getAutoLogin(this));
                Log.e("ConstructLoginView", "autoLogin:" + autoLogin);
                Log.e("ConstructLoginView", "isNeedShowMainView:" + service.needShowMainViewWhenOffline());
                if (autoLogin && !TextUtils.isEmpty(currentAccount) && !TextUtils.isEmpty(currentPassword) && service.needShowMainViewWhenOffline()) {
                    if (Config.IsZfyVersion()) {
                        zfyViewManager.ConstructLoginView();
                    } else {
                        if (Config.IsSimplePTTViewVersion()) {
                            simplePTTViewManager.ConstructMainView();
                        } else if (Config.VersionType == 437) {
                            watchPositionViewManager.ConstructMainView();
                        } else if (Config.VersionType == 439) {
                            fireControlManager.ConstructMainView();
                        } else {
                            setContentView(mainViewManager.getView());
                        }
                    }
                } else {
                    if (Config.VersionType == 439) {
                        fireControlManager.ConstructMainView();
                    } else {
                        setContentView(loginViewManager.getView());
                    }
                }
            }
        }
        // These steps run for every layout variant, simple and logo login included. They take down
        // online-only UI: popups, the float SOS, speaker-group and hang-up views, and setting
        // items.
        groupViewManager.setNeedVoiceBuddyList(false);

        dismissPopupWindow();

        UpdatePrivilege();

        groupViewManager.updateVideoImageViewVisibility();

        settingViewManager.onOffline();
        service.getFloatWindowManager().removeSOSView();
        service.getFloatWindowManager().removeEnterSpeakerGroupView();
        service.getFloatWindowManager().removeHangUpGroupView();
        service.removeJTKDAlamrView();
        settingViewManager.updateSettingItems();
        service.getGetAccountByIMEIManager().checkCannotEditAccount();

        if (specialViewManager != null) {
            specialViewManager.updateName();
        }
    }

    public void dismissPopupWindow() {
        if (groupViewManager != null) {
            groupViewManager.dismissPopupWindow();
        }
        if (showInfoManager != null) {
            showInfoManager.dismissPopupWindow();
        }
    }

    // A设置登录信息
    public void setLoginInfo(String info) {
        // The special view and both login managers receive every value, null included. The name
        // text, its danger colour and the simple login view change only for non-empty text, so
        // they keep their last text when the value is cleared.
        updateSpecialViewContent(info);
        loginViewManager.setLoginInfo(info);
        logoLoginViewManager.setLoginInfo(info);
        if (!TextUtils.isEmpty(info)) {
            settingViewManager.setNameTextView(info);
            settingViewManager.setNameTextViewTextColor(getResources().getColor(R.color.danger));
            simpleLoginViewManager.setLoginInfo(info);
        }
    }

    // A构造登录提示界面
    public void ConstructLoginingView() {
        Log.i("poc", "ConstructLoginingView");
        // A second call while already logging in does nothing, so the logining text is not shown
        // again.
        if (currentStatus == 1) {
            return;
        }
        currentStatus = 1;

        if (Config.isSimpleViewVersion()) {
            simpleLoginViewManager.ConstructLoginingView();
        } else if (Config.IsLogoLoginViewVersion()) {
            logoLoginViewManager.ConstructLoginingView();
        } else {
            if (Config.IsZfyVersion()) {
                zfyViewManager.ConstructLoginingView();
            } else {
                if (Config.IsSimplePTTViewVersion()) {
                    simplePTTViewManager.ConstructMainView();
                } else if (Config.VersionType == 437) {
                    watchPositionViewManager.ConstructMainView();
                } else if (Config.VersionType == 439) {
                    fireControlManager.ConstructMainView();
                } else {
                    setContentView(mainViewManager.getView());
                }
            }
            service.showSpeakerView(getString(R.string.logining));
        }
    }

    public void ConstructLogoutingView() {
        Log.i("poc", "ConstructLogoutingView");
        // A repeated logout request while logging out is ignored.
        if (currentStatus == 3) {
            return;
        }
        currentStatus = 3;

        // Only a service in state 2 gets LogOut, and the shown text depends on isExiting. Without
        // that state, an exit waits 2000 ms after the spoken message before exit(); otherwise the
        // pending login is cancelled.
        if (service.GetCurrentState() == 2) {
            service.LogOut();
            if (isExiting) {
                if (Config.isSimpleViewVersion()) {
                    setLoginInfo(getString(R.string.exiting));
                } else if (Config.IsLogoLoginViewVersion()) {
                    setLoginInfo(getString(R.string.exiting));
                } else {
                    service.showSpeakerView(getString(R.string.exiting));
                }
            } else {
                if (Config.isSimpleViewVersion()) {
                    setLoginInfo(getString(R.string.logouting));
                } else if (Config.IsLogoLoginViewVersion()) {
                    setLoginInfo(getString(R.string.logouting));
                } else {
                    service.showSpeakerView(getString(R.string.logouting));
                }
            }

        } else {
            if (isExiting) {
                voiceBroadcast(getString(R.string.exiting), true);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exit();
                    }
                }, 2000);
            } else {
                CancelLogin();
            }
        }
        // Runs on every path past the guard, whichever branch was taken.
        zfyViewManager.notifyDataSetChanged();
    }

    // A构造用户列表界面
    public void ConstructMainView() {
        Log.i("poc", "ConstructUserListView");
        // This is posted before the status guard, so it is scheduled on every call, even when
        // already online. It resumes the map after 1000 ms, and only if the map is showing then.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isShowingMap()) {
                    mapViewManager.resumeMap();
                }
            }
        }, 1000);

        // The rest runs once per change to online. Only the login, logining or logouting builders
        // move currentStatus away from 2.
        if (currentStatus == 2) {
            return;
        }
        currentStatus = 2;

        // Clears the login and progress text on both login managers, so it is not left over on the
        // next offline screen.
        loginViewManager.setLoginInfo(null);
        logoLoginViewManager.setLoginInfo(null);

        if (Config.isSimpleViewVersion()) {
            simpleLoginViewManager.ConstructMainView();
        } else {
            if (Config.IsZfyVersion()) {
                zfyViewManager.ConstructMainView();
            } else {
                if (Config.IsSimplePTTViewVersion()) {
                    simplePTTViewManager.ConstructMainView();
                } else if (Config.VersionType == 437) {
                    watchPositionViewManager.ConstructMainView();
                } else if (Config.VersionType == 439) {
                    fireControlManager.ConstructMainView();
                } else {
                    setContentView(mainViewManager.getView());
                }
            }

            service.showSpeakerView(null);

            // The unread count is stored per account under "message_" plus the service id, for
            // example "message_1005". Any count above 0 shows the badge on both the main and Zfy
            // views.
            if (AndroidUtil.loadSharedPreferences(this, "message_" + service.GetId(), 0) > 0) {
                mainViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
                zfyViewManager.setMessageNumberImageViewVisibility(View.VISIBLE);
            }

            hideErrorView();

            onBlueToothStateChange();

            if (Config.needLockAccount()) {
                lockAccount();
            }
        }

        settingViewManager.onOnline();

        // Selections from the previous session are dropped, so they cannot reach force-exit,
        // invite or pull actions.
        service.getCheckedUserIds().clear();
        onChangeUserListShow(PocService.ShowType, false);
        UpdateGroup();

        AndroidUtil.requestFocusAfterLayout(groupViewManager.getListView());

        // The flag is cleared on the first online view for VersionType 142, so later calls see
        // false.
        if (Config.VersionType == 142 && PocService.IsFirstShowMain2View) {
            PocService.IsFirstShowMain2View = false;
        }

        // Deferred to a later handler message, after the content view set above, so the page list
        // and PTT button are set up against that view.
        handler.post(new Runnable() {

            @Override
            public void run() {
                mainViewManager.setPageViewList();
                mainViewManager.showOrDismissPTTButton();
            }
        });

        // Privileges are refreshed 1000 ms after going online, not at once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UpdatePrivilege();
            }
        }, 1000);

        hideSoftInputFromWindow();

        service.getFloatWindowManager().showSOSView();
        service.getFloatWindowManager().showEnterSpeakerGroupView();
        service.getFloatWindowManager().showHangUpGroupViewView();
        if (Config.VersionType == 262) {
            service.showJTKDAlamrView();
        }
        groupViewManager.updateVideoImageViewVisibility();

        AndroidUtil.logMemorySize(this);

        if (specialViewManager != null) {
            specialViewManager.updateName();
        }
        Log.i("MainView", "ConstructMainView:this:" + this + ",VideoSessionManager:" + videoSessionManager);
    }

    public void forceExit(View v) {
        buttonTone();
        // A tagged row adds its user id to the checked set without duplicating it. The service
        // action then covers multi-selected users plus the one tapped. The tag must be a Long.
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
        }
        service.forceExitUser();
        groupViewManager.dismissPopupWindow();
    }

    /**
     * Acts only while ShowType is 1 and privilege 64 is held, and toggles monitoring of the tagged
     * group. The tag is read without a null check, so the view must carry a Long group id.
     */
    public void monitorGroup(View v) {
        buttonTone();
        if (PocService.ShowType == 1) {
            if (service.hasPrivilege(64)) {
                long groupId = (Long) v.getTag();
                if (service.hasMonitorGroup(groupId)) {
                    service.RemoveMonitorGroup(groupId);
                } else {
                    service.AddMonitorGroup(groupId);
                }
            } else {
                AndroidUtil.showToast(this, getString(R.string.noPrivilege));
            }
        }
        groupViewManager.dismissPopupWindow();
    }

    public void inviteTmpGroup(View v) {
        buttonTone();
        // Same tagging rule as forceExit.
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
        }
        service.inviteTmpGroup();
        groupViewManager.dismissPopupWindow();
    }

    public void pullUsersToGroup(View v) {
        buttonTone();
        // Same tagging rule as forceExit.
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
        }
        service.pullUsersToGroup();
        groupViewManager.dismissPopupWindow();
    }

    public void froceUserOutGroup(View v) {
        buttonTone();
        // Same tagging rule as forceExit.
        if (v.getTag() != null) {
            long userId = (Long) v.getTag();
            if (!service.getCheckedUserIds().contains(userId)) {
                service.getCheckedUserIds().add(userId);
            }
        }
        service.disJoinUser();
        groupViewManager.dismissPopupWindow();
    }

    public void showInfo(String info) {
        showInfoManager.showInfo(info);
    }

    void showTalker(long speakerId, String talker) {
        // A null talker means idle and shows the standby image. Otherwise, the own id shows the
        // PTT image and any other id shows the receive image.
        if (talker == null) {
            mainViewManager.setSpeakButtonBackgroundResource(AndroidUtil.getDrawableResourceId("iptalkie_standby"));
            service.showSpeakerView(talker);
        } else {
            if (speakerId == service.GetId()) {
                mainViewManager.setSpeakButtonBackgroundResource(AndroidUtil.getDrawableResourceId("iptalkie_ptt"));
            } else {
                mainViewManager.setSpeakButtonBackgroundResource(AndroidUtil.getDrawableResourceId("iptalkie_receivecall"));
            }
            // For VersionType 73, the speaker view keeps its text while someone talks.
            if (Config.VersionType != 73) {
                service.showSpeakerView(talker);
            }
            if (AndroidUtil.loadSharedPreferences(this, "FocusOnSpeaker", false)) {
                mapViewManager.setNeedFocusOnSpeaker(true);
            }
        }
        if (Config.isSimpleViewVersion()) {
            simpleLoginViewManager.setTalker(talker);
        }

        mapViewManager.updateSpeakerAndSOSMarker();

    }

    private int keyDownRepeatCount;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDown", "hasInit:" + hasInit);
        // Returning false before init leaves every key to the system.
        if (!hasInit) {
            return false;
        }

        keyDownRepeatCount = event.getRepeatCount();
        Log.i("onKeyDown", "keyCode: " + keyCode + " keyDownRepeatCount:" + keyDownRepeatCount);
        Log.i("MODEL", Build.MODEL);

        // For VersionType 7, key 229 sends SOS only on the first down event, and held repeats
        // return false. The first event still falls through to the checks below.
        if (Config.VersionType == 7 && keyCode == 229) {
            if (event.getRepeatCount() > 0)
                return false;
            service.sendSOSData();
        }

        // On this model, F1 to F3 are always consumed, even when offline. Their meaning depends on
        // VersionType.
        if (Build.MODEL.equals("PNC 370")) {
            if (Config.VersionType != 50 && Config.VersionType != 224) {
                if (keyCode == KeyEvent.KEYCODE_F1) {
                    if (currentStatus == 2) {
                        if (mainViewManager.contains(mapViewManager.getView())) {
                            mainViewManager.setCurrentItem(MainViewManager.Page_Map);
                        } else {
                            AndroidUtil.showToast(this, getString(R.string.noPrivilege));
                        }
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F2) {
                    setCurrentItem(MainViewManager.Page_Setting);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F3) {
                    if (currentStatus == 2) {
                        mainViewManager.setCurrentItem(MainViewManager.Page_Message);
                    }
                    return true;
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_F1) {
                    if (currentStatus == 2) {
                        if (mainViewManager.getCurrentItem() == MainViewManager.Page_Group
                                && PocService.ShowType == 1) {
                            service.enterPreviousGroup();
                        } else {
                            service.changeShowType(1);
                        }
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F2) {
                    if (currentStatus == 2) {
                        service.enterNextGroup();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F3) {
                    if (currentStatus == 2) {
                        mainViewManager.setCurrentItem(MainViewManager.Page_Message);
                    }
                    return true;
                }
            }
        }
        if (Build.BOARD.equals("DJ016") && keyCode == KeyEvent.KEYCODE_F2) {
            if (mainViewManager.getCurrentItem() == MainViewManager.Page_Group) {
                service.inviteTmpGroup();
                return true;
            }
        }

        if (Build.MODEL.equals("SC2")) {
            if (keyCode == KeyEvent.KEYCODE_F6) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                    View view = getCurrentFocus();
                    if (view != null && view instanceof SeekBar) {
                        SeekBar seekBar = (SeekBar) view;
                        seekBar.setProgress(seekBar.getProgress() - 1);
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_F7) {
                if (Build.MODEL.equals("SC2")) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                        View view = getCurrentFocus();
                        if (view != null && view instanceof SeekBar) {
                            SeekBar seekBar = (SeekBar) view;
                            seekBar.setProgress(seekBar.getProgress() + 1);
                            return true;
                        }
                    }
                }
            }
        }

        // On ST devices, Pound starts PTT here, before the custom bindings and the Pound handling
        // below.
        if (Constant.isSTDevice() && keyCode == KeyEvent.KEYCODE_POUND) {
            OnStartPtt();
            return true;
        }

        // Unset bindings default to -1, which no key code equals, so they never match. Custom
        // bindings are checked before the built-in keys, so a custom PTT on DPAD_LEFT replaces the
        // SeekBar step.
        int customPTTKeyCode = AndroidUtil.loadSharedPreferences(this, "CustomPTTKeyCode", -1);
        int customSOSKeyCode = AndroidUtil.loadSharedPreferences(this, "CustomSOSKeyCode", -1);
        int customLastVoiceKeyCode = AndroidUtil.loadSharedPreferences(this, "CustomLastVoiceKeyCode", -1);

        if (keyCode == customPTTKeyCode) {
            OnStartPtt();
            return true;
        } else if (keyCode == customSOSKeyCode) {
            // SOS is posted once per press, and held repeats are consumed.
            if (event.getRepeatCount() > 0)
                return true;
            if (service != null) {
                service.getSOSManager().post();
            }
            return true;
        } else if (keyCode == customLastVoiceKeyCode) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_F7 || keyCode == 228
                || keyCode == 230 || keyCode == 260) {
            if (Config.handleOtherPTTKeyCode()) {
                OnStartPtt();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // On the setting page, left and right step a focused SeekBar by one. Otherwise they
            // fall through and return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                View view = getCurrentFocus();
                if (view != null && view instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) view;
                    seekBar.setProgress(seekBar.getProgress() - 1);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && mainViewManager.getCurrentItem() == MainViewManager.Page_Setting) {
                View view = getCurrentFocus();
                if (view != null && view instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) view;
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // && binds tighter than ||. Selection moves when the group view is the content, or on
            // a small screen when the main view shows the group page. The event is not consumed
            // either way.
            if (ContentView == groupViewManager.getView()
                    || isSmallScreen() && ContentView == mainViewManager.getView()
                    && mainViewManager.getCurrentItem() == MainViewManager.Page_Group) {
                groupViewManager.selectPrevious();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (ContentView == groupViewManager.getView()
                    || isSmallScreen() && ContentView == mainViewManager.getView()
                    && mainViewManager.getCurrentItem() == MainViewManager.Page_Group) {
                groupViewManager.selectNext();
            }
        } else if (keyCode == KeyEvent.KEYCODE_F4) {
            if (Config.VersionType == 237) {
                return false;
            }
            if (Config.VersionType == 48 || Config.VersionType == 135) {
                // For 48 and 135, holding F4 until the repeat count reaches 5 opens settings. The
                // key returns false either way.
                if (event.getRepeatCount() >= 5) {
                    setCurrentItem(MainViewManager.Page_Setting);
                }
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_F5) {
            if (Config.isYiLianVersion() || Config.VersionType == 48 || Config.VersionType == 135) {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_STAR) {
            if (event.getRepeatCount() > 0)
                return false;
            // On the home screen, Star opens system settings unless an EditText has focus, so
            // typed stars still reach text fields.
            if (AndroidUtil.IsHome(this)) {
                View focus = getCurrentFocus();
                if (focus == null || !(focus instanceof EditText)) {
                    toSystemSetting(null);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_0) {
            // These boards leave 0 to the system. Elsewhere, the first press opens the message
            // page when online and no EditText has focus.
            if (Build.BOARD.equals("DJ027") || Build.BOARD.equals("DJ029")) {
                return false;
            }
            if (event.getRepeatCount() > 0)
                return false;

            View focus = getCurrentFocus();
            if ((focus == null || !(focus instanceof EditText)) && currentStatus == 2) {
                setCurrentItem(MainViewManager.Page_Message);
                sortMessageViewManager.listViewRequestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_POUND) {
            if (event.getRepeatCount() > 0)
                return false;
            // For VersionType 214, Pound opens the call dialog. Elsewhere it opens settings unless
            // an EditText has focus.
            if (Config.VersionType == 214) {
                CallPhoneManager.getInstance(this).showCallPhoneDialog();
                return true;
            }

            View focus = getCurrentFocus();
            if (focus == null || !(focus instanceof EditText)) {
                openSettings(null);
            }
        } else if (keyCode == 348 || keyCode == KeyEvent.KEYCODE_HOME) {
            if (currentIsOfflineView()) {

            }
            return true;
        }
        Log.i("onKeyDown", "end");
        return false;
    }
}
