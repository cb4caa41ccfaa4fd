// Stand-in for the Hytera PDC radio SDK's key and call-state callbacks.
package com.hytera.call.listener;

public interface HyteraPhoneStateListener {
    void onTopButtonShortClick();

    void onTopButtonLongClick();

    void onTopButton(boolean status);

    void onSetDefaultContact(String contact);

    void onPTT(boolean isDown);

    void onNewCallSetup(String call);

    void onNBRssiChange(int rssi);

    void onIncomingCall();

    void onChannelButtonChanged(boolean changed);

    void onCallEnd();

    void hangUp();
}
