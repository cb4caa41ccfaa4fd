/*
 * Public-field holder for one frame's bytes, size and descriptive values, with two type constants;
 * nothing is validated on assignment.
 */
package com.jaltatix.entity;

public class VideoFrame {
    public static final int TYPE_YUV  = 0;
    public static final int TYPE_H264 = 1;
    public long presentationTimeUs;
    public int width;
    public int height;
    public byte[] data;
    public int format;
    public int type;
    public String info;
    public int position;
    public int source;
    public String mimeType;
}
