// Stand-in for the third-party RTMP streaming library bundled into the SDK (not available here);
// used only by the orphan RtmpPublisher.
package com.selvovel.glxss.common.push.encoder.audio;

public interface GetMicrophoneData {
    void inputPCMData(byte[] buffer, int size, int format);
}
