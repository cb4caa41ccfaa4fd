// Stand-in for the third-party RTMP streaming library bundled into the SDK (not available here);
// used only by the orphan RtmpPublisher.
package com.selvovel.glxss.common.push.encoder.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface GetAacData {
    void getAacData(ByteBuffer aacBuffer, MediaCodec.BufferInfo info);

    void onAudioFormat(MediaFormat mediaFormat);
}
