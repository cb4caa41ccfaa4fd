/*
 * Gets the device position from the Baidu location SDK and turns coordinates into a readable
 * address for PocService. initBaiduLocation must run first, because startBaiduLocation,
 * restartBaiduLocation and stopBaiduLocation each check for the client it creates. Fixes arrive in
 * MyBaiduLocationListener, which converts them to WGS-84 unless the location marker is 0. It hands
 * them to the service as the network location and, when GPS fixes are stale, also as the GPS
 * position. reverseGeoCode asks the Baidu geocoder for an address and falls back to the Android
 * system geocoder when that library is absent or its answer fails; both paths end in
 * service.setAddressLine.
 */
package com.jaltatix.manager;

import android.location.Address;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.listener.MyGpsLocationListener;
import com.jaltatix.listener.MyNetworkLocationListener;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.CoordinateUtil;
import com.jaltatix.util.Log;

import java.util.List;

public class BaiduLocationManager {
    private static final String TAG = BaiduLocationManager.class.getSimpleName();

    /**
     * Single shared instance, made by the first getInstance call, whose service is kept from then
     * on.
     */
    private static BaiduLocationManager instance;

    private LocationClient locationClient;

    /**
     * Wall-clock time in milliseconds of the last network fix passed to service.SetGps; it stays 0
     * until that happens. It is static so it can be read without the instance.
     */
    private static long LastLocationTime = 0;

    private PocService service;
    private GeoCoder mGeoCoder;

    /**
     * The geocoder is made only when the Baidu map library exists and its GeoCoder class can be
     * loaded. Otherwise mGeoCoder stays null and reverseGeoCode goes straight to the system
     * geocoder.
     */
    private BaiduLocationManager(PocService service) {
        this.service = service;
        if (AndroidUtil.isBaiduMapLibraryExist() && CommonUtil.isPresent("com.baidu.mapapi.search.geocode.GeoCoder")) {
            mGeoCoder = GeoCoder.newInstance();
            mGeoCoder.setOnGetGeoCodeResultListener(new MyGetGeoCoderResultListener());
        }
    }

    /**
     * Later calls return the same instance and ignore their argument.
     */
    public static BaiduLocationManager getInstance(PocService service) {
        if (instance == null) {
            instance = new BaiduLocationManager(service);
        }
        return instance;
    }

    public void initBaiduLocation() {
        // The null check keeps repeated calls from building a second client and registering a
        // second listener. Nothing happens while Baidu location is disabled in Config.
        if (Config.EnableBaiduLocation() && locationClient == null) {
            LocationClientOption option = new LocationClientOption();
            /**
             * 定位模式：高精度
             * LocationMode.Hight_Accuracy：高精度；
             * LocationMode. Battery_Saving：低功耗；
             * LocationMode. Device_Sensors：仅设备(Gps)；
             */
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

            //设置返回经纬度坐标类型
            //gcj02：国测局坐标；
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            option.setCoorType("bd09ll");

            // This one-minute span is only a default, because startBaiduLocation sets the scan
            // span again before each start.
            int span = 1000 * 60; //1分钟
            option.setScanSpan(span);

            //需要地址信息
            option.setIsNeedAddress(true);

            //使用gps
            option.setOpenGps(true);

            //GPS有效时不按照1S/1次频率输出GPS结果
            option.setLocationNotify(false);

            option.setIgnoreKillProcess(false);

            option.SetIgnoreCacheException(false);

            option.setEnableSimulateGps(false);

            //需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
            option.setIsNeedLocationDescribe(true);

            //需要POI结果
            option.setIsNeedLocationPoiList(true);

            // The service serves as the client's context. Coordinates come back as bd09ll, which
            // is why the listener converts them with CoordinateUtil.bd2wgs.
            locationClient = new LocationClient(service);

            locationClient.setLocOption(option);

            locationClient.registerLocationListener(new MyBaiduLocationListener());
        }
    }

