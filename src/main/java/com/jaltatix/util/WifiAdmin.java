/*
 * WifiManager is taken from the application context. addWifiInfo maps a cipher number to a
 * WifiCipherType, while Connect also turns Wi-Fi on and enables the network. Both go through
 * addNetwork, which drops any saved network with the same SSID, adds a freshly built configuration
 * and saves it.
 */
package com.jaltatix.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Switches Wi-Fi and adds/joins networks through WifiManager. Cipher numbers: 0 WEP, 1 WPA,
 * anything else open.
 */
public class WifiAdmin {
    private static final String TAG = "WifiAdmin";
    private WifiManager wifiManager;

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void OpenWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Saves the network and returns its id, or -1 on failure.
     */
    public int addWifiInfo(String ssid, String password, Integer cipher) {
        WifiCipherType type;
        // A null cipher or any value other than 0 or 1 gives an open network; for example, 2 gives
        // WIFICIPHER_NOPASS and the password is unused.
        if (cipher != null && cipher == 0) {
            type = WifiCipherType.WIFICIPHER_WEP;
        } else if (cipher != null && cipher == 1) {
            type = WifiCipherType.WIFICIPHER_WPA;
        } else {
            type = WifiCipherType.WIFICIPHER_NOPASS;
        }
        return addNetwork(ssid, password, type);
    }

    public boolean Connect(String ssid, String password, WifiCipherType type) {
        OpenWifi();
        int netId = addNetwork(ssid, password, type);
        if (netId < 0) {
            return false;
        }
        // Passing true asks the system to disable other networks so this one is tried. The result
        // only says whether the request was accepted.
        return wifiManager.enableNetwork(netId, true);
    }

    private int addNetwork(String ssid, String password, WifiCipherType type) {
        try {
            // Removing the old entry first keeps one saved configuration per SSID, so a new
            // password or cipher replaces the old one.
            WifiConfiguration old = findConfiguration(ssid);
            if (old != null) {
                wifiManager.removeNetwork(old.networkId);
            }
            int netId = wifiManager.addNetwork(createConfiguration(ssid, password, type));
            // A negative id means the add failed, and only a valid id is persisted.
            if (netId >= 0) {
                wifiManager.saveConfiguration();
            }
            return netId;
        } catch (SecurityException e) {
            Log.e(TAG, "addNetwork:" + e.getMessage());
            return -1;
        }
    }

    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                // Saved SSIDs are stored in double quotes, so the name is wrapped the same way
                // before comparing.
                if (("\"" + ssid + "\"").equals(configuration.SSID)) {
                    return configuration;
                }
            }
        }
        return null;
    }

    private WifiConfiguration createConfiguration(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_WEP) {
            // The key is quoted as a text passphrase and placed in slot 0, which is also the
            // transmit key; both open and shared authentication are allowed.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }
}
