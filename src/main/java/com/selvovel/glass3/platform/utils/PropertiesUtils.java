/*
 * Loads Java properties files from the app's assets. The overload taking an int always opens the
 * sdkConfig asset and returns a Properties object, which is empty or partly filled when opening or
 * parsing fails. The overload taking a path returns null on any failure, so its callers must check
 * for null.
 */
package com.selvovel.glass3.platform.utils;

import android.content.Context;

import com.selvovel.glxss.common.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
    private static final String logTag = PropertiesUtils.class.getSimpleName();

    public static Properties getProperties(Context context, int productId) {
        Properties prop = new Properties();
        InputStream in = null;

        try {
            in = context.getAssets().open(Constacts.SDK_CONFIG_NAME);
            // Properties.load reads ISO 8859-1 text, so non-Latin characters in the asset need
            // escapes.
            prop.load(in);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(logTag, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return prop;
    }

    public static Properties getProperties(Context context, String path) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            props.load(in);
        } catch (Exception e) {
            props = null;
            LogUtil.e(logTag, e);
            if (in != null) {
                try {
                    in.close();
                } catch (Exception closeException) {
                    LogUtil.e(logTag, closeException);
                }
            }
            return props;
        }
        // Reached only after a successful load, so in is non-null here.
        try {
            in.close();
        } catch (Exception e) {
            LogUtil.e(logTag, e);
        }
        return props;
    }

}
