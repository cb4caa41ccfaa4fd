/*
 * Both methods return at once unless Config.VersionType is VERSION_cct. loadData reads the country
 * index from PocService and broadcasts it as the string extra "index" with action Action_Location,
 * e.g. index 3 is sent as "3".
 */
package com.jaltatix.manager;

import android.content.Context;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

//CCT版本：把当前选择的地区序号通知给桌面
public class CCTManager {

    private static final String TAG = CCTManager.class.getSimpleName();
    public static final String Action_Location = "com.jaltatix.cct.location";

    public static void loadData(Context context) {
        if (Config.VersionType != Config.VERSION_cct) {
            return;
        }
        LocationToLauncherBrocast(context, PocService.getCountryIndex(context) + "");
    }

    public static void LocationToLauncherBrocast(Context context, String index) {
        if (Config.VersionType != Config.VERSION_cct) {
            return;
        }
        Log.i(TAG, "LocationToLauncherBrocast:" + index);
        AndroidUtil.sendBroadcast(context, Action_Location, "index", index);
    }
}
