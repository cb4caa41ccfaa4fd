/*
 * Takes network-provider fixes, always records their coordinates on PocService and calls
 * stopBaiduLocation. A fix is passed on as the reported location only when no GPS fix has arrived
 * for the GPS interval plus 60 seconds. The UploadGPSOnly preference can block that. The network
 * listener's own static timestamp is updated afterwards.
 */
package com.jaltatix.listener;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class MyNetworkLocationListener implements LocationListener {
    private static final String TAG = MyNetworkLocationListener.class.getSimpleName();
    private PocService service;
    /**
     * Static and shared by all instances; written here, read through getLastLocationTime.
     */
    private static long LastLocationTime;
    public MyNetworkLocationListener(PocService service){
        this.service = service;
    }

    public void onLocationChanged(final Location location) {
        if (location != null) {
            if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                Log.e(TAG,"onLocationChanged");
                // Coordinates are narrowed to float before being stored on the service.
                service.setNetworkLocation((float) location.getLatitude(), (float) location.getLongitude());
                service.stopBaiduLocation();

                // With GetGpsInterval returning 30, the limit is 60000 + 30000 = 90000 ms; a last
                // GPS fix 100 s ago gives 100000, so this fix is forwarded, while one 50 s ago
                // blocks it.
                long gpsLocationTimeInterval = System.currentTimeMillis()- MyGpsLocationListener.getLastLocationTime();
                Log.e(TAG,"gpsLocationTimeInterval:"+gpsLocationTimeInterval);
                if(gpsLocationTimeInterval>60*1000+service.GetGpsInterval()*1000){//超过GPS间隔加60秒没有GPS信号了。
                    // Returning here skips the timestamp update on the last line, so the network
                    // listener's time stays old whenever GPS-only upload is on.
                    if(AndroidUtil.loadSharedPreferences(service, "UploadGPSOnly",Constant.getDefaultUploadGPSOnly()))
                    {
                        return;
                    }
                    double altitude = location.getAltitude();
                    float bearing = location.getBearing();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    double accuracy = location.getAccuracy();
                    float speed = location.getSpeed();

                    Log.e(TAG,"Altitude："+altitude);
                    Log.e(TAG,"Bearing："+bearing);
                    Log.e(TAG,"Latitude："+latitude);
                    Log.e(TAG,"Longitude："+longitude);
                    Log.e(TAG,"Speed："+speed);
                    Log.e(TAG,"Accuracy："+accuracy);

                    Log.e(TAG,"onReceiveLocation:"+location.getLatitude()+","+location.getLongitude());

                    service.onReceiveLocation(location);
                }
                // Reached both when the fix was forwarded and when GPS was still recent enough to
                // keep it back.
                MyNetworkLocationListener.setLastLocationTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * These provider callbacks only log.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e(TAG,"onStatusChanged");

    }

    public void onProviderEnabled(String provider) {
        Log.e(TAG,"onProviderEnabled");
        if(LocationManager.NETWORK_PROVIDER.equals(provider)){

        }
    }

    public void onProviderDisabled(String provider) {
        Log.e(TAG,"onProviderDisabled");

        if(LocationManager.NETWORK_PROVIDER.equals(provider)){

        }
    }

    public static long getLastLocationTime() {
        return LastLocationTime;
    }

    public static void setLastLocationTime(long LastLocationTime) {
        MyNetworkLocationListener.LastLocationTime = LastLocationTime;
    }

}
