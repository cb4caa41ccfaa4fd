/*
 * Closes any Closeable quietly: null is skipped, and an IOException from close is swallowed.
 */
package com.selvovel.glass3.library.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    public static void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
