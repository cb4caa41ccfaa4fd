/*
 * Pushes the current login, group and talk state to the home screens of several device types. Most
 * of this is done with broadcast intents, while one path writes system settings and one calls
 * AccountManager. It is a singleton holding PocService, which serves as the context for
 * broadcasts, resources and shared preferences. The methods are independent, except that
 * updateTianhengDesktop saves two standby display lines which updateStandbyDisplay later reads
 * back and broadcasts again.
 */
package com.jaltatix.manager;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bozhou.mode.AccountManager;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class DeskTopManager {
    private static final String TAG = DeskTopManager.class.getSimpleName();

    private static DeskTopManager instance;

    private PocService service;

    /**
     * Created on the first call; later calls return the same instance and ignore their argument.
     */
    public static DeskTopManager getInstance(PocService service) {
        if (instance == null) {
            instance = new DeskTopManager(service);
        }
        return instance;
    }

    private DeskTopManager(PocService service) {
        this.service = service;
    }

    /**
     * Each field falls back to a resource string when the service value is empty. With no active
     * group, for example, the receiver gets the notInGroup string.
     */
    public void updateT3Desktop() {
        String userName = service.getString(R.string.nowIsNotLogged);
        if (!TextUtils.isEmpty(service.GetSelfName())){
            userName = service.GetSelfName();
        }
        String groupName = service.getString(R.string.notInGroup);
        if (!TextUtils.isEmpty(service.GetActiveGroupName())){
            groupName = service.GetActiveGroupName();
        }
        String speakerInfo = service.getString(R.string.FreeRightOfSpeech);
        if (!TextUtils.isEmpty(service.getTalkInfo())){
            speakerInfo = service.getTalkInfo();
        }

        Log.i("updateT3Desktop", "userName:" + userName + ",groupName:" + groupName + ",speakerInfo:" + speakerInfo);

        Intent intent = new Intent();
        intent.setAction("com.android.INTERCOM_SYSTEM");
        intent.putExtra("userInfo", userName);
        intent.putExtra("groups", groupName);
        intent.putExtra("intercomState", speakerInfo);
        service.sendBroadcast(intent);
    }

    /**
     * Sends nothing unless AndroidUtil.IsCallStateIDLE reports the call state as idle.
     */
    public void setA3Talking(int Talking) {
        if (!AndroidUtil.IsCallStateIDLE(service)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.cari.talk");
        intent.putExtra("istalking", Talking);
        service.sendBroadcast(intent);
    }

    public void T5SendGroupToDesktop(String GroupName) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.GROUP_NAME");
        // Appending the empty string always puts a String extra, so a null GroupName is sent as
        // the text null.
        intent.putExtra("currentGroupName", GroupName + "");
        service.sendBroadcast(intent);
    }

    public void T5SendUserToDesktop(String UserName) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.USER_NAME");
        intent.putExtra("userName", UserName);
        service.sendBroadcast(intent);
    }

    public void t780LogoutBroadcast(int login) {
        AndroidUtil.sendBroadcast(service, "com.mdptt.launcher_loginout", "type", login);
    }

    public void t780GroupBroadcast(String groupName, int openType) {
        Intent intent = new Intent("com.mdptt.launcher_changegroup");
        intent.putExtra("groupname", groupName);
        intent.putExtra("changeType", openType);
        service.sendBroadcast(intent);
    }

    public void t780LoginBroadcast(String name, String groupName) {
        // Keys and values are matched by position: userid gets name and usergroup gets groupName.
        AndroidUtil.sendBroadcast(service, "com.mdptt.launcher_login", new String[]{"userid", "usergroup"}, new String[]{name, groupName});
    }

    public void setT8PocInfo(int state, String talkingInfo) {
        Intent intent = new Intent("android.intent.action.POC.contact");
        intent.putExtra("contact", talkingInfo);
        intent.putExtra("state", state);
        service.sendBroadcast(intent);
        Log.e(TAG, "setT8PocInfo,content:" + talkingInfo + ",state:" + state);
    }

    /**
     * The broadcast goes out only when standby display is enabled. Both lines are saved either
     * way, so updateStandbyDisplay can send them once the setting is on.
     */
    public void updateTianhengDesktop(String name, String group) {
        if (AndroidUtil.loadSharedPreferences(service, "StandbyDisplay", Constant.getDefaultStandbyDisplay())) {
            Intent intent = new Intent("com.android.home.share_info");
            intent.putExtra("account", name);
            intent.putExtra("group", group);
            service.sendBroadcast(intent);

            Log.e(TAG, "com.android.home.share_info,userName:" + name + ",groupName:" + group);
        }
        AndroidUtil.saveSharedPreferences(service, "StandbyDisplayLine1", name);
        AndroidUtil.saveSharedPreferences(service, "StandbyDisplayLine2", group);
    }

    /**
     * With standby display off, the literal text null is sent for both fields. With it on, the
     * saved lines are sent, and they are null if updateTianhengDesktop never stored them.
     */
    public void updateStandbyDisplay() {
        boolean StandbyDisplay = AndroidUtil.loadSharedPreferences(service, "StandbyDisplay", Constant.getDefaultStandbyDisplay());

        String name = "null";
        String group = "null";
        if (StandbyDisplay) {
            name = AndroidUtil.loadSharedPreferences(service, "StandbyDisplayLine1", null);
            group = AndroidUtil.loadSharedPreferences(service, "StandbyDisplayLine2", null);
        }

        Intent intent = new Intent("com.android.home.share_info");
        intent.putExtra("account", name);
        intent.putExtra("group", group);
        service.sendBroadcast(intent);

        Log.e(TAG, "com.android.home.share_info,userName:" + name + ",groupName:" + group);
    }

    public void updateBozhouDesktop(String name, String group) {
        // Acts only on the one device model compared against Build.MODEL. A null name shows the
        // not-logged-in screen instead of the account and group.
        if (Build.MODEL.equals("MAX11")) {
            Log.i(TAG, "updateBozhouDesktop:userName:" + name + ",groupName:" + group);

            if (name == null) {
                AccountManager.getInstance().showNoLogin();
            } else {
                AccountManager.getInstance().showLogin(name, group);
            }
        }
    }

    public void updateCtyonDesktop(int index, String groupName, String phoneNum) {
        // Runs only for the version type checked in Config. Writing to Settings.System can throw,
        // for example when the app may not write system settings. The empty catch then drops the
        // exception and skips the remaining steps.
        if (Config.VersionType == Config.VERSION_Ctyon_GT) {
            try {
                AndroidUtil.sendBroadcast(service, "com.qcomm.qchat.PTT_CHANGE_ACTION", "status_index", index);
                Settings.System.putString(service.getContentResolver(), "settings_ppt_group_name", groupName);
                Settings.System.putString(service.getContentResolver(), "PhoneNum", phoneNum);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The group and user extras are sent exactly as given, null included.
     */
    public void updateTidDesktop(String groupName, String userName) {
        Intent intent = new Intent("com.tid.Tlauncher.group.user");
        intent.putExtra("group", groupName);
        intent.putExtra("user", userName);
        service.sendBroadcast(intent);

        Log.e(TAG, "setTidDesktop,group:" + groupName + ",user:" + userName);
    }

    /**
     * Uses the app's own action name; the group and talker are passed through unchanged.
     */
    public void updateNormalDesktop(String group, String talker) {
        Intent intent = new Intent("com.jaltatix.home.info");
        intent.putExtra("group", group);
        intent.putExtra("talker", talker);
        service.sendBroadcast(intent);

        Log.e(TAG, "updateNormalDesktop,group:" + group + ",talker:" + talker);
    }
}