    /**
     * Does nothing until initBaiduLocation has made the client, or while MyNetworkLocationListener
     * reports a non-zero last location time. A stopped client gets its scan span set and is
     * started; a running one is only asked for a fresh fix.
     */
    public void startBaiduLocation() {
        if (locationClient != null && MyNetworkLocationListener.getLastLocationTime() == 0) {
            if (!locationClient.isStarted()) {
                if (Config.EnableRequestLocationOnce(service)) {
                    // The span is 0 when only one location should be requested. Otherwise it is
                    // the service's GPS interval in seconds turned into milliseconds, so an
                    // interval of 30 gives 30000.
                    locationClient.getLocOption().setScanSpan(0);
                } else {
                    locationClient.getLocOption().setScanSpan(service.GetGpsInterval() * 1000);
                }
                locationClient.start();
                Log.i("startBaiduLocation", "start");
            } else {
                locationClient.requestLocation();
                Log.i("startBaiduLocation", "requestLocation");
            }
        }
    }

    /**
     * Uses the same guards as startBaiduLocation, but restarts the client without checking whether
     * it is running.
     */
    public void restartBaiduLocation() {
        if (locationClient != null && MyNetworkLocationListener.getLastLocationTime() == 0) {
            locationClient.restart();
            Log.i("restartBaiduLocation", "restart");
        }
    }

