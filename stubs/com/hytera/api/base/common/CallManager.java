// Stand-in for the Hytera PDC radio SDK's call manager types: the connection state callback.
package com.hytera.api.base.common;

public class CallManager {

    public interface CallManagerConnectStateListener {
        void onApiConnectResult(int code);

        void onApiDisconnected(int code);
    }
}
