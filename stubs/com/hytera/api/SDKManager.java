// Stand-in for the Hytera PDC radio SDK entry point. There is no radio service behind it: the
// call API it hands out records what the app sets and never reports a connection.
package com.hytera.api;

import android.content.Context;

import com.hytera.api.base.common.CallManager;
import com.hytera.callapi.HytCallApi;

public class SDKManager {
    private static CommonManager commonManager;

    public static synchronized CommonManager getCommonManager(Context context) {
        if (commonManager == null) {
            commonManager = new CommonManager();
        }
        return commonManager;
    }

    public static class CommonManager {
        private HytCallApi callApi;

        public synchronized HytCallApi getCallManager(CallManager.CallManagerConnectStateListener listener) {
            if (callApi == null) {
                callApi = new HytCallApi();
            }
            callApi.setConnectStateListener(listener);
            return callApi;
        }
    }
}
