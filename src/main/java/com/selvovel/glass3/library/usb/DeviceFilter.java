/*
 * Describes USB devices by vendor id, product id and class, where -1 in any field accepts every
 * value, and builds a list of such filters from usb-device tags in an XML resource.
 * getDeviceFilters reads the attributes through intAttribute, so a missing or unparsable attribute
 * becomes the same -1 wildcard that matches checks for.
 */
package com.selvovel.glass3.library.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;

import com.selvovel.glxss.common.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One &lt;usb-device&gt; entry of a USB device filter xml; -1 matches any value.
 */
public class DeviceFilter {
    public final int vendorId;
    public final int productId;
    public final int deviceClass;

    public DeviceFilter(int vendorId, int productId, int deviceClass) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
    }

    /**
     * A null device never matches; otherwise every field that is not -1 must equal the device's
     * value.
     */
    public boolean matches(UsbDevice device) {
        if (device == null) {
            return false;
        }
        return (vendorId == -1 || device.getVendorId() == vendorId)
                && (productId == -1 || device.getProductId() == productId)
                && (deviceClass == -1 || device.getDeviceClass() == deviceClass);
    }

    public static List<DeviceFilter> getDeviceFilters(Context context, int xmlRes) {
        List<DeviceFilter> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(intAttribute(parser, "vendor-id"),
                            intAttribute(parser, "product-id"), intAttribute(parser, "class")));
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A parse error is logged, and the filters read before it are still returned.
            LogUtil.e("DeviceFilter", "", e);
        } finally {
            // Closing in finally releases the resource parser on both the normal and the error
            // path.
            parser.close();
        }
        return filters;
    }

    private static int intAttribute(XmlResourceParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return -1;
        }
        try {
            // Only a lowercase 0x prefix is read as hex, so "0x1d6b" gives 7531 just as "7531"
            // does; any other text that fails to parse falls back to -1.
            return value.startsWith("0x") ? Integer.parseInt(value.substring(2), 16) : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
