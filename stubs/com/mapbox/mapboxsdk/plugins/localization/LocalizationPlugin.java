// Stand-in for the Mapbox localization plugin: records the language the map labels are set to.
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.Locale;

public final class LocalizationPlugin {
    private final Style style;
    private String language;

    public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.style = style;
    }

    public void matchMapLanguageWithDeviceDefault() {
        language = Locale.getDefault().getLanguage();
    }

    public String getLanguage() {
        return language;
    }
}
