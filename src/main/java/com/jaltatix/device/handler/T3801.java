/*
 * Handles button broadcasts for one device model, mapping them to push-to-talk, SOS, network-mode
 * cycling and a menu tree announced by voice, and drives LEDs and audio routing through GPIO pins.
 * Menu state is held in two fields: currentShowMenu is the level being browsed, and
 * currentSelectedChildMenu is the highlighted child, or null when none is highlighted. Every
 * selection change goes through setCurrentSelectedChildMenu, so updateLed always sees it. Short
 * and long presses are told apart by a LongClickCallback posted one second after a button-down. A
 * ResetCallback, re-posted on each navigation, returns the menu to the top after 30 seconds
 * without input.
 */
package com.jaltatix.device.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.Menu;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.GpioControl;
import com.jaltatix.util.Log;
import com.jaltatix.util.UartDevice;
import com.jaltatix.util.WifiAdmin;
import com.jaltatix.util.WifiUtil;

import java.lang.reflect.Method;

/**
 * Holds all menu, network and GPIO state for the handler; every callback runs through the
 * service's Handler, and the class adds no locking of its own.
 */
public class T3801 extends DeviceHandler {
    private static final String TAG = T3801.class.getSimpleName();
    /**
     * Milliseconds a button must stay down before LongClickCallback fires; releasing earlier keeps
     * isShortPress true, so the short action runs on button-up.
     */
    private final static int Time_LongClick = 1000;

    private final static int Mode_PlayVoice = 0;
    private final static int Mode_SelectMenu = 1;

    /**
     * Starts at 0, which is Mode_PlayVoice, so up and down play voice messages. Confirming on the
     * top menu with nothing selected switches to Mode_SelectMenu, and reset switches back.
     */
    private int currentMode;

    private LongClickCallback longClickCallback;
    private ResetCallback resetCallback;

    private GpioControl mGpioControl;
    /**
     * switchNetWorkType cycles these three values in the order Auto, MobileData, WIFI, then back
     * to Auto.
     */
    private final static int NetWorkType_MobileData = 0;//移动数据
    private final static int NetWorkType_WIFI = 1;//wifi
    private final static int NetWorkType_Auto = 2;//自动切换
    private UartDevice uartDevice;

    private WifiAdmin mWifiAdmin;

    /**
     * Pin identifiers are passed unchanged to GpioControl.SetGPIOCmd. initGpioControl sets each
     * one's direction before any write.
     */
    private byte gnGpioRed = 100;
    private byte gnGpioGreen = 98;
    private byte gnGpioBlue = 99;
    private byte gnGpioVoice = -115;
    private byte gnGpioSpeak = -117;
    private byte gnGpioMic = -113;

    /**
     * The menu whose children up and down step through. It starts at Menu_Top and is changed only
     * by enterMenu, exitMenu and reset.
     */
    private Menu currentShowMenu;
    /**
     * Null means nothing is highlighted. The next up or down then picks index 0, and updateLed
     * falls back to the online/offline pattern. In the chooser menus this field is set to the
     * chooser menu itself once the service reports a positive id.
     */
    private Menu currentSelectedChildMenu;

    /**
     * Menus are compared by identity (==) in onReceive, confirmMenu and the navigation code, so
     * each node must remain the single instance created here.
     */
    private Menu Menu_Top = new Menu();
    private Menu Menu_ChooseGroup = new Menu();
    private Menu Menu_ChooseFriend = new Menu();
    private Menu Menu_ChooseUser = new Menu();
    private Menu Menu_NetworkMode = new Menu();
    private Menu Menu_NetworkMode_Automatic = new Menu();
    private Menu Menu_NetworkMode_ThirdGenerationOnly = new Menu();
    private Menu Menu_NetworkMode_SecondGenerationOnly = new Menu();
    private Menu Menu_Information = new Menu();
    private Menu Menu_Information_GroupName = new Menu();
    private Menu Menu_Information_UserName = new Menu();
    private Menu Menu_Information_PowerRemaining = new Menu();
    private Menu Menu_Information_NetWorkState = new Menu();
    private Menu Menu_Information_GPSStatus = new Menu();
    private Menu Menu_Information_SoftwareVersion = new Menu();
    private Menu Menu_Language = new Menu();
    private Menu Menu_Language_Chinese = new Menu();
    private Menu Menu_Language_English = new Menu();

    private Menu Menu_Reset = new Menu();

    /**
     * Holds -1 only until the constructor applies NetWorkType_Auto. After that it always holds the
     * type that was last applied.
     */
    private int currentNetWorkType = -1;

    private boolean isFactoryMode = false;

