// Stand-in for the Baidu geocoder: with no address service, it answers a reverse query with the coordinates as the address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener on the caller's thread before this returns, whereas Baidu's geocoder
     * answers later, once its network query ends.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (listener == null) {
            return false;
        }
        ReverseGeoCodeResult result;
        if (option.location == null) {
            result = new ReverseGeoCodeResult(null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
            address.street = option.location.latitude + "," + option.location.longitude;
            result = new ReverseGeoCodeResult(address);
        }
        listener.onGetReverseGeoCodeResult(result);
        return true;
    }
}
