// Stand-in for the Hytera PDC radio SDK's call API. With no radio behind it, it keeps the
// listeners and the state the app sets, and no radio call ever blocks a PoC call.
package com.hytera.callapi;

import com.hytera.api.base.common.CallManager;
import com.hytera.call.listener.HyteraPhoneStateListener;

import java.util.ArrayList;
import java.util.List;

public class HytCallApi {
    private CallManager.CallManagerConnectStateListener connectStateListener;
    private final List<HyteraPhoneStateListener> phoneStateListeners = new ArrayList<HyteraPhoneStateListener>();
    private String contactName;
    private String callingName;
    private String callingId;
    private int callingType;
    private boolean callRunning;
    private int callRunningType;
    private boolean registered;

    public synchronized void setConnectStateListener(CallManager.CallManagerConnectStateListener listener) {
        connectStateListener = listener;
    }

    public synchronized void addHyteraPhoneStateListener(HyteraPhoneStateListener listener) {
        if (listener != null && !phoneStateListeners.contains(listener)) {
            phoneStateListeners.add(listener);
        }
    }

    public boolean isAllowedInitiateCall(int type) {
        return true;
    }

    public boolean isAllowedAcceptCall(int type) {
        return true;
    }

    public synchronized void setPocContactName(String name) {
        contactName = name;
    }

    public synchronized void setPocCallingContact(String name, String id, int type) {
        callingName = name;
        callingId = id;
        callingType = type;
    }

    public synchronized void setCallStateRunning(int type) {
        callRunning = true;
        callRunningType = type;
    }

    public synchronized void setCallStateIdle() {
        callRunning = false;
    }

    public synchronized void setRegisterStatus(boolean registered) {
        this.registered = registered;
    }
}
