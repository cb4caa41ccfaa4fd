/*
 * Keeps one shared controller that sets a handset's indicator LEDs for push-to-talk: green while
 * another user talks, red while this device transmits, off when the channel is idle, plus blinking
 * patterns for online, offline and low battery. openGreenLed, openRedLed and closeLed each run the
 * same kind of ladder. First comes a global opt-out check and a hook that lets the current device
 * handler take over. Next come model- or version-specific branches that mostly return early. Any
 * call that reaches the end sends every known broadcast, sysfs write and notification at once.
 * Blinking is done by Runnables posted on the service's Handler, and the callback fields hold the
 * live instance so it can later be removed.
 */
package com.jaltatix.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.flyscale.MyFlyscaleManager;
import android.os.Build;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.device.handler.GaoDaE320;
import com.jaltatix.manager.zfyadapter.VersionZfyAdapterFactory;
import com.jaltatix.manager.zfyadapter.ZfyActiveSystemEventEnum;
import com.jaltatix.specialview.GaoDaE350gView;
import com.jaltatix.util.Log;
import com.crearo.devicemanager.s1.S1DeviceManager;

import static com.jaltatix.util.AndroidUtil.loadSharedPreferences;
import static com.jaltatix.util.AndroidUtil.sendBroadcast;
import static com.jaltatix.util.AndroidUtil.writeToDevice;

public class LedManager {
    private static final String TAG = LedManager.class.getSimpleName();

    /**
     * Set only by the constructor; supplies the Context for broadcasts, the Handler for all timed
     * callbacks, the notification manager and the current speaker ids.
     */
    private PocService service;
    /**
     * Created once and reused, so the removeCallbacks call in stopOnlineLed matches the exact
     * instance that startOnlineLed posted.
     */
    private OnlineLedCallback onlineLedCallback = new OnlineLedCallback();
    /**
     * Null means no low-battery blink chain is running; postLowBatteryFlashLedCallback tests it to
     * avoid starting a second chain, and removeLowBatteryFlashLedCallback resets it.
     */
    private FlashLedCallback lowBatteryFlashLedCallback;
    /**
     * Replaced by each postOnlineAndOfflineLedCallback after the old instance is removed, so at
     * most one online/offline blink chain is scheduled through this field.
     */
    private FlashLedCallback onlineAndOfflineLedCallback;
    /**
     * Lazily created without synchronization; callers are expected to reach it from one thread.
     */
    private static LedManager instance ;

    private LedManager(PocService service) {
        this.service = service;
    }

    /**
     * Only the service passed on the first call is kept; later arguments are ignored once the
     * instance exists.
     */
    public static LedManager getInstance(PocService service) {
        if(null == instance) {
            instance = new LedManager(service);
        }
        return instance;
    }

    /**
     * Runs once per post; it does not reschedule itself. Any repeated blinking comes from the path
     * it picks: the on/off timings given to the notification or unipro call, or a FlashLedCallback
     * chain.
     */
    class OnlineLedCallback implements Runnable {

        @Override
        public void run() {
            // Both the global opt-out and the "StandbyFlashingLight" preference (default true when
            // unset) stop the standby blink before any device branch is tried.
            if(Config.UnControllLed()){
                return;
            }else if(!loadSharedPreferences(service, "StandbyFlashingLight", true)){
                return;
            }
            // Checked first, so a fangyuan build shows no standby blink even if one of the later
            // conditions would also match it.
            if(Config.isFangyuanVersion()) {
                return;
            }else if(Config.VersionType == Config.VERSION_shks_3300){
                // Green with flicker, 1000 ms on and 4000 ms off, handed to the unipro broadcast.
                setUniproLed(2,true,1000,4000);
            } else if(Config.VersionType == Config.VERSION_cct){
                // Starts a toggling chain: green for 1000 ms, dark for 1000 ms, repeating until
                // removed.
                postOnlineAndOfflineLedCallback(LedManager.LED_GREEN_ON, 1000, 1000);
            } else if(Config.VersionType == Config.VERSION_qmstar){
                setQmstarLed(4);
            } else if(Config.isHyteraPNCDevices()
                        || Config.VersionType == Config.VERSION_t5|| Config.VersionType == 178
                        ||Config.IsT522ADevice() || Config.VersionType == Config.VERSION_kirisun_T60
                        ||Config.VersionType == Config.VERSION_Iradio){
                // Same chain with a short 500 ms flash every 4000 ms.
                postOnlineAndOfflineLedCallback(LedManager.LED_GREEN_ON, 500, 4000);
            } else if(Config.VersionType == 12 || Config.VersionType == 25
                    ||Config.VersionType == Config.VERSION_V128 || Config.VersionType == Config.VERSION_pmr
                    ||Config.isSHX6900Devices() || Config.VersionType == Config.VERSION_alk
                    ||Config.VersionType == 173 || Build.MODEL.equals("N33")
                    ||Build.MODEL.equals("SHX9400")){
                // Devices that match none of these branches get no standby indication at all.
                service.getMyNotificationManager().updateNotification(null, LedManager.LED_GREEN_ON, 1000, 4000);
            }
        }
    }

