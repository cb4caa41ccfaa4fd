/*
 * Defines integer codes for four display stream formats, and a wrapper that stores one code,
 * tagged with a marker annotation that is kept in class files but not visible at runtime.
 */
package com.selvovel.glass3.library.lcd;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *显示流格式
 */

public class DisplayStreamFormat {
    /**
     * 1080P YUV格式
     */
    public final static int DISPLAY_STREAM_FORMAT_YV12_1080P = 0;

    /**
     * 720P YUV格式
     */
    public final static int DISPLAY_STREAM_FORMAT_720P = 1;

    /**
     * 480P YUV格式
     */
    public final static int DISPLAY_STREAM_FORMAT_480P = 2;

    /**
     * YUV设置640X400格式
     */
    public final static int DISPLAY_STREAM_FORMAT_640X400 = 3;
    
    @Retention(RetentionPolicy.CLASS)
    @interface DefDisplayStreamFormat {

    }

    private int value = 0;
    /**
     * Stores the code as given; it is not checked against the four constants, so any int is
     * accepted.
     */
    public DisplayStreamFormat(@DefDisplayStreamFormat int value) {
        this.value = value;
    }
}
