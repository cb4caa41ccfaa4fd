// Stand-in for the Baidu location client: takes its fixes from Android's LocationManager (WGS-84, reported as outside China).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private LocationClientOption option = new LocationClientOption();
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * A scan span under 1000 ms asks each provider for a single fix; otherwise fixes come every span.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            try {
                if (option.getScanSpan() < 1000) {
                    locationManager.requestSingleUpdate(provider, androidListener, Looper.getMainLooper());
                } else {
                    locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0, androidListener, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider on this machine: that provider gives no fixes.
            }
        }
    }

    /**
     * Hands the freshest last-known fix of the providers to the listeners.
     */
    public void requestLocation() {
        if (!started) {
            return;
        }
        Location best = null;
        for (String provider : providers()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // Skipped, as in start().
            }
        }
        // Delivers synchronously on the calling thread, from each provider's cached last fix,
        // which can be old; Baidu's client instead asks for a new fix and answers later. With no
        // cached fix, no listener is called.
        if (best != null) {
            deliver(best);
        }
    }

    public void restart() {
        stop();
        start();
    }

    public void stop() {
        locationManager.removeUpdates(androidListener);
        started = false;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        LocationClientOption.LocationMode mode = option.getLocationMode();
        if (option.isOpenGps() && mode != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        bdLocation.setAltitude(location.getAltitude());
        bdLocation.setDirection(location.getBearing());
        bdLocation.setSpeed(location.getSpeed() * 3.6f);
        // Only the GPS and network types come out here; Baidu's client also reports other types,
        // such as failures, through getLocType.
        bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        // The coordinates are WGS-84, which the app takes from a fix marked as outside China.
        bdLocation.setLocationWhere(BDLocation.LOCATION_WHERE_OUT_CN);
        List<BDLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<BDLocationListener>(listeners);
        }
        for (BDLocationListener listener : copy) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