    /**
     * A self-rescheduling toggle. Each run applies the current phase, flips `on` and posts itself
     * again. Trace with onMs=1000, offMs=2000 and on=true: the first run lights the LED, flips on
     * to false and waits onMs (1000). The next run turns it off, flips on to true and waits offMs
     * (2000). So the LED stays lit for onMs and dark for offMs.
     */
    class FlashLedCallback implements Runnable {
        private int color;
        private int onMs;
        private int offMs;
        private boolean on;
        private String name;
        /**
         * Written as 2 for green, 1 for red and 0 for off on each run.
         */
        private  int flashLedStatus;
        public FlashLedCallback(String name, int color, int onMs, int offMs, boolean on) {
            this.color = color;
            this.onMs = onMs;
            this.offMs = offMs;
            this.on = on;
            this.name = name;
        }

        @Override
        public void run() {
            // A color other than green or red lights nothing in the on phase, but the chain still
            // toggles and calls closeLed in the off phase.
            if(on) {
                Log.e("FlashLedCallback:" + name, "Led on");
                if(color == LED_GREEN_ON){
                    flashLedStatus = 2;
                    openGreenLed(service.getTalkInfo());
                } else if(color == LED_RED_ON){
                    flashLedStatus = 1;
                    openRedLed(service.getTalkInfo());
                }
            } else {
                Log.e("FlashLedCallback:" + name, "Led off");
                flashLedStatus = 0;
                closeLed();
            }
            // With offMs of zero or less the callback runs once and leaves the LED in that first
            // state instead of repeating.
            if(offMs > 0) {
                on = !on;
                // `on` has already been flipped here, so the wait after a lit phase is onMs and
                // the wait after a dark phase is offMs.
                service.getHandler().postDelayed(this, on ? offMs : onMs);
            }
        }
    }

