/*
 * Controls location for the service. It switches device GPS on or off through broadcasts,
 * registers platform GPS and network listeners alongside baiduLocationManager, and forwards each
 * fix to the service and its main view. requestLocationUpdates registers only while the service is
 * in state 2 and needs location, and it stamps lastRequestLocationUpdatesTime.
 * postDelayRequestLocationUpdates uses that stamp to set an alarm no sooner than one GPS interval
 * after the last request and no sooner than the given delay. stopLocationUpdates removes the
 * registrations and cancels that alarm.
 */
package com.jaltatix.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;

import com.jaltatix.KeepAliveUtil;
import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.listener.MyGpsLocationListener;
import com.jaltatix.listener.MyNetworkLocationListener;
import com.jaltatix.util.Log;

//定位相关信息
public class MyLocationManager {
    private static final String TAG = MyLocationManager.class.getSimpleName();
    private PocService service;
    private BaiduLocationManager baiduLocationManager;
    private MyGpsLocationListener myGpsLocationListener;
    private MyNetworkLocationListener myNetworkLocationListener;
    /**
     * Set true by requestLocationUpdates after registering and false by stopLocationUpdates.
     * setRequestLocationUpdates can also change it without touching any listener.
     */
    private boolean isRequestLocationUpdates = false;//是否调用了requestLocationUpdates
    /**
     * Created on first scheduling and kept, so every later cancel and reschedule acts on the same
     * intent.
     */
    private PendingIntent PendingIntent_RequestLocationUpdates;//请求定位的pendingIntent
    /**
     * Epoch milliseconds of the last registration pass, 0 until then. With 0, the elapsed time
     * exceeds any interval, so the first postDelayRequestLocationUpdates call waits exactly delay.
     */
    private long lastRequestLocationUpdatesTime;//上次重新请求位置信息的更新的时间
    /**
     * The two listeners are built once here so that register and removeUpdates calls always refer
     * to the same instances. The provider dumps that follow only log diagnostics.
     */
    public MyLocationManager(PocService service){
        this.service = service;
        baiduLocationManager =  BaiduLocationManager.getInstance(service);
        this.myGpsLocationListener  = new MyGpsLocationListener(service);
        this.myNetworkLocationListener  = new MyNetworkLocationListener(service);
        printGpsProvider();
        printNetworkProvider();
    }

    /**
     * Logs the platform GPS provider's capabilities. A missing provider logs nothing, and any
     * exception is only logged.
     */
    public void printGpsProvider(){
        try{
            LocationManager locationManager = (LocationManager)service.getSystemService(Context.LOCATION_SERVICE);
            LocationProvider lp = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            if(lp!=null){
                int accuracy = lp.getAccuracy();
                String name = lp.getName();
                int powerRequirement = lp.getPowerRequirement();
                boolean hasMonetaryCost = lp.hasMonetaryCost();
                boolean requiresCell = lp.requiresCell();
                boolean requiresNetwork = lp.requiresNetwork();
                boolean requiresSatellite = lp.requiresSatellite();
                boolean supportsAltitude = lp.supportsAltitude();
                boolean supportsBearing = lp.supportsBearing();
                boolean supportsSpeed = lp.supportsSpeed();
                Log.d("GPS_PROVIDER","Accuracy:"+accuracy);
                Log.d("GPS_PROVIDER","Name:"+name);
                Log.d("GPS_PROVIDER","PowerRequirement:"+powerRequirement);
                Log.d("GPS_PROVIDER","hasMonetaryCost:"+hasMonetaryCost);
                Log.d("GPS_PROVIDER","requiresCell:"+requiresCell);
                Log.d("GPS_PROVIDER","requiresNetwork:"+requiresNetwork);
                Log.d("GPS_PROVIDER","requiresSatellite:"+requiresSatellite);
                Log.d("GPS_PROVIDER","supportsAltitude:"+supportsAltitude);
                Log.d("GPS_PROVIDER","supportsBearing:"+supportsBearing);
                Log.d("GPS_PROVIDER","supportsSpeed:"+supportsSpeed);
            }
        }catch (Exception e){
            Log.d(TAG,"printGpsProvider:"+e.getMessage());
        }
    }

