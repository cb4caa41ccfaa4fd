package com.selvovel.glass3.library;

import android.content.Context;

/**
 * The application context shared by the SDK's classes.
 */
public class GodApplicationHolder {
    public static Context sContext;
}