    public void stopBaiduLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            Log.i(TAG, "stopBaiduLocation");
        }
    }

    /**
     * Coordinates of the latest reverseGeoCode request. They are kept so getAddressUseSystemApi
     * can use them later when the asynchronous Baidu answer fails, and each call overwrites them.
     */
    private float reverseGeoCodeLat;
    private float reverseGeoCodeLng;

    /**
     * The coordinates go through wgs2bdLatLng only for the Baidu geocoder, while the system
     * fallback uses them unchanged. The Baidu answer arrives later in MyGetGeoCoderResultListener.
     */
    public void reverseGeoCode(float lat, float lng) {
        reverseGeoCodeLat = lat;
        reverseGeoCodeLng = lng;
        Log.e(TAG, "onGetReverseGeoCodeResult:reverseGeoCode:" + lat + "," + lng);

        if (mGeoCoder != null) {
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(CoordinateUtil.wgs2bdLatLng(lat, lng)));
        } else {
            getAddressUseSystemApi();
        }
    }

    /**
     * Resolves the stored coordinates through AndroidUtil.getAddress and sets nothing when that
     * returns null.
     */
    private void getAddressUseSystemApi() {
        Address address = AndroidUtil.getAddress(service, reverseGeoCodeLat, reverseGeoCodeLng);
        if (address != null) {
            Log.i(TAG, "getAddress:" + address.toString());
            int maxAddressLineIndex = address.getMaxAddressLineIndex();
            String addrStr = null;
            Log.i(TAG, "getAddress:MaxAddressLineIndex:" + maxAddressLineIndex);
            for (int i = 0; i <= maxAddressLineIndex; i++) {
                Log.i(TAG, "getAddress:AddressLine:" + address.getAddressLine(i));
                if (i == 0) {
                    addrStr = address.getAddressLine(i);
                }
            }
            // Without a first line, the text is built from the locality followed by the feature
            // name, or by the thoroughfare when there is no feature name.
            if (addrStr == null) {
                String featureName = address.getFeatureName();
                if (featureName == null) {
                    featureName = address.getThoroughfare();
                }
                addrStr = address.getLocality() + featureName;
            }
            service.setAddressLine(addrStr);
            Log.i(TAG, "getAddress:address:" + addrStr);
        }
    }

    public static long getLastLocationTime() {
        return LastLocationTime;
    }

    public static void setLastLocationTime(long locationTime) {
        LastLocationTime = locationTime;
    }

    /**
     * Receives fixes from the LocationClient. Any exception is logged and dropped, so it does not
     * leave the SDK callback.
     */
    public class MyBaiduLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            try {
                Log.e(TAG, "onReceiveLocation");

                if (bdLocation != null) {
                    double Altitude = bdLocation.getAltitude();
                    float Direction = bdLocation.getDirection();
                    double Latitude = bdLocation.getLatitude();
                    double Longitude = bdLocation.getLongitude();
                    float Speed = bdLocation.getSpeed();

                    Log.e(TAG, "Altitude：" + Altitude);
                    Log.e(TAG, "Direction：" + Direction);
                    Log.e(TAG, "Latitude：" + Latitude);
                    Log.e(TAG, "Longitude：" + Longitude);
                    Log.e(TAG, "Speed：" + Speed);
                    Log.e(TAG, "Describe：" + bdLocation.getLocationDescribe());

                    Log.e(TAG, "AddrStr：" + bdLocation.getAddrStr());

                    Log.e(TAG, "LocType:" + bdLocation.getLocType());
                    Log.e(TAG, "District:" + bdLocation.getDistrict());
                    Log.e(TAG, "StreetNumber:" + bdLocation.getStreetNumber());

                    // 只处理定位成功的结果类型
                    if (bdLocation.getLocType() == 66//
                            || bdLocation.getLocType() == 161//
                            || bdLocation.getLocType() == 61) {
                        float lat;
                        float lng;
                        // 位置标识为0时直接使用返回坐标，否则从百度坐标转换为wgs84
                        if (bdLocation.getLocationWhere() == 0) {
                            lat = (float) bdLocation.getLatitude();
                            lng = (float) bdLocation.getLongitude();
                        } else {
                            double[] latLng = CoordinateUtil.bd2wgs(bdLocation.getLatitude(), bdLocation.getLongitude());
                            lat = (float) latLng[0];
                            lng = (float) latLng[1];
                        }

                        // Every accepted fix updates the network location, even when it is not
                        // reported as the GPS position below.
                        service.setNetworkLocation(lat, lng);

                        Boolean UploadGPSOnly = AndroidUtil.loadSharedPreferences(service, "UploadGPSOnly", Constant.getDefaultUploadGPSOnly());
                        Log.e(TAG, "UploadGPSOnly:" + UploadGPSOnly);
                        // When only GPS positions may be uploaded, handling stops once the network
                        // location is stored.
                        if (UploadGPSOnly) {
                            return;
                        }

                        // The network fix stands in for GPS only when the last GPS fix is older
                        // than the GPS interval plus one minute. A 30 s interval gives 30000 +
                        // 60000 = 90000 ms, so a GPS fix 100000 ms old lets this fix through and
                        // one 80000 ms old does not.
                        long gpsLocationTimeInterval = System.currentTimeMillis() - MyGpsLocationListener.getLastLocationTime();
                        Log.e(TAG, "gpsLocationTimeInterval:" + gpsLocationTimeInterval);
                        if (gpsLocationTimeInterval > service.GetGpsInterval() * 1000 + 1000 * 60) {
                            service.SetGps(lat, lng, 0, 0, 0);
                            if (service.getMainView() != null) {
                                service.getMainView().onReceiveBaiduLocation(bdLocation);
                            }
                            // Records when a network fix was last reported as the position.
                            setLastLocationTime(System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Receives the answers to reverseGeoCode; forward geocoding results are ignored.
     */
    class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            try {
                Log.e(TAG, "onGetReverseGeoCodeResult:result:" + result);

                // A missing or failed answer falls back to the system geocoder, which uses the
                // coordinates stored by reverseGeoCode.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    getAddressUseSystemApi();
                } else {
                    String address;

                    ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
                    Log.e(TAG, "onGetReverseGeoCodeResult:addressComponent:" + addressDetail);
                    // Without address details, no address is set at all.
                    if (addressDetail != null) {
                        List<PoiInfo> poiList = result.getPoiList();
                        Log.e(TAG, "onGetReverseGeoCodeResult:poiList:" + poiList);
                        // When there is any POI, the first one's name is appended after city,
                        // district, street and street number to form the address line.
                        if (poiList != null && poiList.size() > 0) {
                            Log.e(TAG, "onGetReverseGeoCodeResult:poiList.size:" + poiList.size());
                            address = addressDetail.city + addressDetail.district + addressDetail.street + addressDetail.streetNumber + poiList.get(0).name;
                        } else {
                            address = addressDetail.city + addressDetail.district + addressDetail.street + addressDetail.streetNumber;
                        }
                        service.setAddressLine(address);
                        Log.e(TAG, "onGetReverseGeoCodeResult:address:" + address);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onGetReverseGeoCodeResult:" + e.getMessage());
            }
        }
    }
}