    /**
     * Same diagnostic dump as printGpsProvider, for the network provider.
     */
    public void printNetworkProvider(){
        try{
            LocationManager locationManager = (LocationManager)service.getSystemService(Context.LOCATION_SERVICE);
            LocationProvider lp = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
            if(lp!=null){
                int accuracy = lp.getAccuracy();
                String name = lp.getName();
                int powerRequirement = lp.getPowerRequirement();
                boolean hasMonetaryCost = lp.hasMonetaryCost();
                boolean requiresCell = lp.requiresCell();
                boolean requiresNetwork = lp.requiresNetwork();
                boolean requiresSatellite = lp.requiresSatellite();
                boolean supportsAltitude = lp.supportsAltitude();
                boolean supportsBearing = lp.supportsBearing();
                boolean supportsSpeed = lp.supportsSpeed();
                Log.d("NETWORK_PROVIDER","Accuracy:"+accuracy);
                Log.d("NETWORK_PROVIDER","Name:"+name);
                Log.d("NETWORK_PROVIDER","PowerRequirement:"+powerRequirement);
                Log.d("NETWORK_PROVIDER","hasMonetaryCost:"+hasMonetaryCost);
                Log.d("NETWORK_PROVIDER","requiresCell:"+requiresCell);
                Log.d("NETWORK_PROVIDER","requiresNetwork:"+requiresNetwork);
                Log.d("NETWORK_PROVIDER","requiresSatellite:"+requiresSatellite);
                Log.d("NETWORK_PROVIDER","supportsAltitude:"+supportsAltitude);
                Log.d("NETWORK_PROVIDER","supportsBearing:"+supportsBearing);
                Log.d("NETWORK_PROVIDER","supportsSpeed:"+supportsSpeed);
            }
        }catch (Exception e){
            Log.d(TAG,"printNetworkProvider:"+e.getMessage());
        }
    }

    public void onReceiveLocation(Location location) {
        if (location != null) {
            double altitude = location.getAltitude();
            float bearing = location.getBearing();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            float speed = location.getSpeed();
            // Speed arrives in metres per second and is passed on in km/h, so 10 m/s becomes 36.
            // Latitude and longitude are narrowed to float, about seven significant digits.
            service.SetGps((float) latitude, (float) longitude, altitude, bearing, speed * 3.6f);
            // The main view may be absent; the fix still reaches the service through SetGps.
            if(service.getMainView() != null) {
                service.getMainView().onReceiveLocation((float) latitude, (float) longitude);
            }
        }
    }

    public void postDelayRequestLocationUpdates(int delay) {
        Log.e(TAG,"postDelayRequestLocationUpdates");
        // Cancelling first makes repeated calls replace the pending alarm rather than add another.
        KeepAliveUtil.cancelPendingIntent(this.PendingIntent_RequestLocationUpdates);

        // GetGpsInterval is in seconds, while time and delay are milliseconds. Example: interval
        // 30 s, last request 10 s ago and delay 5000 gives 20000; a last request 40 s ago gives
        // 5000.
        int GpsInterval = service.GetGpsInterval() * 1000;
        int time = 0;
        //距上次请求定位未满位置间隔时，补足剩余时间；最终延时取剩余时间与delay中的较大值
        long time_interval = System.currentTimeMillis() - lastRequestLocationUpdatesTime;
        if(time_interval < GpsInterval){
            time = (int) (GpsInterval - time_interval);
        }
        if(time < delay){
            time = delay;
        }

        Log.e(TAG,"postDelayRequestLocationUpdates:time:"+time);
        if(PendingIntent_RequestLocationUpdates==null){
            PendingIntent_RequestLocationUpdates = KeepAliveUtil.getPendingIntent("com.jaltatix.RequestLocationUpdates", 5);
        }
        KeepAliveUtil.setAlarm(this.PendingIntent_RequestLocationUpdates, time);
    }

    /**
     * Sends every supported off switch: the two intent-based broadcasts, mode 0 through
     * setUniproGps, and the main view's device handler when one exists. openGps sends the matching
     * on values, with mode 3 for the mode-based switches.
     */
    public void closeGPS() {
        setUniproGps(0);
        setHuafeiGps(0);
        setTELOTE300GPS(false);
        // The view and its handler may both be missing; the broadcasts above are sent regardless.
        if(service.getMainView()!=null&&service.getMainView().GetDeviceHandler() != null){
            service.getMainView().GetDeviceHandler().setGps(0);
        }
    }

    public void openGps() {
        setHuafeiGps(1);
        setTELOTE300GPS(true);
        setUniproGps(3);
        if(service.getMainView()!=null&&service.getMainView().GetDeviceHandler() != null){
            service.getMainView().GetDeviceHandler().setGps(3);
        }
    }

