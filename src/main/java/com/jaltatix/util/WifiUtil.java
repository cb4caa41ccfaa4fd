/*
 * Counts the Wi-Fi networks saved on the device, using WifiManager.
 */
package com.jaltatix.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {

    public static int getConfiguredWifiCount(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            // A null list counts as 0, and a SecurityException also gives 0, so 0 does not prove
            // that no networks are saved.
            return configurations == null ? 0 : configurations.size();
        } catch (SecurityException e) {
            Log.e("WifiUtil", "getConfiguredWifiCount:" + e.getMessage());
            return 0;
        }
    }
}