    /**
     * Lights the "another user is talking" indication. Branches before the zfy adapter check
     * return without any zfy event. For new-adapter builds OTHER_TALK is sent, and execution then
     * goes on to the next ladder instead of stopping. talkInfo is only passed through to the
     * notification calls.
     */
    public void openGreenLed(String talkInfo) {
        Log.i(TAG, "openOtherTalkLed");
        if(Config.UnControllLed()){
            return;
        }else if(service.getMainView() != null && service.getMainView().GetDeviceHandler() != null && service.getMainView().GetDeviceHandler().updateLed()){
            return;
        }else if(Build.MODEL.equals("e320")){
            // The e320 and GaoDa helpers ignore the requested color and derive it from the current
            // speaker id, so the same call is used for green, red and off.
            setGaoDaE320Led();
            return;
        }else if(Config.VersionType == Config.VERSION_GaoDa){
            setGaoDaLed();
            return;
        }else if(Config.VersionType == Config.VERSION_Flyscale){
            MyFlyscaleManager.getInstance(service).setLightColor(2, 0x00ff00);
            return;
        }else if(Config.isFangyuanVersion()){
            service.getMyNotificationManager().updateNotification(talkInfo, LED_GREEN_ON, 1000, 0);
            return;
        }else if(Config.VersionType == Config.VERSION_zfy_yiyun || Config.VersionType == Config.VERSION_VT880){
            // The other color is cleared first so only green stays lit on these two-node devices.
            writeToDevice("0", "/sys/class/leds/red/brightness");
            writeToDevice("255", "/sys/class/leds/green/brightness");
            return;
        }else if(Build.MODEL.equals("PNC 370")){
            setPNC370Led(LED_GREEN_ON);
            return;
        }else if(Config.VersionType == Config.VERSION_zfy_jy){
            writeToDevice(1, "/sys/class/led/green");
            return;
        }
        // Not an early return: new-adapter builds still fall through to the device branches and to
        // the generic fan-out below.
        if(VersionZfyAdapterFactory.isNewZfyAdapterVersion()) {
            service.getZfyExecute().handle(ZfyActiveSystemEventEnum.OTHER_TALK);
        }
        // DSJ-S1 reaches here only after the OTHER_TALK event; the openRedLed path returns for
        // this model before its SELF_TALK event.
        if(Build.MODEL.equals("DSJ-S1")) {
            S1DeviceManager.getInstance().setLed(2,1000, 0);
            return;
        } else if (Config.isTalkpodDevice() || Config.VersionType == Config.VERSION_alk
                ||Config.VersionType == 173){
            service.getMyNotificationManager().updateNotification(talkInfo, LED_GREEN_ON, 1000, 0);
            return;
        } else if(Config.VersionType == Config.VERSION_qmstar){
            setQmstarLed(2);
            return;
        } else if(Build.MODEL.equals("TELO_TE300")) {
            writeToDevice(0, "/sys/class/leds/red/brightness");
            writeToDevice(1, "/sys/class/leds/green/brightness");
            return;
        } else if(Config.VersionType == Config.VERSION_meineng_noscreen) {
            writeToDevice("1", "/sys/class/leds/green_led/brightness");
            return;
        } else if(Config.VersionType ==Config.VERSION_zfy_klx|| Config.VersionType == Config.VERSION_zfy_fl){
            // klx and fl take a packed RGB string; P5C below takes the opposite string, writing
            // 0xff0000 on the green path and 0x00ff00 on the red path.
            writeToDevice("0x00ff00 0 0 0 0 0 0", "/sys/devices/platform/zzx-misc/rgb_led_stats");
            return;
        } else if(Build.MODEL.equals("P5C")) {
            writeToDevice("0xff0000 0 0 0 0 0 0", "/sys/devices/platform/zzx-misc/rgb_led_stats");
            return;
        } else if(Config.VersionType == Config.VERSION_zfy_hytera){
            // A null Hytera LED manager is tolerated, and the method still returns so the generic
            // fan-out is skipped.
            if(service.getHyteraLedManager() != null) {
                service.getHyteraLedManager().setCustomFlashing(4,true);
            }
            return;
        }else if(Config.VersionType == Config.VERSION_shks_3300){
            sendBroadcast(service, "com.intent.redled.off");
            sendBroadcast(service, "com.intent.greenled.on");
            return;
        } else if(Config.VersionType == Config.VERSION_cct){
            // No return here, so cct devices also get the whole generic fan-out after this write.
            writeToDevice("010", "/sys/devices/platform//mtk-kpd/driver/led_state");
        }
        // Generic fan-out: every helper fires whatever the device is, and receivers that do not
        // exist simply get nothing. Most helpers use 2 for green, 1 for red and 0 for off.
        // setAnxunLed takes 6 here, and XinshujuManager uses 1 for green.
        setUniproLed(2,false, 1000, 0);
        setH6Led(2);
        setT5Led(2);
        setXinweiLed(2);
        setAnxunLed(6);
        XinshujuManager.getInstance(service).setLed(1);
        setRuggearLed(2);
        setRugGearLed(2);
        setHaixinLed(2);
        setXDNZLed(2);
        writeToDevice(1, "/sys/class/leds/green/brightness");
        sendBroadcast(service, "com.dfl.redled.off");
        sendBroadcast(service, "com.dfl.greenled.on");
        sendBroadcast(service, "com.intent.redled.off");
        sendBroadcast(service, "com.intent.greenled.on");
        sendBroadcast(service, "com.android.redled_on");
        sendBroadcast(service, "android.led.ptt.green");
        sendBroadcast(service, "android.intent.action.light.on");
        sendBroadcast(service, "com.android.action.wlstal.led.open.green");
        sendBroadcast(service, "qmstar.ptt.led.green");
        sendBroadcast(service, "com.oem.ptt.START_IN");
        // Posted last with 1000 ms on and 0 off, a steady light that carries talkInfo.
        service.getMyNotificationManager().updateNotification(talkInfo, LED_GREEN_ON, 1000, 0);
    }