    /**
     * Order matters here. initMenu reads strings through the service set by super. initGpioControl
     * must configure pins before setNetWorkType or any LED call writes them.
     */
    public T3801(PocService service) {
        super(service);
        initMenu();
        initGpioControl();

        mWifiAdmin = new WifiAdmin(service);

        uartDevice = new UartDevice(service);
        // Opens the serial device at 9600 baud for the lifetime of this handler.
        uartDevice.openUartDevice(9600);

        startSystembgServer();
        // Auto mode switches data off, Wi-Fi on, then data on again. It records type 2, so the
        // first short emergency press moves to mobile data.
        setNetWorkType(NetWorkType_Auto);//切换为自动模式
        // The result is discarded; the call only logs the current preferred network mode.
        getPreferedNetworkType(service);
    }

    /**
     * Configures each pin once: the mic pin as an input, the other five as outputs without pull.
     * GPIO_WRITE0/1 calls elsewhere assume this has run.
     */
    private void initGpioControl() {
        mGpioControl = GpioControl.getInstance();
        // 设置智能终端系统控制灯的GPIO管脚commod和红灯
        mGpioControl.SetGPIOCmd(GpioControl.GPIO_OUTPUT_NOPULL, gnGpioRed);
        // 设置智能终端系统控制灯的GPIO管脚commod和绿灯
        mGpioControl.SetGPIOCmd(GpioControl.GPIO_OUTPUT_NOPULL, gnGpioGreen);
        // 设置智能终端系统控制灯的GPIO管脚commod和蓝灯
        mGpioControl.SetGPIOCmd(GpioControl.GPIO_OUTPUT_NOPULL, gnGpioBlue);
        // 设置智能终端系统控制灯的GPIO管脚commod和扬声器通道选择
        mGpioControl.SetGPIOCmd(GpioControl.GPIO_OUTPUT_NOPULL, gnGpioVoice);
        // 设置智能终端系统控制灯的GPIO管脚commod和麦克风通道选择
        mGpioControl.SetGPIOCmd(GpioControl.GPIO_INPUT_NOPULL, gnGpioMic);
        // 设置智能终端的PTT台的GPIO管脚的commod为扬声器
        mGpioControl.SetGPIOCmd(GpioControl.GPIO_OUTPUT_NOPULL, gnGpioSpeak);
    }

    /**
     * Builds a three-level tree. The top has six children, NetworkMode has three, Information has
     * six and Language has two. The order of the addChildMenu calls is the order that up and down
     * step through, so at the top, next from Language wraps to ChooseGroup.
     */
    private void initMenu() {
        currentShowMenu = Menu_Top;

        // This literal is read only by logMenu; no announcement ever voices the top menu's own
        // name.
        Menu_Top.setMenuName("主菜单");
        Menu_ChooseGroup.setMenuName(service.getString(R.string.ChooseGroup));
        Menu_ChooseFriend.setMenuName(service.getString(R.string.ChooseContact));
        Menu_ChooseUser.setMenuName(service.getString(R.string.ChooseUser));

        Menu_NetworkMode.setMenuName(service.getString(R.string.NetworkMode));
        Menu_NetworkMode_Automatic.setMenuName(service.getString(R.string.Auto));
        Menu_NetworkMode_ThirdGenerationOnly.setMenuName(AndroidUtil.get3GString());
        Menu_NetworkMode_SecondGenerationOnly.setMenuName(AndroidUtil.get2GString());

        Menu_Information.setMenuName(service.getString(R.string.Information));
        Menu_Information_GroupName.setMenuName(service.getString(R.string.GroupName));
        Menu_Information_UserName.setMenuName(service.getString(R.string.UserName));
        Menu_Information_PowerRemaining.setMenuName(service.getString(R.string.battery));
        Menu_Information_NetWorkState.setMenuName(service.getString(R.string.NetworkStatus));
        Menu_Information_SoftwareVersion.setMenuName(service.getString(R.string.version));
        Menu_Information_GPSStatus.setMenuName("GPS");

        Menu_Language.setMenuName(service.getString(R.string.language));
        Menu_Language_Chinese.setMenuName(service.getString(R.string.Chinese));
        Menu_Language_English.setMenuName(service.getString(R.string.English));

        Menu_Reset.setMenuName(service.getString(R.string.Reset));

        addChildMenu(Menu_Top, Menu_ChooseGroup);
        addChildMenu(Menu_Top, Menu_ChooseFriend);
        addChildMenu(Menu_Top, Menu_ChooseUser);
        addChildMenu(Menu_Top, Menu_NetworkMode);
        addChildMenu(Menu_Top, Menu_Information);
        addChildMenu(Menu_Top, Menu_Language);

        addChildMenu(Menu_NetworkMode, Menu_NetworkMode_Automatic);
        addChildMenu(Menu_NetworkMode, Menu_NetworkMode_ThirdGenerationOnly);
        addChildMenu(Menu_NetworkMode, Menu_NetworkMode_SecondGenerationOnly);

        addChildMenu(Menu_Information, Menu_Information_GroupName);
        addChildMenu(Menu_Information, Menu_Information_UserName);
        addChildMenu(Menu_Information, Menu_Information_PowerRemaining);
        addChildMenu(Menu_Information, Menu_Information_NetWorkState);
        addChildMenu(Menu_Information, Menu_Information_GPSStatus);
        addChildMenu(Menu_Information, Menu_Information_SoftwareVersion);


        addChildMenu(Menu_Language, Menu_Language_Chinese);
        addChildMenu(Menu_Language, Menu_Language_English);

        logMenu();
    }

