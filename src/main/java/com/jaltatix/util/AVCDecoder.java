package com.jaltatix.util;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.jaltatix.entity.VideoFrame;
import com.jaltatix.session.VideoSession;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes a session's H.264/H.265 frames (Annex-B) with MediaCodec straight onto the given
 * surface, and reports each output format change to VideoSession.handleAVCDecodeOut.
 */
public class AVCDecoder {
	private static final String TAG = AVCDecoder.class.getSimpleName();
	private static final int MAX_QUEUE_SIZE = 60;

	private VideoSession videoSession;
	private Surface surface;
	private String mimeType;
	private MediaCodec mediaCodec;
	private BlockingQueue<VideoFrame> codeDataQueue = new LinkedBlockingQueue<>();
	private boolean isDecoding;
	private Object lockObject = new Object();
	private DecodeThread decodeThread;

	public AVCDecoder(Context context, VideoSession videoSession, Surface surface, String mimeType) {
		this.videoSession = videoSession;
		this.surface = surface;
		this.mimeType = mimeType;
		isDecoding = true;
		createMediaCodec();
		decodeThread = new DecodeThread();
		decodeThread.setPriority(Thread.MAX_PRIORITY);
		decodeThread.start();
	}

	public boolean createMediaCodec() {
		synchronized (lockObject) {
			try {
				Log.e(TAG, "createMediaCodec begin:" + mimeType);
				// The real size comes with the stream's parameter sets.
				MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, 1280, 720);
				mediaCodec = MediaCodec.createDecoderByType(mimeType);
				mediaCodec.configure(mediaFormat, surface, null, 0);
				mediaCodec.start();
				Log.e(TAG, "createMediaCodec finish");
				return true;
			} catch (Throwable tr) {
				Log.e(TAG, "createMediaCodec:" + tr.getMessage());
				if (mediaCodec != null) {
					mediaCodec.release();
					mediaCodec = null;
				}
				return false;
			}
		}
	}

	/**
	 * Queues a frame. A backlog over MAX_QUEUE_SIZE is dropped whole, since later frames depend
	 * on earlier ones; the picture recovers at the next key frame.
	 */
	public void decodeAVC(VideoFrame videoFrame) {
		if (codeDataQueue.size() > MAX_QUEUE_SIZE) {
			Log.e(TAG, "decodeAVC:backlog dropped:" + codeDataQueue.size());
			codeDataQueue.clear();
		}
		codeDataQueue.offer(videoFrame);
	}

	class DecodeThread extends Thread {
		@Override
		public void run() {
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			VideoFrame pending = null;
			while (isDecoding) {
				try {
					if (pending == null) {
						pending = codeDataQueue.poll(10, TimeUnit.MILLISECONDS);
					}
					synchronized (lockObject) {
						if (mediaCodec == null) {
							pending = null;
							continue;
						}
						if (pending != null) {
							int inputBufferIndex = mediaCodec.dequeueInputBuffer(10000);
							if (inputBufferIndex >= 0) {
								ByteBuffer inputBuffer = mediaCodec.getInputBuffers()[inputBufferIndex];
								inputBuffer.clear();
								int length = Math.min(pending.data.length, inputBuffer.capacity());
								inputBuffer.put(pending.data, 0, length);
								mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, pending.presentationTimeUs, 0);
								pending = null;
							}
						}
						int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
						while (outputBufferIndex >= 0 || outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
								videoSession.handleAVCDecodeOut(mediaCodec.getOutputFormat());
							} else {
								mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
							}
							outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
						}
					}
				} catch (Throwable e) {
					Log.e(TAG, "DecodeThread:" + e.getMessage());
					pending = null;
				}
			}
		}
	}

	public void close() {
		isDecoding = false;
		if (decodeThread != null) {
			try {
				decodeThread.join(1000);
			} catch (InterruptedException e) {
				Log.e(TAG, "close:" + e.getMessage());
			}
			decodeThread = null;
		}
		synchronized (lockObject) {
			if (mediaCodec != null) {
				try {
					mediaCodec.stop();
				} catch (Exception e) {
					Log.e(TAG, "close:" + e.getMessage());
				}
				mediaCodec.release();
				mediaCodec = null;
			}
		}
		codeDataQueue.clear();
		Log.e(TAG, "close");
	}
}
