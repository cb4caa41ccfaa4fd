/*
 * Keeps the service running periodically with one re-armed wake-up alarm and a receiver that
 * dispatches broadcast actions to the service. init registers the receiver and schedules the first
 * wake-up. Each wake-up broadcast then either calls enterSleep, which releases the CPU and re-arms
 * with the service's sleep time, or wakeUp, which holds the CPU, runs the timed task and re-arms
 * after 10 seconds. The other actions call matching service methods. All state is static, and init
 * must run first because the other methods dereference the stored service without null checks.
 */
package com.jaltatix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.jaltatix.common.Config;
import com.jaltatix.manager.JTKDAlarmManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class KeepAliveUtil {

    private final static String TAG = KeepAliveUtil.class.getSimpleName();

    private static AlarmManager alarmManager;
    /**
     * Set by init and shared by every method and the receiver.
     */
    private static PocService service;

    /**
     * Kept so that a repeated init can unregister the previous registration before registering a
     * new one.
     */
    private static BroadcastReceiver receiver;

    //WakeUp
    public static final int RequestCode_WakeUp = 0;
    public static final String Action_WakeUp = "com.jaltatix.wakeup";
    /**
     * The single wake-up intent reused for every re-arm, so cancelling it in setAlarm leaves at
     * most one wake-up alarm pending.
     */
    private static PendingIntent PendingIntent_WakeUp;

    public static final int RequestCode_ExitSingleCall = 1;
    public static final String Action_ExitSingleCall = "com.jaltatix.ExitSingleCall";

    public static final int RequestCode_EnterFirstGroup = 2;
    public static final String Action_EnterFirstGroup = "com.jaltatix.ExitGroup";

    public static final int RequestCode_ExitSingleCallMode = 3;
    public static final String  Action_ExitSingleCallMode = "com.jaltatix.ExitSingleMode";

    public static final int RequestCode_JTKDAlarm = 4;
    public static final String Action_JTKDAlarm = "com.jaltatix.JTKDAlarm";
    public static final int RequestCode_RequestLocationUpdates = 5;
    public static final String Action_RequestLocationUpdates = "com.jaltatix.RequestLocationUpdates";
    public static final int RequestCode_StopPrivateCallWarn = 6;
    public static final String Action_StopPrivateCallWarn = "com.jaltatix.PlayPrivateCallAlarm";
    public static final int RequestCode_ExitApp = 7;
    public static final String Action_ExitApp = "com.jaltatix.ExitApp";

    /**
     * init passes this to setAlarm unchanged, so the first alarm fires 10 ms after init, while
     * wakeUp multiplies it by 1000 to get 10000 ms.
     */
    public static final int Time_WakeUp = 10;
    /**
     * Used only to log the interval; it starts at 0, so the first logged interval is the full
     * current epoch time in milliseconds.
     */
    private static long lastWakeUpTime;

    public static void init(PocService service) {
        if (receiver != null && KeepAliveUtil.service != null) {
            try {
                KeepAliveUtil.service.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Exception：" + e.getMessage());
            }
        }
        KeepAliveUtil.service = service;

        alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);

        receiver = new KeepAliveBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);//监听锁屏
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Action_WakeUp);
        intentFilter.addAction(Action_ExitSingleCall);
        intentFilter.addAction(Action_EnterFirstGroup);
        intentFilter.addAction(Action_ExitSingleCallMode);
        intentFilter.addAction(Action_JTKDAlarm);
        intentFilter.addAction(Action_RequestLocationUpdates);
        intentFilter.addAction(Action_StopPrivateCallWarn);
        intentFilter.addAction(Action_ExitApp);
        // From API 33 the not-exported flag limits delivery to this app and the system; the alarm
        // intents carry this package, so they still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            KeepAliveUtil.service.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            KeepAliveUtil.service.registerReceiver(receiver, intentFilter);
        }

        // Request code 0 keeps this intent distinct from those built for the other actions.
        PendingIntent_WakeUp = getPendingIntent(Action_WakeUp, RequestCode_WakeUp);
        setAlarm(PendingIntent_WakeUp, Time_WakeUp);
    }

    public static void wakeUp(boolean isScreenON) {
        Log.e(TAG, "wakeUp");
        long wakeUpInterval = System.currentTimeMillis() - lastWakeUpTime;
        Log.e(TAG, "wakeUp：wakeUpInterval:" + wakeUpInterval);
        // Holds the CPU before the timed task runs, so the device stays awake until enterSleep
        // releases it.
        AndroidUtil.keepCPU(service.getApplicationContext());
        service.execTimedTask(isScreenON);
        long time = Time_WakeUp * 1000;
        setAlarm(PendingIntent_WakeUp, (int)time);
        Log.e(TAG, "wakeUp:time:" + time);
        lastWakeUpTime = System.currentTimeMillis();
    }

    public static void enterSleep() {
        Log.e(TAG, "enterSleep");
        AndroidUtil.releaseCPU();
        // The sleep time is scaled by 1000, so a value of 30 schedules the next wake-up 30000 ms
        // later.
        int time = service.getSleepTime() * 1000;
        setAlarm(PendingIntent_WakeUp, time);
        Log.e(TAG, "enterSleep:time:" + time);
    }

    /**
     * The delay is relative to elapsedRealtime and uses a wake-up alarm type, so it counts time
     * spent asleep and wakes the device. Any existing alarm for the same intent is cancelled
     * first, so re-arming replaces it. The call does nothing before init or when the intent is
     * null.
     */
    public static void setAlarm(PendingIntent pendingIntent,int millSecond){
        if (alarmManager != null) {
                if (pendingIntent != null) {
                    cancelPendingIntent(pendingIntent);

                    // nanfeng builds allow a 100 ms delivery window. Otherwise API 23+ uses an
                    // exact alarm that also fires in idle mode, API 19–22 uses setExact, and older
                    // versions use set.
                    if((Config.VersionType==Config.VERSION_nanfeng)){
                        alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP
                                , SystemClock.elapsedRealtime() + millSecond, 100, pendingIntent);
                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime()+millSecond, pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime()+millSecond, pendingIntent);
                    } else{
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime()+millSecond, pendingIntent);
                    }
                    Log.e(TAG,"setAlarm："+pendingIntent);
                }
        }
    }

    /**
     * Any exception is logged and null is returned; setAlarm and cancelPendingIntent then do
     * nothing. Setting the package addresses the broadcast to this app's own receiver.
     */
    public static PendingIntent getPendingIntent(String action,int requestCode) {
            Log.e(TAG, "getPendingIntent：" + action);
            PendingIntent pendingIntent = null;
            try {
                    Intent intent = new Intent();
                    intent.setAction(action);
                    intent.setPackage(service.getPackageName());
                    pendingIntent = PendingIntent.getBroadcast(service, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                    Log.e(TAG, "Exception：" + e.getMessage());
            }
            return pendingIntent;
    }

    public static void cancelPendingIntent(PendingIntent pendingIntent) {
            try {
                if (alarmManager != null) {
                    if (pendingIntent != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception：" + e.getMessage());
            }
    }

    static class KeepAliveBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG,action);
                Log.e(TAG,"receive:"+action);
                // Screen on and off are registered but deliberately take no action.
                if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // Screen state changes need no handling here.
                } else if (Action_WakeUp.equals(action)) {
                    try {
                        boolean isHeld = AndroidUtil.isHeldCPU();
                        Log.e(TAG, "CPU isHeld:" + isHeld);
                        // The device sleeps only when the CPU is held and the service allows
                        // release; in every other case wakeUp runs, so the alarm is re-armed
                        // either way.
                        if(isHeld) {
                            boolean canReleaseCpu = service.canReleaseCpu();
                            Log.e(TAG, "canReleaseCpu:" + canReleaseCpu);
                            if(canReleaseCpu) {
                                enterSleep();
                            }else {
                                wakeUp(false);
                            }
                        }else {
                                wakeUp(false);
                            }
                        }catch(Exception ex){
                            // An exception before setAlarm is reached leaves no wake-up alarm
                            // pending, because the one that fired is already spent.
                            Log.e(TAG, "Exception:" + ex.getMessage());
                        }
                }else if(Action_ExitSingleCall.equals(action)){
                    service.LeaveTmpGroup();
                }else if(Action_EnterFirstGroup.equals(action)){
                    service.EnterFirstGroup();
                }else if(Action_ExitSingleCallMode.equals(action)){
                    service.exitSingleMode();
                }else if(Action_JTKDAlarm.equals(action)) {
                    JTKDAlarmManager.getInstance(service).sendAlarm();
                }else if(Action_RequestLocationUpdates.equals(action)){
                    service.reRequestLocationUpdates();
                }else if(Action_StopPrivateCallWarn.equals(action)){
                    service.stopPrivateCallWarn();
                } else if(Action_ExitApp.equals(action)){
                    service.closeApplication();
                }
    }
}


}
