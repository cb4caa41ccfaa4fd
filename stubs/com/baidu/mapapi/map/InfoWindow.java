// Stand-in for the Baidu map info window: the view shown, its anchor and vertical offset.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final View view;
    private final LatLng position;
    private final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }



    @Override
    public String toString() {
        return "InfoWindow{position=" + position + ", yOffset=" + yOffset + "}";
    }
}
