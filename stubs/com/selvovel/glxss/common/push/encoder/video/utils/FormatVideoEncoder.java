// Stand-in for the third-party RTMP streaming library bundled into the SDK (not available here);
// used only by the orphan RtmpPublisher.
package com.selvovel.glxss.common.push.encoder.video.utils;

import android.media.MediaCodecInfo;

public enum FormatVideoEncoder {
    YUV420Dynamical(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible),
    SURFACE(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

    public final int colorFormat;

    FormatVideoEncoder(int colorFormat) {
        this.colorFormat = colorFormat;
    }
}
