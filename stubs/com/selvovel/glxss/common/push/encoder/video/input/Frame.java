// Stand-in for the third-party RTMP streaming library bundled into the SDK (not available here);
// used only by the orphan RtmpPublisher.
package com.selvovel.glxss.common.push.encoder.video.input;

/**
 * A raw YUV420 frame for the video encoder.
 */
public class Frame {
    private final byte[] buffer;

    public Frame(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