    /**
     * Lights the "this device is transmitting" indication. The ladder mirrors openGreenLed, but
     * the order differs. DSJ-S1 returns before the SELF_TALK zfy event. PNC 370 and zfy_jy are
     * checked after talkpod, hytera and shks. Unlike the green path, no "com.oem.ptt.START_IN"
     * broadcast is sent.
     */
    public void openRedLed(String talkInfo) {
        Log.i(TAG, "openSelfTalkLed");
        if(Config.UnControllLed()){
            return;
        }else if(service.getMainView() != null && service.getMainView().GetDeviceHandler() != null && service.getMainView().GetDeviceHandler().updateLed()){
            return;
        }else if(Build.MODEL.equals("e320")){
            setGaoDaE320Led();
            return;
        }else if(Config.VersionType == Config.VERSION_GaoDa){
            setGaoDaLed();
            return;
        }else if(Config.VersionType == Config.VERSION_Flyscale){
            MyFlyscaleManager.getInstance(service).setLightColor(1, 0xff0000);
            return;
        }else if(Config.isFangyuanVersion()) {
            service.getMyNotificationManager().updateNotification(talkInfo, LED_RED_ON, 1000, 0);
            return;
        }else if(Config.VersionType == Config.VERSION_zfy_yiyun || Config.VersionType == Config.VERSION_VT880){
            // Green is cleared first so only red stays lit.
            writeToDevice("0", "/sys/class/leds/green/brightness");
            writeToDevice("255", "/sys/class/leds/red/brightness");
            return;
        }else if(Build.MODEL.equals("DSJ-S1")) {
            S1DeviceManager.getInstance().setLed(1,1000, 0);
            return;
        }
        // As in the green path, this is not an early return; the ladder below still runs.
        if(VersionZfyAdapterFactory.isNewZfyAdapterVersion()) {
            service.getZfyExecute().handle(ZfyActiveSystemEventEnum.SELF_TALK);
        }
        if(Config.VersionType == Config.VERSION_qmstar){
            setQmstarLed(1);
            return;
        } else if(Build.MODEL.equals("TELO_TE300")) {
            writeToDevice(1, "/sys/class/leds/red/brightness");
            writeToDevice(0, "/sys/class/leds/green/brightness");
            return;
        } else if(Config.VersionType == Config.VERSION_meineng_noscreen) {
            writeToDevice("1", "/sys/class/leds/red_led/brightness");
            return;
        } else if(Config.VersionType ==Config.VERSION_zfy_klx|| Config.VersionType == Config.VERSION_zfy_fl){
            writeToDevice("0xff0000 0 0 0 0 0 0", "/sys/devices/platform/zzx-misc/rgb_led_stats");
            return;
        } else if(Build.MODEL.equals("P5C")) {
            writeToDevice("0x00ff00 0 0 0 0 0 0", "/sys/devices/platform/zzx-misc/rgb_led_stats");
            return;
        } else if (Config.isTalkpodDevice() || Config.VersionType == Config.VERSION_alk
                ||Config.VersionType == 173){
            service.getMyNotificationManager().updateNotification(talkInfo, LED_RED_ON, 1000, 0);
            return;
        } else if(Config.VersionType == Config.VERSION_zfy_hytera){
            if(service.getHyteraLedManager() != null) {
                service.getHyteraLedManager().setCustomFlashing(1,true);
            }
            return;
        } else if(Config.VersionType == Config.VERSION_shks_3300){
            sendBroadcast(service, "com.intent.greenled.off");
            sendBroadcast(service, "com.intent.redled.on");
            return;
        }else  if(Build.MODEL.equals("PNC 370")){
            setPNC370Led(LED_RED_ON);
            return;
        } else if(Config.VersionType == Config.VERSION_zfy_jy){
            writeToDevice(1, "/sys/class/led/red");
            // zfy_jy devices have two red nodes, and both are turned on.
            writeToDevice(1, "/sys/class/led/red1");
            return;
        }else if(Config.VersionType == Config.VERSION_cct){
            // As with green, cct has no return and continues into the generic fan-out.
            writeToDevice("100", "/sys/devices/platform//mtk-kpd/driver/led_state");
        }
        setUniproLed(1,false,1000, 0);
        setH6Led(1);
        setT5Led(1);
        setXinweiLed(1);
        // Anxun uses 4 for red, and XinshujuManager uses 2.
        setAnxunLed(4);
        XinshujuManager.getInstance(service).setLed(2);
        setRuggearLed(1);
        setRugGearLed(1);
        setHaixinLed(1);
        setXDNZLed(1);
        writeToDevice(1, "/sys/class/leds/red/brightness");
        sendBroadcast(service, "com.dfl.greenled.off");
        sendBroadcast(service, "com.dfl.redled.on");
        sendBroadcast(service, "com.intent.greenled.off");
        sendBroadcast(service, "com.intent.redled.on");
        sendBroadcast(service, "com.android.greenled_on");
        sendBroadcast(service, "android.led.ptt.red");
        sendBroadcast(service, "android.intent.action.light.on");
        sendBroadcast(service, "com.android.action.wlstal.led.open.red");
        sendBroadcast(service, "qmstar.ptt.led.red");
        service.getMyNotificationManager().updateNotification(talkInfo, LED_RED_ON, 1000, 0);
    }

