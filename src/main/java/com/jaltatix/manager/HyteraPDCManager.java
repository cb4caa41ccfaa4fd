/*
 * Connects the host service to the call SDK: init obtains the call API, listens for its connection
 * result and for hardware button events, maps PTT press and release to the service's start and end
 * PTT, and maps a long top-button press to an SOS send. The connectSuccess flag, set only by the
 * connect callback, gates every later call into the SDK. Call state is tracked locally:
 * setCallStateRunning marks the SDK busy at once, while setCallStateIdle defers the idle report by
 * 3000 ms on the service handler, so a new call within that window cancels it. A single instance
 * is created lazily.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.util.Log;
import com.hytera.api.SDKManager;
import com.hytera.api.base.common.CallManager;
import com.hytera.call.listener.HyteraPhoneStateListener;
import com.hytera.callapi.HytCallApi;

public class HyteraPDCManager {
    private static final String TAG = HyteraPDCManager.class.getSimpleName();

    public PocService service;
    public HytCallApi callApi;
    private boolean connectSuccess = false;
    private boolean isCallStateRunning;

    /**
     * Shared instance built on the first getInstance call; later calls ignore their service
     * argument.
     */
    public static HyteraPDCManager instance = null;
    /**
     * One Runnable is created on the first idle post and reused, so removeCallbacks can find and
     * cancel the pending post.
     */
    private Runnable setCallStateIdleCallback;

    private HyteraPDCManager(PocService service) {
        this.service = service;
    }

    public static HyteraPDCManager getInstance(PocService service) {//返回instance
        if (null == instance) {
            instance = new HyteraPDCManager(service);
        }

        return instance;
    }

    /**
     * Must run before the other methods do anything: callApi is assigned here, but connectSuccess
     * becomes true only later through the connect listener. Catching Error as well as Exception
     * means a failure such as a missing SDK class is logged instead of ending the service.
     */
    public void init() {
        try {
            Log.i(TAG, "init");
            callApi = SDKManager.getCommonManager(service).getCallManager(new MyCallManagerConnectStateListener());
            callApi.addHyteraPhoneStateListener(new HyteraPhoneStateListener() {
                @Override
                public void onTopButtonShortClick() {
                    Log.i(TAG, "onTopButtonShortClick");
                }

                @Override
                public void onTopButtonLongClick() {
                    Log.i(TAG, "onTopButtonLongClick");
                    service.sendSOSData();
                }

                @Override
                public void onTopButton(boolean status) {
                    Log.i(TAG, "onTopButton：" + status);
                }

                @Override
                public void onSetDefaultContact(String s) {
                    Log.i(TAG, "onSetDefaultContact：" + s);
                }

                @Override
                public void onPTT(boolean isDown) {
                    Log.i(TAG, "onPTT：" + isDown);
                    // The SDK's permission is checked only on press; release always ends PTT, even
                    // when the press was not allowed to start one.
                    if (isDown) {
                        boolean allowed = callApi.isAllowedInitiateCall(0);
                        Log.i(TAG, "allowed：" + allowed);
                        if (allowed) {
                            service.OnStartPtt();
                        }
                    } else {
                        service.OnEndPtt();
                    }
                }

                @Override
                public void onNewCallSetup(String s) {
                    Log.i(TAG, "onNewCallSetup：" + s);
                }

                @Override
                public void onNBRssiChange(int i) {
                    Log.i(TAG, "onNBRssiChange：" + i);
                }

                @Override
                public void onIncomingCall() {
                    Log.i(TAG, "onIncomingCall");
                }

                @Override
                public void onChannelButtonChanged(boolean b) {
                    Log.i(TAG, "onChannelButtonChanged：" + b);
                }

                @Override
                public void onCallEnd() {
                    Log.i(TAG, "onCallEnd");
                }

                @Override
                public void hangUp() {
                    Log.i(TAG, "hangUp");
                }
            });
        } catch (Exception | Error error) {
            Log.e(TAG, "初始化失败");
        }
    }

    public void setPocContactName(String name) {
        if (connectSuccess && null != callApi) {
            Log.i(TAG, "setTitle：" + name);
            callApi.setPocContactName(name);
        }
    }

    public void setPocCallingContact(String name, String id, int type) {
        if (connectSuccess && null != callApi) {
            Log.i(TAG, "setPocCallingContact：" + name);
            callApi.setPocCallingContact(name, id, type);
        }
    }

    /**
     * Ignored when a call is requested but the SDK does not allow accepting one. Otherwise it
     * cancels any pending idle report and sends running only once per busy period; for example,
     * running, then idle posted, then running again within 3000 ms cancels the idle, so the SDK
     * never sees idle.
     */
    public void setCallStateRunning(boolean isCalling) {
        if (connectSuccess && null != callApi) {
            if (isCalling && !isAllowedAcceptCall()) {
                return;
            }
            service.getHandler().removeCallbacks(setCallStateIdleCallback);//取消idle的发送
            if (!isCallStateRunning) {
                Log.i(TAG, "setCallStateRunning");
                callApi.setCallStateRunning(0);
                isCallStateRunning = true;
            }
        }
    }

    /**
     * Defaults to true when not connected or the API is missing, so callers are not blocked by an
     * unavailable SDK.
     */
    public boolean isAllowedAcceptCall() {
        boolean allowed = true;//如果获取不到，先设置为true
        if (connectSuccess && null != callApi) {
            allowed = callApi.isAllowedAcceptCall(0);
        }
        Log.i(TAG, "isAllowedAcceptCall:" + allowed);
        return allowed;
    }

    /**
     * Does nothing before the SDK reports a successful connection.
     */
    public void setCallStateIdle() {
        if (connectSuccess) {
            postSetCallStateIdleCallback();
        }
    }

    /**
     * Removing first keeps at most one idle post pending, and each call restarts the full 3000 ms
     * delay.
     */
    public void postSetCallStateIdleCallback() {
        if (connectSuccess) {
            service.getHandler().removeCallbacks(setCallStateIdleCallback);
            if (setCallStateIdleCallback == null) {
                setCallStateIdleCallback = new SetCallStateIdleCallback();
            }
            service.getHandler().postDelayed(setCallStateIdleCallback, 3000);
        }
    }

    class SetCallStateIdleCallback implements Runnable {

        @Override
        public void run() {
            // Acts only if running was sent; it reports idle, plays the end sound and clears the
            // flag, so a second run does nothing.
            if (null != callApi && isCallStateRunning) {
                Log.i(TAG, "setCallStateIdle");
                callApi.setCallStateIdle();
                service.getSoundPlayManager().playRaw(R.raw.end);
                isCallStateRunning = false;
            }
        }
    }

    class MyCallManagerConnectStateListener implements CallManager.CallManagerConnectStateListener {

        @Override
        public void onApiConnectResult(int code) {
            Log.i(TAG, "onApiConnectResult：" + code);
            if (null != callApi) {
                // Only code 0 is treated as success: it marks the registration and enables the SDK
                // calls; any other code leaves connectSuccess as it was.
                if (code == 0) {
                    Log.i(TAG, "连接成功");
                    callApi.setRegisterStatus(true);
                    connectSuccess = true;
                } else {
                    Log.e(TAG, "连接失败");
                }
            }
        }

        @Override
        public void onApiDisconnected(int i) {
            Log.i(TAG, "onApiDisconnected：" + i);
            // Disconnection stops all later SDK calls until the connect callback succeeds again.
            connectSuccess = false;
        }
    }
}
