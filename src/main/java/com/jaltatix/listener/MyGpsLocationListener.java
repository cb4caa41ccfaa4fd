/*
 * Receives GPS fixes and GPS engine status events from the Android location manager. Fixes from
 * the GPS provider go to PocService.onReceiveLocation. Each forwarded fix also stamps a static
 * wall-clock time. MyNetworkLocationListener reads that time to decide whether GPS has gone quiet.
 * Status, provider and satellite events are only logged.
 */
package com.jaltatix.listener;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.util.Iterator;

/**
 * GPS定位监听，保存PocService的引用，把定位结果交给它处理。
 */
public class MyGpsLocationListener implements LocationListener, GpsStatus.Listener {
    private static final String TAG = MyGpsLocationListener.class.getSimpleName();
    private PocService service;

    /**
     * Static, so every instance shares it; it stays 0 until the first GPS fix is forwarded, and a
     * 0 makes the network listener treat GPS as long silent.
     */
    private static long LastLocationTime;

    public MyGpsLocationListener(PocService service){
        this.service = service;
    }

    /**
     * 当位置发生改变时
     * @param location 位置
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Fixes from any other provider are dropped here, so registering this listener
            // elsewhere has no effect.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                Log.e(TAG,"onLocationChanged");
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
                service.onReceiveLocation(location);
                // Stamped after the service has the fix, using the wall clock, so readers must
                // also compare against System.currentTimeMillis.
                MyGpsLocationListener.setLastLocationTime(System.currentTimeMillis());
            }
        }
    }
    /**
     * 状态改变，如果处于服务区的提示。
     */
    public void onStatusChanged(String provider, int status, Bundle arg2) {
        // Other status values fall through with no log.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                Log.i(TAG, "当前GPS状态为服务区外状态");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.i(TAG, "当前GPS状态为暂停服务状态");
                break;
            case LocationProvider.AVAILABLE:
                Log.i(TAG, "当前GPS状态为可见状态");
                break;
        }
    }

    /**
     * No action is taken when the GPS provider is enabled or disabled.
     */
    public void onProviderEnabled(String provider) {
        if(LocationManager.GPS_PROVIDER.equals(provider)){
        }
    }

    public void onProviderDisabled(String provider) {
        if(LocationManager.GPS_PROVIDER.equals(provider)){
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // GPS状态变化时的回调，如卫星数
        GpsStatus status = ((LocationManager)service.getSystemService(Context.LOCATION_SERVICE)).getGpsStatus(null); // 取当前状态
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX://第一次定位
                Log.i(TAG, "第一次定位");
                int timeToFirstFix = status.getTimeToFirstFix();
                Log.i(TAG, "自GPS系统模块被开启至第一次定位所消耗的时间：" + timeToFirstFix);
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS://卫星状态改变
                //获取当前状态
                status.getMaxSatellites();
                Iterator<GpsSatellite> it = status.getSatellites().iterator();
                // count is every reported satellite, count1 those with SNR at or above the
                // preference threshold, count2 those with any SNR above zero; for SNRs 0, 15 and
                // 30 with threshold 20 this gives 3, 1 and 2.
                int count = 0;
                int count1 = 0;
                int count2 = 0;
                while (it.hasNext()) {
                    count++;
                    // The threshold is read from shared preferences once per satellite, falling
                    // back to Constant's default when unset.
                    int AvailableSatelliteSnr = AndroidUtil.loadSharedPreferences(service, Constant.AvailableSatelliteSnr,Constant.getDefaultAvailableSatelliteSnr());
                    GpsSatellite gpsSatellite = it.next();
                    if(gpsSatellite.getSnr()>=AvailableSatelliteSnr) {
                        count1++;
                    }
                    if(gpsSatellite.getSnr()>0) {
                        count2++;
                    }
                }
                Log.i(TAG, "搜索到：" + count + "颗卫星,有效卫星数1：" + count1+",有效卫星数2：" + count2
                );
                break;

            case GpsStatus.GPS_EVENT_STARTED://定位启动
                Log.i(TAG, "定位启动");
                break;

            case GpsStatus.GPS_EVENT_STOPPED://定位结束
                Log.i(TAG, "定位结束");
                break;
        }
    }

    /**
     * Milliseconds since the epoch of the last forwarded GPS fix.
     */
    public static long getLastLocationTime() {
        return LastLocationTime;
    }

    public static void setLastLocationTime(long LastLocationTime) {
        MyGpsLocationListener.LastLocationTime = LastLocationTime;
    }

}
