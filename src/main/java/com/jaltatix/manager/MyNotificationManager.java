/*
 * Keeps the service's status notification up to date. The constructor creates three notification
 * channels, one with lights off and two with red or green lights. updateNotification picks a
 * channel from the light settings, cancels notification 1 and posts it again with an
 * online/offline title, the given or default text, and the icon from getSmallIcon. getInstance
 * swaps in a different non-null service, so later updates use the newest one.
 */
package com.jaltatix.manager;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class MyNotificationManager {
    private static final String TAG = MyNotificationManager.class.getSimpleName();
    private static MyNotificationManager instance;
    private PocService service;
    private String JALTATIX_CHANNELID = "JALTATIX_CHANNELID";
    private String JALTATIX_CHANNELNAME = "JALTATIX_CHANNELNAME";
    private String JALTATIX_CHANNELID_RED = "JALTATIX_CHANNELID_RED";
    private String JALTATIX_CHANNELNAME_RED = "JALTATIX_CHANNELNAME_RED";
    private String JALTATIX_CHANNELID_GREEN = "JALTATIX_CHANNELID_GREEN";
    private String JALTATIX_CHANNELNAME_GREEN = "JALTATIX_CHANNELNAME_GREEN";
    private MyNotificationManager(PocService service) {
        this.service = service;
        // updateNotification chooses among these three channel IDs using ledOnMS and ledARGB.
        AndroidUtil.createNotificationChannel(service, JALTATIX_CHANNELID, JALTATIX_CHANNELNAME, false, Color.TRANSPARENT);
        AndroidUtil.createNotificationChannel(service, JALTATIX_CHANNELID_RED, JALTATIX_CHANNELNAME_RED, true, Color.RED);
        AndroidUtil.createNotificationChannel(service, JALTATIX_CHANNELID_GREEN, JALTATIX_CHANNELNAME_GREEN, true, Color.GREEN);
    }

    public  static  MyNotificationManager getInstance(PocService service){
        if(instance == null){
            instance  = new MyNotificationManager(service);
        }else if(service != null && instance.service != service){
            instance.service = service;
        }
        return instance;
    }

    /**
     * This form always passes initiative true; only the no-argument refresh passes false.
     */
    public void updateNotification(String notificationContent, int ledARGB, int ledOnMS, int ledOffMS) {
        updateNotification(notificationContent,ledARGB,ledOnMS,ledOffMS,true);
    }

    public void updateNotification(String notificationContent, int ledARGB, int ledOnMS, int ledOffMS,boolean initiative) {
        String status = service.getString(R.string.offline);
        // The status reads online only when the task is running and the state is 2; anything else
        // is offline.
        if(service.isTaskRun() && service.GetCurrentState() == 2){
            status = service.getString(R.string.online);
        }
        String str = service.getString(R.string.currentStatus)+status;
        String notificationTitle = str;
        String notificationText = notificationContent;
        // A null content, as the no-argument refresh passes, falls back to the touch-to-open text.
        if(notificationText == null){
            notificationText = service.getString(R.string.touchCanOpenSoftware);
        }
        // The status notification always uses ID 1; it is cancelled and then posted again,
        // possibly on a different channel.
        AndroidUtil.CancelNotification(service, 1);
        String channelId = JALTATIX_CHANNELID;
        // With ledOnMS 0 the plain channel is used whatever the colour. With lights on, only
        // exactly Color.GREEN picks the green channel; any other colour, blue for example, uses
        // the red channel.
        if(ledOnMS > 0){
            if(ledARGB == Color.GREEN){
                channelId = JALTATIX_CHANNELID_GREEN;
            }else {
                channelId = JALTATIX_CHANNELID_RED;
            }
        }
        AndroidUtil.NotifyNotification(service, service.GetCurrentState(), 1,
                str, notificationText, notificationTitle, BitmapFactory.decodeResource(service.getResources(), getIcon()), getSmallIcon(),
                channelId, ledARGB, ledOnMS, ledOffMS,initiative);
        Log.i("updateNotification","channelId:"+channelId+",ledARGB:"+ledARGB+",ledOnMS:"+ledOnMS+",ledOffMS:"+ledOffMS);
    }

    public void updateNotification() {
        updateNotification(null, 0, 0, 0,false);
    }

    public int getIcon() {
        int icon = service.getApplicationInfo().icon;
        return icon;
    }

    /**
     * The first matching version rule wins. If none matches, the app icon is kept unless it is
     * R.drawable.normal or normal_middle, which map to smalllogo.
     */
    public int getSmallIcon() {
        //smallIcon须为纯白色图标
        int issRId = getIcon();
        if (Config.VersionType == Config.VERSION_409) {
            issRId = AndroidUtil.getDrawableResourceId("i409_small");
        } else if (Config.isToooairVersion()) {
            issRId = AndroidUtil.getDrawableResourceId("toooair2");
        } else if (Config.VersionType == Config.VERSION_iptalkie) {
            issRId = AndroidUtil.getDrawableResourceId("iptalkie_small");
        } else if (Config.VersionType == Config.VERSION_pmr) {
            issRId = AndroidUtil.getDrawableResourceId("pmr_small");
        } else if (Config.VersionType == 208) {
            issRId = AndroidUtil.getDrawableResourceId("mic_icon");
        } else if (Config.VersionType == Config.VERSION_emcomptt) {
            issRId = AndroidUtil.getDrawableResourceId("emcom");
        } else if (Config.VersionType == 173 || Config.VersionType == Config.VERSION_alk) {
            issRId = AndroidUtil.getDrawableResourceId("smallicon_alk");
        } else if (Config.IsRedPTTVersion()) {
            issRId = AndroidUtil.getDrawableResourceId("red");
        }else if(issRId == R.drawable.normal || issRId == R.drawable.normal_middle){
            issRId = R.drawable.smalllogo;
        }
        return issRId;
    }


}