    /**
     * Any value other than 1 sends the off action.
     */
    public void setHuafeiGps(int gps) {//gps是1打开,0关闭
        Intent i = new Intent();
        if (gps == 1) {
            i.setAction("android.intent,action.GPS_ON");
        } else {
            i.setAction("android.intent,action.GPS_OFF");
        }
        service.sendBroadcast(i);
    }

    private void setTELOTE300GPS(boolean open) {
        Intent i = new Intent("android.app.action.SetGpsSwitch");
        // The "enabled" extra carries true to switch GPS on and false to switch it off.
        i.putExtra("enabled", open);
        service.sendBroadcast(i);
    }

    public void setUniproGps(int mode) {
        Intent intent = new Intent("unipro.gps.set");
        //GPS 关闭  0  高精度  3
        intent.putExtra("gps_mode", mode);
        service.sendBroadcast(intent);
        Log.i(TAG, "setUniproGps");
    }

    public void requestLocationUpdates() {
        // In any state other than 2 nothing happens: no registration, no timestamp and no change
        // to the flag.
        if(service.GetCurrentState() != 2){
            return;
        }
        int GpsInterval = service.GetGpsInterval();//设置中的位置时间
        // Without privilege 2048, the interval is forced to 5 seconds whatever the setting.
        if(!service.hasPrivilege(2048)){
            GpsInterval = 5;
        }
        boolean needLocation = service.needLocation();
        Log.i("requestLocationUpdates","GpsInterval:"+GpsInterval);
        Log.i("requestLocationUpdates","needLocation:"+needLocation);
        // No need for location, or an interval of zero or less, skips everything, including
        // baiduLocationManager.
        if (needLocation&&GpsInterval>0) {
            try {
                Log.i("requestLocationUpdates","EnableRequestLocationOnce:"+Config.EnableRequestLocationOnce(service));
                LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);// 注册监听
                // In single-shot mode each provider delivers one fix. Otherwise both providers get
                // a minimum time of the interval in milliseconds, such as 5000 for 5 s, and no
                // minimum distance.
                if(Config.EnableRequestLocationOnce(service)){
                    lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, myGpsLocationListener, null);
                }else{
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, GpsInterval * 1000, 0, myGpsLocationListener);
                }
                if(Config.EnableRequestLocationOnce(service)){
                    lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, myNetworkLocationListener, null);
                }else{
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GpsInterval * 1000, 0, myNetworkLocationListener);
                }
                Log.i("requestLocationUpdates","request");
                // Registers the GPS listener for satellite status as well; stopLocationUpdates
                // removes this registration separately.
                lm.addGpsStatusListener(myGpsLocationListener);
            } catch (Exception e) {
                Log.i("requestLocationUpdates","Exception:"+e.getMessage());
            }
            baiduLocationManager.startBaiduLocation();
            lastRequestLocationUpdatesTime = System.currentTimeMillis();
            isRequestLocationUpdates = true;
        }
    }

    public void stopLocationUpdates() {
        Log.i(TAG, "stopLocationUpdates");
        LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(myGpsLocationListener);
        lm.removeUpdates(myNetworkLocationListener);
        baiduLocationManager.stopBaiduLocation();
        // Also cancels any alarm set by postDelayRequestLocationUpdates.
        KeepAliveUtil.cancelPendingIntent(this.PendingIntent_RequestLocationUpdates);
        try {
            // Wrapped on its own so that an exception here is logged without skipping the flag
            // reset below.
            lm.removeGpsStatusListener(this.myGpsLocationListener);
        } catch (Exception e) {
            Log.i(TAG, "stopLocationUpdates:Exception:" + e.getMessage());
        }
        isRequestLocationUpdates = false;
    }

    public boolean isRequestLocationUpdates() {
        return isRequestLocationUpdates;
    }

    /**
     * Changes only the flag; no listener is registered or removed.
     */
    public void setRequestLocationUpdates(boolean requestLocationUpdates) {
        isRequestLocationUpdates = requestLocationUpdates;
    }

    public void initBaiduLocation() {
        baiduLocationManager.initBaiduLocation();
    }

    public void restartBaiduLocation() {
        baiduLocationManager.restartBaiduLocation();
    }

    public void stopBaiduLocation() {
        baiduLocationManager.stopBaiduLocation();
    }

    /**
     * Runs requestLocationUpdates with all its state, privilege and interval checks; existing
     * registrations are not removed first.
     */
    public void reRequestLocationUpdates(){
        requestLocationUpdates();
    }

    public BaiduLocationManager getBaiduLocationManager() {
        return baiduLocationManager;
    }
}