    /**
     * Turns every indication off. Most branches return early. klx/fl and P5C write their "off"
     * string without returning and then go on through the remaining checks into the generic off
     * fan-out. The test for P5C is a separate if, not part of the else-if chain, so it is checked
     * for every device that reaches it.
     */
    public void closeLed() {
        Log.i(TAG, "closeLed");
        if(Config.UnControllLed()){
            return;
        } else if(service.getMainView() != null && service.getMainView().GetDeviceHandler() != null && service.getMainView().GetDeviceHandler().updateLed()){
            return;
        } else if(Build.MODEL.equals("e320")){
            setGaoDaE320Led();
            return;
        } else if(Config.VersionType == Config.VERSION_GaoDa){
            setGaoDaLed();
            return;
        }
        else if(Config.VersionType == Config.VERSION_Flyscale){
            // Both light ids used by the open paths, 1 for red and 2 for green, are turned off.
            MyFlyscaleManager.getInstance(service).turnOffLight(1);
            MyFlyscaleManager.getInstance(service).turnOffLight(2);
            return;
        } else if(Config.isFangyuanVersion()) {
            // A null talkInfo with color 0 and zero timings clears the LED notification.
            service.getMyNotificationManager().updateNotification(null, 0, 0, 0);
            return;
        } else if(Config.VersionType == Config.VERSION_zfy_yiyun || Config.VersionType == Config.VERSION_VT880){
            writeToDevice("0", "/sys/class/leds/green/brightness");
            writeToDevice("0", "/sys/class/leds/red/brightness");
            return;
        }
        // NO_TALK is sent before the device branches, and execution continues after it, as in the
        // open paths.
        if(VersionZfyAdapterFactory.isNewZfyAdapterVersion()) {
            service.getZfyExecute().handle(ZfyActiveSystemEventEnum.NO_TALK);
        }
        if(Build.MODEL.equals("DSJ-S1")) {
            S1DeviceManager.getInstance().setLed(0,1000, 0);
            return;
        }
        if(Config.VersionType == Config.VERSION_qmstar) {
            setQmstarLed(0);
            return;
        } else if(Build.MODEL.equals("TELO_TE300")) {
            writeToDevice(0, "/sys/class/leds/red/brightness");
            writeToDevice(0, "/sys/class/leds/green/brightness");
            return;
        } else if(Config.VersionType == Config.VERSION_meineng_noscreen) {
            writeToDevice("0", "/sys/class/leds/green_led/brightness");
            writeToDevice("0", "/sys/class/leds/red_led/brightness");
            return;
        } else if(Config.VersionType ==Config.VERSION_zfy_klx|| Config.VersionType == Config.VERSION_zfy_fl){
            writeToDevice("00000000 0 0 0 0 0 0", "/sys/devices/platform/zzx-misc/rgb_led_stats");
        } if(Build.MODEL.equals("P5C")) {
            writeToDevice("00000000 0 0 0 0 0 0", "/sys/devices/platform/zzx-misc/rgb_led_stats");
        }
        if(Config.VersionType == Config.VERSION_zfy_hytera){
            if(service.getHyteraLedManager() != null) {
                // Both channels used by the open paths are stopped: 1 for red, 4 for green.
                service.getHyteraLedManager().setCustomFlashing(1,false);
                service.getHyteraLedManager().setCustomFlashing(4,false);
            }
            return;
        } else if(Config.VersionType == Config.VERSION_shks_3300){
            sendBroadcast(service, "com.intent.redled.off");
            sendBroadcast(service, "com.intent.greenled.off");
            return;
        }else  if (Build.MODEL.equals("PNC 370")){
            setPNC370Led(LED_OFF);
            return;
        }else if(Config.VersionType == Config.VERSION_zfy_jy){
            // All three nodes that the zfy_jy open paths can set are cleared.
            writeToDevice(0, "/sys/class/led/green");
            writeToDevice(0, "/sys/class/led/red");
            writeToDevice(0, "/sys/class/led/red1");
            return;
        }
        // The same helpers as in the open paths, each given its off code 0; the order differs from
        // the open paths.
        setH6Led(0);
        setUniproLed(0,false,0, 0);
        setT5Led(0);
        setXinweiLed(0);
        setAnxunLed(0);
        setRuggearLed(0);
        setRugGearLed(0);
        XinshujuManager.getInstance(service).setLed(0);
        setHaixinLed(0);
        setXDNZLed(0);
        // The cct write sits inside the fan-out here, while the open paths write before it.
        if(Config.VersionType == Config.VERSION_cct){
            writeToDevice("000", "/sys/devices/platform//mtk-kpd/driver/led_state");
        }
        writeToDevice(0, "/sys/class/leds/red/brightness");
        writeToDevice(0, "/sys/class/leds/green/brightness");
        // This broadcast is sent only when the LED is closed; neither open path sends a matching
        // start broadcast.
        sendBroadcast(service, "com.jaltatix.ptt.end");
        sendBroadcast(service, "com.dfl.redled.off");
        sendBroadcast(service, "com.dfl.greenled.off");
        sendBroadcast(service, "com.dfl.led.off");
        sendBroadcast(service, "com.intent.redled.off");
        sendBroadcast(service, "com.intent.greenled.off");
        sendBroadcast(service, "com.intent.led.off");
        sendBroadcast(service, "qchat_cancel_noti");
        sendBroadcast(service, "android.led.ptt.turn_off");
        sendBroadcast(service, "android.intent.action.light.off");
        sendBroadcast(service, "com.android.action.wlstal.led.close");
        sendBroadcast(service, "qmstar.ptt.led.turn_off");
        sendBroadcast(service, "com.oem.ptt.END_IN");
        service.getMyNotificationManager().updateNotification(null, 0, 0, 0);
    }

