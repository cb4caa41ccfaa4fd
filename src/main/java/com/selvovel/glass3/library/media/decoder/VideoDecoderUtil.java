/*
 * Decodes H.264 ("video/avc") data with an Android MediaCodec in synchronous buffer mode and
 * renders the output to a Surface. Calls must follow this order: build with a surface and size,
 * call startCodec to pick and start a decoder, feed encoded frames through onFrame, and finish
 * with stopCodec. Each onFrame queues one input and releases at most one ready output.
 */
package com.selvovel.glass3.library.media.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.TimestampClock;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoderUtil {

	public static final String TAG = VideoDecoderUtil.class.getSimpleName();
	private Surface surface;
	private SurfaceHolder surfaceHolder;
	private MediaCodec codec;
	private int width;
	private int height;
	/**
	 * When null, input timestamps come from System.currentTimeMillis().
	 */
	private TimestampClock timestampClock;
	
	MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	
	int decoderState = 0;
	
	public VideoDecoderUtil(Surface surface, int width, int height) {
		this.surface = surface;
		
		this.width = width;
		
		this.height = height;
	}
	
	public VideoDecoderUtil(SurfaceHolder surfaceHolder, int width, int height) {
		this.surfaceHolder = surfaceHolder;
		this.surface = surfaceHolder.getSurface();
		this.width = width;
		this.height = height;
	}
	
	public VideoDecoderUtil(SurfaceHolder surfaceHolder) {
		// Takes the size from the holder's current surface frame at construction time.
		this(surfaceHolder, surfaceHolder.getSurfaceFrame().width(), surfaceHolder.getSurfaceFrame().height());
	}

	public void startCodec() {
		configureCodec();
	}

	private void configureCodec() {
		MediaCodecList mediaCodec = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
		
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
		// If no decoder supports this format and size, or creation fails, this returns with codec
		// still null.
		String decoderName = mediaCodec.findDecoderForFormat(format);
		LogUtil.w(TAG, "Decoder name = " + decoderName);
		if (decoderName == null) {
			return;
		}
		try {
			codec = MediaCodec.createByCodecName(decoderName);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// Configuring with the surface sends decoded frames straight to it. Passing no crypto and
		// flags 0 sets the codec up as a decoder.
		codec.configure(format, surface, null, 0);
		codec.start();
	}

	public boolean onFrame(byte[] buf, int offset, int length) {
		// A timeout of -1 blocks until an input buffer is free, so this call waits as long as the
		// decoder is not taking input.
		int inputBufIndex = codec.dequeueInputBuffer(-1);
		if (inputBufIndex >= 0) {
			ByteBuffer byteBuffer = codec.getInputBuffer(inputBufIndex);
			byteBuffer.clear();
			// put throws BufferOverflowException if length exceeds the buffer's capacity.
			byteBuffer.put(buf, offset, length);
			codec.queueInputBuffer(inputBufIndex, 0, length, timestampClock != null ? timestampClock.currentTimeMillis() : System.currentTimeMillis(), 0);
		}
		// A timeout of 0 polls once. Negative results, such as try-again-later or format-changed,
		// are skipped, and any remaining output is picked up on later calls.
		int index = codec.dequeueOutputBuffer(bufferInfo, 0);
		if (index >= 0) {
			// If the codec was configured with a surface, then passing true
			// to releaseOutputBuffer would render the buffer.
			// Otherwise, the buffer would just be returned to the codec for
			// later use.
			codec.releaseOutputBuffer(index, surface != null);
		}
		return true;
	}

	/**
	 * Tries release even if stop throws, and nulls codec either way, so a second call does
	 * nothing.
	 */
	public void stopCodec() {
		try {
			if (codec != null) {
				codec.stop();
			}
			if (codec != null) {
				codec.release();
			}
			codec = null;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (codec != null) {
					codec.release();
				}
			} catch (Exception releaseError) {
				releaseError.printStackTrace();
			}
			codec = null;
		}
	}

}