    /**
     * Both links are needed. getNextMenu, getPreviousMenu and getMenuPosition search the parent's
     * list, and exitMenu climbs through getParentMenu.
     */
    private void addChildMenu(Menu parentMenu, Menu childMenu) {
        parentMenu.getChildMenuList().add(childMenu);
        childMenu.setParentMenu(parentMenu);
    }

    @Override
    public boolean onReceive(String receiver, Context context, Intent intent) {
        Log.i(TAG, "receiver:" + receiver);
        Log.i(TAG, "board:" + Build.BOARD);
        Log.i(TAG, "model:" + Build.MODEL);

        // While the test service started by enterFactoryMode is running, every event is claimed
        // here and nothing else acts on it.
        boolean isFactoryModeServiceRunning = AndroidUtil.isServiceRunning(context, "com.tesunho.pocservicetestservice.Pocservicetestservice");
        Log.i(TAG, "isFactoryModeServiceRunning:" + isFactoryModeServiceRunning);

        if (isFactoryModeServiceRunning) {
            return true;
        }

        if ("android.intent.action.PTT_BUTTON_DOWN".equals(receiver)) {
            // The speak pin goes high before the talk starts. On release, OnEndPtt runs before the
            // pin goes low, so the pin covers the whole talk.
            mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE1, gnGpioSpeak);
            service.OnStartPtt();
            return true;
        } else if ("android.intent.action.PTT_BUTTON_UP".equals(receiver)) {
            service.OnEndPtt();
            mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE0, gnGpioSpeak);
            return true;
        } else if ("android.intent.action.EMERGENCY_BUTTON_DOWN".equals(receiver)) {
            // isShortPress is inherited. It is set here and cleared by LongClickCallback after
            // 1000 ms, so a quick release cycles the network type and a held press sends SOS
            // instead.
            isShortPress = true;
            postDelayedLongClick(intent);
            return true;
        } else if ("android.intent.action.EMERGENCY_BUTTON_UP".equals(receiver)) {
            removeLongClickCallback();
            if (isShortPress) {
                switchNetWorkType();
            }
            return true;
        } else if ("android.intent.action.UP_BUTTON_DOWN".equals(receiver)) {
            // The UP button has no long-press action. Pressing it only re-arms the 30-second
            // reset; stepping happens on release.
            postResetCallback();
            return true;
        } else if ("android.intent.action.UP_BUTTON_UP".equals(receiver)) {
            // In the chooser menus, the service moves its own group, buddy or user cursor. A
            // positive id marks the chooser menu as selected so updateLed shows a selection; 0 or
            // less leaves the marker as it was.
            if (currentShowMenu == Menu_ChooseGroup) {
                long currentSelectedGroupId = service.selectPreviousGroup();
                if (currentSelectedGroupId > 0) {
                    setCurrentSelectedChildMenu(Menu_ChooseGroup);
                }
            } else if (currentShowMenu == Menu_ChooseFriend) {
                long userId = service.selectPreviousBuddy();
                if (userId > 0) {
                    setCurrentSelectedChildMenu(Menu_ChooseFriend);
                }
            } else if (currentShowMenu == Menu_ChooseUser) {
                long userId = service.selectPreviousUser();
                if (userId > 0) {
                    setCurrentSelectedChildMenu(Menu_ChooseUser);
                }
            } else {
                // Outside the chooser menus, currentMode decides: Mode_PlayVoice replays the
                // previous voice message, and Mode_SelectMenu moves the highlight backwards.
                if (currentMode == Mode_PlayVoice) {
                    service.playPreviousVoice();
                } else {
                    selectPreviousMenu();
                }
            }
            postResetCallback();
            return true;
        } else if ("android.intent.action.DOWN_BUTTON_DOWN".equals(receiver)) {
            // DOWN doubles as a back key: held for one second it runs exitMenu, and a short
            // release steps forward.
            isShortPress = true;
            postDelayedLongClick(intent);
            postResetCallback();
            return true;
        } else if ("android.intent.action.DOWN_BUTTON_UP".equals(receiver)) {
            removeLongClickCallback();
            if (isShortPress) {
                if (currentShowMenu == Menu_ChooseGroup) {
                    long currentSelectedGroupId = service.selectNextGroup();
                    if (currentSelectedGroupId > 0) {
                        setCurrentSelectedChildMenu(Menu_ChooseGroup);
                    }
                } else if (currentShowMenu == Menu_ChooseFriend) {
                    long userId = service.selectNextBuddy();
                    if (userId > 0) {
                        setCurrentSelectedChildMenu(Menu_ChooseFriend);
                    }
                } else if (currentShowMenu == Menu_ChooseUser) {
                    long userId = service.selectNextUser();
                    if (userId > 0) {
                        setCurrentSelectedChildMenu(Menu_ChooseUser);
                    }
                } else {
                    if (currentMode == Mode_PlayVoice) {
                        service.playNextVoice();
                    } else {
                        selectNextMenu();
                    }
                }
            }
            postResetCallback();
            return true;
        } else if ("android.intent.action.MENU_BUTTON_DOWN".equals(receiver)) {
            // A short MENU press confirms on release. A held press can enter factory mode within
            // LongClickCallback, and that path does not re-arm the reset timer.
            isShortPress = true;
            postDelayedLongClick(intent);
            return true;
        } else if ("android.intent.action.MENU_BUTTON_UP".equals(receiver)) {
            removeLongClickCallback();
            if (isShortPress) {
                confirmMenu();
                postResetCallback();
            }
            return true;
        } else {
            getPreferedNetworkType(service);
            return false;
        }
    }

    /**
     * Any pending reset is removed before re-posting, so at most one exists, and each call
     * restarts the full 30000 ms wait.
     */
    public void postResetCallback() {
        service.getHandler().removeCallbacks(resetCallback);
        if (resetCallback == null) {
            resetCallback = new ResetCallback();
        }
        service.getHandler().postDelayed(resetCallback, 1000 * 30);
    }

    /**
     * Runs reset on the service Handler after 30 s without navigation. It announces the exit even
     * when the menu is already at the top.
     */
    class ResetCallback implements Runnable {
        @Override
        public void run() {
            reset();
        }
    }

    /**
     * This is the only place the highlight changes, so the LED state always follows it. Passing
     * null clears the highlight.
     */
    private void setCurrentSelectedChildMenu(Menu menu) {
        currentSelectedChildMenu = menu;
        updateLed();
    }

    private void logMenu() {
        Log.i(TAG, currentShowMenu.getMenuName() + ":" + (currentSelectedChildMenu == null ? "NULL" : currentSelectedChildMenu.getMenuName()));
    }

    /**
     * With nothing highlighted, the first press selects index 0, the same as selectNextMenu, so
     * both directions start at the first child. Information items then voice their live value
     * instead of their name.
     */
    private void selectPreviousMenu() {
        if (currentSelectedChildMenu == null) {
            // This needs currentShowMenu to have at least one child. The chooser menus, which have
            // none, are handled in onReceive and never reach here.
            setCurrentSelectedChildMenu(currentShowMenu.getChildMenuList().get(0));

            if (currentSelectedChildMenu == Menu_Information_GroupName) {
                service.voiceGroup(true);
            } else {
                service.voice(currentShowMenu.getChildMenuList().get(0).getMenuName());
            }
        } else {
            Menu previousMenu = getPreviousMenu(currentSelectedChildMenu);
            setCurrentSelectedChildMenu(previousMenu);
            if (currentSelectedChildMenu == Menu_Information_GroupName) {
                service.voiceGroup(true);
            } else if (currentSelectedChildMenu == Menu_Information_UserName) {
                service.voiceName(true);
            } else if (currentSelectedChildMenu == Menu_Information_PowerRemaining) {
                service.voiceBatery(true);
            } else if (currentSelectedChildMenu == Menu_Information_GPSStatus) {
                service.voiceGpsState(true);
            } else if (currentSelectedChildMenu == Menu_Information_SoftwareVersion) {
                service.voiceVersion(true);
            } else if (currentSelectedChildMenu == Menu_Information_NetWorkState) {
                service.voiceNetworkState(true);
            } else {
                service.voice(previousMenu.getMenuName());
            }
        }

        logMenu();
    }

    /**
     * This mirrors selectPreviousMenu but moves forward. From a null highlight it also starts at
     * index 0 rather than advancing past it.
     */
    private void selectNextMenu() {
        if (currentSelectedChildMenu == null) {
            setCurrentSelectedChildMenu(currentShowMenu.getChildMenuList().get(0));
            if (currentSelectedChildMenu == Menu_Information_GroupName) {
                service.voiceGroup(true);
            } else {
                service.voice(currentShowMenu.getChildMenuList().get(0).getMenuName());
            }
        } else {
            Menu nextMenu = getNextMenu(currentSelectedChildMenu);
            setCurrentSelectedChildMenu(nextMenu);
            if (currentSelectedChildMenu == Menu_Information_GroupName) {
                service.voiceGroup(true);
            } else if (currentSelectedChildMenu == Menu_Information_UserName) {
                service.voiceName(true);
            } else if (currentSelectedChildMenu == Menu_Information_PowerRemaining) {
                service.voiceBatery(true);
            } else if (currentSelectedChildMenu == Menu_Information_GPSStatus) {
                service.voiceGpsState(true);
            } else if (currentSelectedChildMenu == Menu_Information_SoftwareVersion) {
                service.voiceVersion(true);
            } else if (currentSelectedChildMenu == Menu_Information_NetWorkState) {
                service.voiceNetworkState(true);
            } else {
                service.voice(nextMenu.getMenuName());
            }
        }

        logMenu();
    }

    /**
     * Steps back with wraparound. In Information, which has six children, index 0 (GroupName)
     * gives p = -1, which becomes 5, SoftwareVersion.
     */
    private Menu getPreviousMenu(Menu menu) {
        Menu parentMenu = menu.getParentMenu();

        int p = getMenuPosition(menu);
        p--;
        if (p < 0) {
            p = parentMenu.getChildMenuList().size() - 1;
        }
        return parentMenu.getChildMenuList().get(p);
    }

    /**
     * Steps forward with wraparound. In Information, index 5 gives p = 6, which reaches the size
     * of 6 and becomes 0, GroupName.
     */
    private Menu getNextMenu(Menu menu) {
        Menu parentMenu = menu.getParentMenu();

        int p = getMenuPosition(menu);
        p++;
        if (p >= parentMenu.getChildMenuList().size()) {
            p = 0;
        }
        return parentMenu.getChildMenuList().get(p);
    }

    /**
     * Does a linear identity search and returns 0 when the menu is not found, so a missing menu
     * behaves like the first child. The menu must have a parent set by addChildMenu.
     */
    private int getMenuPosition(Menu menu) {
        Menu parentMenu = menu.getParentMenu();
        int p = 0;
        for (int i = 0; i < parentMenu.getChildMenuList().size(); i++) {
            if (parentMenu.getChildMenuList().get(i) == menu) {
                p = i;
                break;
            }
        }
        return p;
    }

    /**
     * The order of these checks matters. Menu_Reset is tested first. Top-level handling comes
     * before the chooser menus, which act on the service's own selection whatever the highlight
     * is. Only then are the submenu items dispatched.
     */
    private void confirmMenu() {
        if (currentSelectedChildMenu == Menu_Reset) {
            reset();
        } else if (currentShowMenu == Menu_Top) {
            if (currentSelectedChildMenu == null) {
                service.voice(service.getString(R.string.PleaseSelectMenu));
                // Confirming at the top with nothing highlighted is the way into Mode_SelectMenu;
                // until then, up and down play voice messages.
                currentMode = Mode_SelectMenu;
            } else {
                enterMenu(currentSelectedChildMenu);
            }
        } else if (currentShowMenu == Menu_ChooseGroup) {
            service.enterSelectedGroup(false);
        } else if (currentShowMenu == Menu_ChooseFriend || currentShowMenu == Menu_ChooseUser) {
            service.singleCallSelectedUser();
        } else if (currentSelectedChildMenu == null) {
            service.voice(service.getString(R.string.PleaseSelectMenu));
        } else if (currentSelectedChildMenu == Menu_Information_GroupName) {
            service.voiceGroup(true);
        } else if (currentSelectedChildMenu == Menu_Information_UserName) {
            service.voiceName(true);
        } else if (currentSelectedChildMenu == Menu_Information_PowerRemaining) {
            service.voiceBatery(true);
        } else if (currentSelectedChildMenu == Menu_Information_GPSStatus) {
            service.voiceGpsState(true);
        } else if (currentSelectedChildMenu == Menu_Information_SoftwareVersion) {
            service.voiceVersion(true);
        } else if (currentSelectedChildMenu == Menu_Information_NetWorkState) {
            service.voiceNetworkState(true);
        } else if (currentSelectedChildMenu == Menu_NetworkMode_Automatic) {
            service.voice(service.getString(R.string.SwitchNetworkMode) + " " + service.getString(R.string.Auto));
            // Each network-mode item broadcasts its own code: Automatic sends 0,
            // SecondGenerationOnly sends 1 and ThirdGenerationOnly sends 2.
            set2G3GNetType(0);
        } else if (currentSelectedChildMenu == Menu_NetworkMode_SecondGenerationOnly) {
            service.voice(service.getString(R.string.SwitchNetworkMode) + " " + AndroidUtil.get2GString());
            set2G3GNetType(1);
        } else if (currentSelectedChildMenu == Menu_NetworkMode_ThirdGenerationOnly) {
            service.voice(service.getString(R.string.SwitchNetworkMode) + " " + AndroidUtil.get3GString());
            set2G3GNetType(2);
        } else if (currentSelectedChildMenu == Menu_Language_Chinese) {
            // The stored preference defaults to 0 when it was never saved. Chinese is stored as 1
            // and English as 2, and the app restarts only when the choice differs from the stored
            // one.
            int appLanguage = AndroidUtil.loadSharedPreferences(service, Constant.AppLanguage, 0);
            Log.i(TAG, "confirmMenu:AppLanguage:" + appLanguage);
            if (appLanguage != 1) {
                service.voice(service.getString(R.string.Chinese));
                AndroidUtil.saveSharedPreferences(service, Constant.AppLanguage, 1);
                AndroidUtil.restartApp(service.getApplicationContext());
            }
        } else if (currentSelectedChildMenu == Menu_Language_English) {
            int appLanguage = AndroidUtil.loadSharedPreferences(service, Constant.AppLanguage, 0);
            Log.i(TAG, "confirmMenu:AppLanguage:" + appLanguage);
            if (appLanguage != 2) {
                service.voice(service.getString(R.string.English));
                AndroidUtil.saveSharedPreferences(service, Constant.AppLanguage, 2);
                AndroidUtil.restartApp(service.getApplicationContext());
            }
        }
    }

    /**
     * Announces the exit, clears the highlight (which also updates the LED), returns to the top
     * menu and restores Mode_PlayVoice.
     */
    private void reset() {
        service.voice(service.getString(R.string.ExitMenu));
        setCurrentSelectedChildMenu(null);
        currentShowMenu = Menu_Top;
        currentMode = Mode_PlayVoice;
    }

    /**
     * NetworkMode is refused without a SIM card, and the current menu stays as it is. A successful
     * entry clears the highlight, so the first step selects index 0.
     */
    private void enterMenu(Menu menu) {
        if (menu == Menu_NetworkMode && !AndroidUtil.HasSimCard(service)) {
            service.voice(service.getString(R.string.PleaseInsertCard));
            return;
        }
        service.voice(service.getString(R.string.EnterMenu) + ":" + menu.getMenuName());
        currentShowMenu = menu;
        setCurrentSelectedChildMenu(null);
        logMenu();
    }

    /**
     * Climbs one level and highlights the menu just left, so stepping continues from it. Leaving
     * Information, for example, shows Top with Information highlighted and announces that name; at
     * the top, reset runs instead.
     */
    public void exitMenu() {
        if (currentShowMenu.getParentMenu() != null) {
            setCurrentSelectedChildMenu(currentShowMenu);
            currentShowMenu = currentShowMenu.getParentMenu();

            service.voice(service.getString(R.string.ExitMenu) + ":" + currentSelectedChildMenu.getMenuName());
        } else {
            reset();
        }
        logMenu();
    }

    /**
     * Cancels any earlier pending long click, so only the latest button-down can fire. The intent
     * is stored so the callback can tell which button was held.
     */
    public void postDelayedLongClick(Intent intent) {
        removeLongClickCallback();
        longClickCallback = new LongClickCallback(intent);
        service.getHandler().postDelayed(longClickCallback, Time_LongClick);
    }

    public void removeLongClickCallback() {
        service.getHandler().removeCallbacks(longClickCallback);
    }

    /**
     * Runs on the service Handler 1000 ms after a button-down unless the matching button-up
     * removes it first. Clearing isShortPress makes that button-up skip its short action.
     */
    public class LongClickCallback implements Runnable {
        private Intent intent;

        public LongClickCallback(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            Log.i("LongClickCallback", "intent:" + intent);
            isShortPress = false;
            String receiver = intent.getAction();
            if ("android.intent.action.EMERGENCY_BUTTON_DOWN".equals(receiver)) {
                service.sendSOSData();
            } else if ("android.intent.action.DOWN_BUTTON_DOWN".equals(receiver)) {
                exitMenu();
            } else if ("android.intent.action.MENU_BUTTON_DOWN".equals(receiver)) {
                // This is the time elapsed since the service's first voice time, not a clock
                // value. For example, at 7500 ms factory mode is entered, and at 9000 ms the hold
                // does nothing.
                long currentTimeMillis = System.currentTimeMillis() - service.getFirstVoiceTime();
                if (currentTimeMillis <= 8 * 1000) {
                    enterFactoryMode();
                    service.voice(service.getString(R.string.EnterFactoryMode));
                }
            }
        }
    }

    @Override
    public boolean setRedLed(int nState) {
        Log.i(TAG, "setRedLed:" + nState);
        if (nState == 1) {
            mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE1, gnGpioRed);
        } else {
            mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE0, gnGpioRed);
        }
        return true;
    }

    @Override
    public boolean setGreenLed(int nState) {
        Log.i(TAG, "setGreenLed:" + nState);
        if (nState == 1) {
            mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE1, gnGpioGreen);
        } else {
            mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE0, gnGpioGreen);
        }
        return true;
    }

    @Override
    public boolean setBlueLed(int nState) {
        Log.i(TAG, "setBlueLed:" + nState);
        if (nState == 1) {
            mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE1, gnGpioBlue);
        } else {
            mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE0, gnGpioBlue);
        }
        return true;
    }

    @Override
    public boolean installApk(String path) {
        Log.i(TAG, "installApk:" + path);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cn = new ComponentName("com.monkey.installer", "com.monkey.installer.InstallerActivity");
        intent.setComponent(cn);
        intent.putExtra("path", path);
        service.startActivity(intent);
        return true;
    }

    /**
     * Sends the mode code under an extra key equal to the action name; no reply is awaited or
     * checked.
     */
    private void set2G3GNetType(int type) {
        Log.i(TAG, "set2G3GNetType:" + type);
        Intent intent = new Intent("com.android.phone.NETWORK_MODE_CHANGE");
        intent.putExtra("com.android.phone.NETWORK_MODE_CHANGE", type);
        service.sendBroadcast(intent);
    }

    /**
     * 启动system bg server。
     */
    private void startSystembgServer() {
        // The local Intent is named service and shadows the field, which is why the start call
        // goes through this.service.
        Log.i(TAG, "startSystembgServer");
        Intent service = new Intent();
        service.setAction("com.anter.systembridge");
        service.setPackage("com.anter.systembridge");
        this.service.startService(service);
    }

    /**
     * Auto mode leaves both data and Wi-Fi enabled. The field is updated only after the radios
     * have been switched.
     */
    private void setNetWorkType(int netWorkType) {//设置网络模式
        Log.i(TAG, "initWork：" + netWorkType);
        if (netWorkType == NetWorkType_MobileData) {//移动数据
            mWifiAdmin.closeWifi();//关闭WIFI
            gprsEnabled(service, true);//打开数据
        } else if (netWorkType == NetWorkType_WIFI) {//WiFi
            gprsEnabled(service, false);//关闭数据
            mWifiAdmin.OpenWifi();//打开WIFI
        } else {//自动模式
            gprsEnabled(service, false);//关闭数据
            mWifiAdmin.OpenWifi();//打开WIFI
            gprsEnabled(service, true);//打开数据
        }
        currentNetWorkType = netWorkType;
    }

    /**
     * Announces the new mode before applying it. For example, from Auto it speaks the mobile-data
     * prompt, then setNetWorkType(0) closes Wi-Fi and enables data.
     */
    private void switchNetWorkType() {
        Log.i(TAG, "switchNetWorkType:currentNetWorkType:" + currentNetWorkType);
        if (currentNetWorkType == NetWorkType_Auto) {
            currentNetWorkType = NetWorkType_MobileData;
            service.voice(service.getString(R.string.ChangeToMobileDataMode));
        } else if (currentNetWorkType == NetWorkType_MobileData) {
            currentNetWorkType = NetWorkType_WIFI;
            service.voice(service.getString(R.string.ChangeToWifiMode));
        } else if (currentNetWorkType == NetWorkType_WIFI) {
            currentNetWorkType = NetWorkType_Auto;
            service.voice(service.getString(R.string.ChangeToAutoMode));
        }
        setNetWorkType(currentNetWorkType);
    }

    /**
     * Calls setMobileDataEnabled(boolean) on ConnectivityManager through reflection. If lookup or
     * invocation fails, the exception is caught and only logged, and the requested value is
     * returned either way.
     */
    public boolean gprsEnabled(Context context, boolean enabled) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class ownerClass = cm.getClass();
        Class[] argsClass = new Class[1];
        argsClass[0] = boolean.class;

        try {
            Method method = ownerClass.getMethod("setMobileDataEnabled", argsClass);
            method.invoke(cm, enabled);
        } catch (Exception e) {
            Log.i(TAG, "Exception:" + e.getMessage());
        }
        Log.i(TAG, "gprsEnabled:" + enabled);
        return enabled;
    }

    /**
     * Cipher modes map as follows: 0 is WEP, 1 is WPA, and any other value connects with no
     * password. The connect result is only logged.
     */
    public void connectWifi(String ssid, String password, int ciphermode) {
        Log.i(TAG, "connectWifi:ssid=" + ssid + ",ciphermode=" + ciphermode);
        WifiAdmin.WifiCipherType ciphertype;
        if (ciphermode == 0) {
            ciphertype = WifiAdmin.WifiCipherType.WIFICIPHER_WEP;
        } else if (ciphermode == 1) {
            ciphertype = WifiAdmin.WifiCipherType.WIFICIPHER_WPA;
        } else {
            ciphertype = WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS;
        }
        boolean flag = mWifiAdmin.Connect(ssid, password, ciphertype);
        Log.i(TAG, "connectWifi:flag:" + flag);
    }

    /**
     * Reads preferred_network_mode from Settings.Secure. A missing setting is logged and reported
     * as 0.
     */
    private int getPreferedNetworkType(Context context) {
        final String Settings_Global_PREFERRED_NETWORK_MODE = "preferred_network_mode";
        int preferredNetworkType = 0;
        try {
            preferredNetworkType = Settings.Secure.getInt(context.getContentResolver(), Settings_Global_PREFERRED_NETWORK_MODE);
        } catch (Settings.SettingNotFoundException e) {
            Log.i(TAG, "SettingNotFoundException:" + e.getMessage());
        }
        Log.i(TAG, "getPreferedNetworkType:" + preferredNetworkType);
        return preferredNetworkType;
    }

    @Override
    public boolean handleKey(KeyEvent event) {
        return true;
    }

    @Override
    public boolean updateLed() {
        if (service.isSOSStatus()) {
            return startLedTimer(2, 500, 1, 1);
        } else if (service.getSpeakerId() > 0 && service.getSpeakerId() == service.GetId()) {
            Log.i(TAG, "updateLed:self talk");
            return setLed(2);
        } else if (service.getSpeakerId() > 0) {
            Log.i(TAG, "updateLed:other talk");
            return setLed(1);
        } else if (currentSelectedChildMenu != null) {
            return setLed(3);
        } else if (service.isOnLine()) {
            return startLedTimer(1, 1000, 1, 4);
        } else {
            return startLedTimer(1, 500, 1, 1);
        }
    }

    @Override
    public void notifySelectGroupId(long lGuId) {
        if (lGuId == 0 && currentSelectedChildMenu == Menu_ChooseGroup) {
            setCurrentSelectedChildMenu(null);
        }
    }

    @Override
    public void notifySelectUserId(long lMemberId) {
        if (lMemberId == 0 && (currentSelectedChildMenu == Menu_ChooseFriend || currentSelectedChildMenu == Menu_ChooseUser)) {
            setCurrentSelectedChildMenu(null);
        }
    }

    /**
     * Prompts for a Wi-Fi SSID only in WIFI mode with no saved networks. The prompt happens on
     * disconnect events only.
     */
    @Override
    public void notifyWifiStatusChanged(boolean isconnected) {
        if (!isconnected) {
            // Only a disconnect with zero saved networks while in WIFI mode produces the spoken
            // prompt.
            int configuredWifiCount = WifiUtil.getConfiguredWifiCount(service);
            Log.i(TAG, "notifyWifiStatusChanged:configuredWifiCount:" + configuredWifiCount);
            if (configuredWifiCount == 0 && currentNetWorkType == NetWorkType_WIFI) {
                service.voice(service.getString(R.string.PleaseSetWifiSsid), false);
            }
        }
    }

    /**
     * Starts the test service by explicit class name. When wifi0.txt in the app files directory
     * has content, its Wi-Fi settings go along as extras. isFactoryMode is set once startService
     * returns.
     */
    private void enterFactoryMode() {
        Intent intent = new Intent();
        intent.setClassName("com.tesunho.pocservicetestservice", "com.tesunho.pocservicetestservice.Pocservicetestservice");
        intent.setAction("com.tesunho.pocservicetestservice");

        String content = CommonUtil.readFileContent(service.getFilesDir() + "/wifi0.txt");
        if (!TextUtils.isEmpty(content)) {
            Bundle bundle = new Bundle();
            // Splits on LF or CRLF. Lines that do not split into exactly two parts on "=", such as
            // "a=b=c" or "ssid0=", are skipped.
            String[] strings = content.split("\\r?\\n");
            for (int i = 0; i < strings.length; i++) {
                String line = strings[i];
                line = line.trim();
                String[] split = line.split("=");
                if (split.length == 2) {
                    String key = split[0];
                    String value = split[1];
                    Log.e(TAG, "key: " + key);
                    if (key.equals("ssid0")) {
                        bundle.putString("SSID", value);
                    } else if (key.equals("wifipwd0")) {
                        bundle.putString("wifipwd", value);
                    } else if (key.equals("wificipther0")) {
                        // A non-numeric value throws NumberFormatException out of this method, so
                        // the service is not started.
                        bundle.putInt("wificipther", Integer.valueOf(value));
                    }
                }
            }
            intent.putExtras(bundle);
        }

        service.startService(intent);
        this.isFactoryMode = true;
    }

    @Override
    public void openDeviceSpeak() {
        mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE1, gnGpioVoice);
    }

    @Override
    public void closeDeviceSpeak() {
        mGpioControl.SetGPIOCmd(GpioControl.GPIO_WRITE0, gnGpioVoice);
    }

    @Override
    public void onStop() {
        // After the base class stops, the voice pin is left high.
        super.onStop();
        openDeviceSpeak();
    }
}