    /**
     * The color extras are the same ints as LED_RED_ON and LED_GREEN_ON read as signed values:
     * 0xffff0000 is -65536 and 0xff00ff00 is -16711936. Any other type sends the intent with no
     * color extra.
     */
    private void setXDNZLed(int type) {
        Log.e(TAG, "setXDNZLed");
        Intent intent = new Intent("android.intent.action.updateLightsLocked");
        if(type == 0) {
            intent.putExtra("color", 0);
        } else if(type == 1) {
            intent.putExtra("color", -65536);
        } else if(type == 2) {
            intent.putExtra("color", -16711936);
        }
        service.sendBroadcast(intent);
    }

    /**
     * The pending instance is removed before the field is replaced, so two calls in a row leave
     * one chain, not two. post (no delay) makes the first "on" phase show at once.
     */
    public void postOnlineAndOfflineLedCallback(int color, int onMs, int offMs) {
        service.getHandler().removeCallbacks(onlineAndOfflineLedCallback);
        onlineAndOfflineLedCallback = new FlashLedCallback("OnlineAndOfflineLedCallback", color, onMs, offMs, true);
        service.getHandler().post(onlineAndOfflineLedCallback);
    }
    /**
     * Only T522A devices blink red for low battery, 1000 ms on and 2000 ms off. A second call
     * while a chain exists does nothing, so the pattern cannot be doubled.
     */
    public void postLowBatteryFlashLedCallback() {
        if(Config.IsT522ADevice()) {
            Log.e(TAG, "postLowBatteryFlashLedCallback");
            if(lowBatteryFlashLedCallback == null) {
                lowBatteryFlashLedCallback = new FlashLedCallback("LowBatteryFlashLedCallback", LED_RED_ON, 1000, 2000, true);
                service.getHandler().post(lowBatteryFlashLedCallback);
            }
        }
    }
    /**
     * Resetting the field to null lets the next postLowBatteryFlashLedCallback start a fresh
     * chain.
     */
    public void  removeLowBatteryFlashLedCallback(){
        Log.e(TAG, "removeLowBatteryFlashLed");
        service.getHandler().removeCallbacks(lowBatteryFlashLedCallback);
        lowBatteryFlashLedCallback = null;
    }

    /**
     * Unlike the low-battery remover, the field is not cleared; postOnlineAndOfflineLedCallback
     * replaces it anyway.
     */
    public void removeOnlineAndOfflineFlashLedCallback() {
        service.getHandler().removeCallbacks(onlineAndOfflineLedCallback);
    }

