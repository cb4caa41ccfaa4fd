/*
 * Reports whether a class can be loaded by name; any Throwable, including a linkage error, counts
 * as absent.
 */
package com.selvovel.glxss.common.utils;

public class ReflectUtil {
    public static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