    /**
     * Type 0 sends the intent without a color extra. Types 1 and 2 send steady 1001 and 1010, the
     * values used by the red and green paths. Every other type goes to the battery test. Above 15
     * percent, type 3 blinks 1001 at 1000/1000 and type 4 blinks 1010 at 500/4000. At 15 percent
     * or below, any such type blinks 1001 at 1000/1000. For example, type 4 at 10 percent gives
     * the 1001 pattern instead of the standby one, while type 5 above 15 percent sends nothing.
     */
    public void setQmstarLed(int type) {
        if(type == 0){
            Intent intent = new Intent("qmstar.ptt.led.set");
            service.sendBroadcast(intent);
        }else if(type == 1){
            Intent intent = new Intent("qmstar.ptt.led.set");
            intent.putExtra("color", 1001);
            service.sendBroadcast(intent);
        }else if(type == 2){
            Intent intent = new Intent("qmstar.ptt.led.set");
            intent.putExtra("color", 1010);
            service.sendBroadcast(intent);
        }else {
            if(service.getCurrentPowerPercent() > 15) {
                if(type == 3){
                    Intent intent = new Intent("qmstar.ptt.led.set");
                    intent.putExtra("color", 1001);
                    intent.putExtra("flicker", true);
                    intent.putExtra("delay_on", 1000);
                    intent.putExtra("delay_off", 1000);
                    service.sendBroadcast(intent);
                }else if(type == 4){
                    Intent intent = new Intent("qmstar.ptt.led.set");
                    intent.putExtra("color", 1010);
                    intent.putExtra("flicker", true);
                    intent.putExtra("delay_on", 500);
                    intent.putExtra("delay_off", 4000);
                    service.sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent("qmstar.ptt.led.set");
                intent.putExtra("color", 1001);
                intent.putExtra("flicker", true);
                intent.putExtra("delay_on", 1000);
                intent.putExtra("delay_off", 1000);
                service.sendBroadcast(intent);
            }
        }
    }

    /**
     * Always sends two intents in order. The first resets the color to 0 and, only when flicker is
     * requested, adds flicker false with zero delays. The second carries the requested color, and
     * its flicker and delay extras are added only when flicker is true. With flicker false the
     * delay arguments are never sent; closeLed passes color 0, so both intents carry 0.
     */
    public void setUniproLed(int color,boolean flicker, int delay_on, int delay_off){
        Intent intent = new Intent("unipro.led.set");
        intent.putExtra("color", 0);
        if(flicker){
            intent.putExtra("flicker", false);
            intent.putExtra("delay_on", 0);
            intent.putExtra("delay_off",0);
        }
        service.sendBroadcast(intent);

                Intent intent1 = new Intent("unipro.led.set");
                intent1.putExtra("color", color);
                if(flicker){
                    intent1.putExtra("flicker", flicker);
                    intent1.putExtra("delay_on", delay_on);
                    intent1.putExtra("delay_off",delay_off);
                }
                service.sendBroadcast(intent1);
    }
    /**
     * 2 maps to the ".blue" action; types other than 0, 1 and 2 send nothing.
     */
    public void setH6Led(int type){
        if(type == 0){
            sendBroadcast(service, "com.pinhuan.led.ptt.turn_off");
        }else if(type == 1){
            sendBroadcast(service, "com.pinhuan.led.ptt.red");
        }else if(type == 2){
            sendBroadcast(service,"com.pinhuan.led.ptt.blue");
        }
    }

    public void setT5Led(int type){
        if(type == 0){
            sendBroadcast(service, "qchat_cancel_noti");
        }else if(type == 1){
            sendBroadcast(service, "qchat_state_call");
        }else if(type == 2){
            sendBroadcast(service, "qchat_incom_call");
        }
    }
    /**
     * The extras are strings, not ints. Type 0 switches off only the red channel. Any other type
     * sends the action with no extras.
     */
    public void setXinweiLed(int type){
        Intent intent = new Intent("com.simware.action.CTRL_LED");
        if(type == 0) {
            intent.putExtra("color", "red");
            intent.putExtra("on", "0");
        } else if(type == 1) {
            intent.putExtra("color", "red");
            intent.putExtra("on", "1");
        } else if(type == 2) {
            intent.putExtra("color", "green");
            intent.putExtra("on", "1");
        }
        service.sendBroadcast(intent);
    }

    /**
     * Writes only for the two anxun versions, as a decimal string; for example, 6 is written as
     * "6".
     */
    public void setAnxunLed(int type){
        if(Config.VersionType == Config.VERSION_anxun||Config.VersionType == Config.VERSION_anxun_home) {
            writeToDevice(type + "", "/sys/class/breathlightdrv/breathlight/open");
        }
    }

    /**
     * All notifications of this app are cancelled first, then id 1 is posted with the given ARGB
     * and LED_FLAG. Passing LED_OFF still posts a notification, with the value 0x00FFFF00. Any
     * exception is logged and swallowed.
     */
    public void setPNC370Led(int color){
        try {
            NotificationManager mNotificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            Notification mNotification = new Notification();
            mNotification.ledARGB = color;
            mNotification.flags=LED_FLAG;
            mNotificationManager.notify(1, mNotification);
        } catch (Exception e){
            Log.e("setPNC370Led",e.getMessage());
        }
    }

    public void setRuggearLed(int type){
        if (type ==0) {
            // The status codes are remapped: 0 becomes 2, 1 stays 1, and 2 becomes 3.
            sendBroadcast(service, "android.intent.action.PTT.light", "status", 2);
        }else if (type ==1) {
            sendBroadcast(service, "android.intent.action.PTT.light", "status", 1);
        }else if (type ==2) {
            sendBroadcast(service, "android.intent.action.PTT.light", "status", 3);
        }
    }

    /**
     * Devices not listed get no offline indication. The cct and T522A path shares the
     * online/offline chain, so starting offline blinking replaces any online blink chain already
     * scheduled.
     */
    public void startOfflineLed(){
        if(Config.VersionType == Config.VERSION_Digi){
            service.getMyNotificationManager().updateNotification(null, LED_RED_ON, 1000, 500);
        }else if(Build.MODEL.equals("SHX9400")){
            service.getMyNotificationManager().updateNotification(null, LED_RED_ON, 1000, 4000);
        }else if (Config.VersionType == Config.VERSION_cct|| Config.IsT522ADevice()){
            postOnlineAndOfflineLedCallback(LED_RED_ON, 1000, 1000);
        } else if(Config.VersionType == Config.VERSION_qmstar){
            setQmstarLed(3);
        }
    }
    /**
     * The same Runnable is posted with no removeCallbacks first, so calling this twice before it
     * runs queues two runs.
     */
    public void startOnlineLed(int delayMillis) {
        service.getHandler().postDelayed(onlineLedCallback, delayMillis);
    }

    /**
     * Both standby runnables are cancelled. closeLed runs only when the speaker id is 0, so a talk
     * LED set during an active call is left alone. The low-battery chain is not touched.
     */
    public void stopOnlineLed() {
        service.getHandler().removeCallbacks(onlineLedCallback);
        service.getHandler().removeCallbacks(onlineAndOfflineLedCallback);
        if(service.getSpeakerId() == 0) {
            closeLed();
        }
    }
    /**
     * Statuses 2 and 4 are always sent first, in that order, then 1 for red or 3 for green; type 0
     * sends just that pair.
     */
    public void setRugGearLed(int type){
        Log.e(TAG, "setRugGearLed");
        sendBroadcast(service,"com.ruggear.intent.action.PTT.light","status",2);
        sendBroadcast(service,"com.ruggear.intent.action.PTT.light","status",4);
        if (type ==1) {
            sendBroadcast(service,"com.ruggear.intent.action.PTT.light","status",1);
        } else if (type ==2) {
            sendBroadcast(service,"com.ruggear.intent.action.PTT.light","status",3);
        }
    }


    /**
     * Type 0 sends only state 0. Types 1 and 2 set state 1 with color 0 or 2 and blink 0. Other
     * types send the bare action.
     */
    public void setHaixinLed(int type){
        Log.e(TAG, "setHaixinLed");
        Intent intent = new Intent("android.intent.action.ACTION_LOCAL_LIGHT");
        if(type == 0) {
            intent.putExtra("state", 0);
        } else if(type == 1) {
            intent.putExtra("state", 1);
            intent.putExtra("color", 0);
            intent.putExtra("blink", 0);
        } else if(type == 2) {
            intent.putExtra("state", 1);
            intent.putExtra("color", 2);
            intent.putExtra("blink", 0);
        }
        service.sendBroadcast(intent);
    }
    /**
     * Does nothing unless the version is GaoDa. With a speaker id above 0, the color depends on
     * whether that id equals this device's id: red if so, green if not. When idle, knob function 2
     * keeps green lit; otherwise the notification is cleared.
     */
    public void setGaoDaLed(){
        if(Config.VersionType == Config.VERSION_GaoDa){
            if(service.getSpeakerId() > 0){
                if(service.getSpeakerId() == service.GetId()){
                    Log.i("setGaoDaLed", "self talk");
                    service.getMyNotificationManager().updateNotification(null, LED_RED_ON, 1000, 0);
                }else {
                    Log.i("setGaoDaLed", "other talk");
                    service.getMyNotificationManager().updateNotification(null, LED_GREEN_ON, 1000, 0);
                }
            }else {
                if(GaoDaE350gView.getCurrentKnobFunction() == 2){
                    Log.i("setGaoDaLed", "custom mode");
                    service.getMyNotificationManager().updateNotification(null, LED_GREEN_ON, 1000, 0);
                }else {
                    Log.i("setGaoDaLed", "no talk");
                    service.getMyNotificationManager().updateNotification(null, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Same rules as setGaoDaLed, but keyed on the model, and knob function 1 shows orange when
     * idle.
     */
    public void setGaoDaE320Led(){
        if(Build.MODEL.equals("e320")){
            if(service.getSpeakerId() > 0){
                if(service.getSpeakerId() == service.GetId()){
                    Log.i("setGaoDaE320Led", "self talk");
                    service.getMyNotificationManager().updateNotification(null, LED_RED_ON, 1000, 0);
                }else {
                    Log.i("setGaoDaE320Led", "other talk");
                    service.getMyNotificationManager().updateNotification(null, LED_GREEN_ON, 1000, 0);
                }
            }else {
                if(GaoDaE320.getCurrentKnobFunction() == 1){
                    Log.i("setGaoDaE320Led", "custom mode");
                    service.getMyNotificationManager().updateNotification(null, LED_ORANGE_ON, 1000, 0);
                }else {
                    Log.i("setGaoDaE320Led", "no talk");
                    service.getMyNotificationManager().updateNotification(null, 0, 0, 0);
                }
            }
        }
    }

    /**
     * ARGB values given to notifications and callbacks. The "ON" colors have full alpha and the
     * "OFF" variants have zero alpha. LED_OFF is 0x00FFFF00.
     */
    public static final int LED_OFF = 16776960;
    public static final int LED_ORANGE_ON = 0xffffff00;
    public static final int LED_GREEN_ON = 0xff00ff00;
    public static final int LED_GREEN_OFF = 0x0000ff00;
    public static final int LED_RED_ON = 0xffff0000;
    public static final int LED_RED_OFF = 0x00ff0000;
    /**
     * Assigned straight to Notification.flags in setPNC370Led.
     */
    public static final int LED_FLAG = 1024;

    /**
     * Same three strings that the open and close paths write to the cct led_state node as
     * literals.
     */
    public static final String LED_RED_cct = "100";
    public static final String LED_GREEN_cct = "010";
    public static final String LED_OFF_cct = "000";

}
