/*
 * Decodes AAC audio frames with an Android MediaCodec and plays the resulting PCM through an
 * AudioTrack, also passing the samples to AudioRecordManager.bufferFarend and storing a clock
 * offset on the video session. decodeAAC puts frames in a short queue; depending on a stored
 * preference, either codec callbacks on a dedicated looper thread or two polling threads move
 * frames into input buffers and take decoded output. releaseOutputBuffer regroups output into
 * 160-byte chunks and either posts them to a playback looper thread or writes them directly.
 * lockObject guards the codec and the parked input-buffer list, closeLockObject guards playback
 * and teardown; codec errors lead to a restart or a full recreate.
 */
package com.jaltatix.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.VideoFrame;
import com.jaltatix.manager.AudioRecordManager;
import com.jaltatix.session.VideoSession;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AACDecoder {
	private static final String TAG = AACDecoder.class.getSimpleName();

	private MediaCodec mediaCodec;
	private MediaFormat mediaFormat;
	private static final String MIME_TYPE = "audio/mp4a-latm";

	/**
	 * Frames waiting for an input buffer; decodeAAC trims it so at most six frames are held right
	 * after an offer (five kept plus the new one).
	 */
	private BlockingQueue<VideoFrame> codeDataQueue= new LinkedBlockingQueue<>();
	private AudioTrack audioTrack;
	/**
	 * Set true in the constructor before the codec is created and cleared only in close; the
	 * polling loops run while it holds, and releaseOutputBuffer stops emitting chunks once it
	 * turns false.
	 */
	private boolean isDecoding = false;
	private LoudnessEnhancer loudnessEnhancer;
	/**
	 * Last gain applied to the LoudnessEnhancer, starting at 0, so setTargetGain is only called
	 * when the requested value changes.
	 */
	private int lastLoudnessEnhancerTargetGain;

	private MediaCodecCallbackThread mediaCodecCallbackThread;
	private Handler mediaCodecCallbackHandler;
	private PlayThread playThread;
	private Handler playHandler;
	/**
	 * Guards mediaCodec, its buffer calls and availableInputBufferIdList across the polling
	 * threads, codec callbacks, decodeAAC and the restart paths.
	 */
	private Object lockObject = new Object();

	private long lastQueueInputBufferTime;
	private Context context;
	private ReleaseOutputBufferThread releaseOutputBufferThread;
	private QueueInputBufferThread queueInputBufferThread;
	/**
	 * Only ever incremented, so reCreateMediaCodec performs at most one close-and-create for the
	 * lifetime of this object.
	 */
	private int reCreateMediaCodecCount;
	/**
	 * Restarts since the last successful createMediaCodec, which resets it to zero; once it
	 * reaches three, restartMediaCodec recreates instead.
	 */
	private int restartMediaCodecCount;

	private VideoSession videoSession;
	/**
	 * Asynchronous mode only: input indices the codec offered while no frame was waiting;
	 * queueInputBuffer removes an index once filled, and closing or restarting the codec clears
	 * the list.
	 */
	private ArrayList<Integer> availableInputBufferIdList = new ArrayList<>();
	/**
	 * Serializes AudioTrack writes and LoudnessEnhancer changes against close, which releases and
	 * nulls those objects while holding it.
	 */
	private Object closeLockObject = new Object();
	public AACDecoder(Context context,VideoSession videoSession){
		this.videoSession=videoSession;
		this.context=context;
		// createMediaCodec reads the same preference again, so the threads started here match the
		// mode the codec is configured in.
		boolean enableAsynchronousMediacodecMode = AndroidUtil.loadSharedPreferences(context,Constant.EnableAsynchronousMediacodecMode,Constant.getDefaultEnableAsynchronousMediacodecMode());
		if (enableAsynchronousMediacodecMode){
			mediaCodecCallbackThread=new MediaCodecCallbackThread();
			mediaCodecCallbackThread.setPriority(Thread.MAX_PRIORITY);
			mediaCodecCallbackThread.start();
			// createMediaCodec passes this handler to setCallback, so the callback thread must
			// have built it before the codec is created.
			while (mediaCodecCallbackHandler==null){
				CommonUtil.sleep(20);
			}

			// PlayThread is not waited for; until its playHandler exists, releaseOutputBuffer
			// writes chunks straight to the AudioTrack.
			playThread=new PlayThread();
			playThread.setPriority(Thread.MAX_PRIORITY);
			playThread.start();
		}

		// Must be true before the polling threads below start, or their loops would end
		// immediately.
		isDecoding = true;
		createMediaCodec();
		createAudioTrack();
		if (!enableAsynchronousMediacodecMode){
			releaseOutputBufferThread=new ReleaseOutputBufferThread();
			releaseOutputBufferThread.setPriority(Thread.MAX_PRIORITY);
			releaseOutputBufferThread.start();

			queueInputBufferThread=new QueueInputBufferThread();
			queueInputBufferThread.setPriority(Thread.MAX_PRIORITY);
			queueInputBufferThread.start();
		}
	}

	/**
	 * Polls for decoded output with a zero timeout and hands each ready buffer to
	 * releaseOutputBuffer; when nothing is ready or the codec is absent it sleeps 20 ms before
	 * trying again.
	 */
	class ReleaseOutputBufferThread extends Thread{
		public void run() {
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				while (isDecoding) {
					Log.d(TAG, "ReleaseOutputBufferThread run");
					boolean isSleep = true;
					try {
						if (mediaCodec!=null) {
							int outputBufferIndex = -1;
							ByteBuffer[] outputBuffers=null;
							// The dequeue and the buffer-array fetch happen under the lock so they
							// see one codec instance; the data itself is processed outside it.
							synchronized (lockObject) {
								if (mediaCodec != null) {
									outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
									outputBuffers = mediaCodec.getOutputBuffers();
								}
							}
							Log.e(TAG, "outputBufferIndex:" + outputBufferIndex);
							// Negative results (no buffer yet, or format and buffer-change
							// notices) and the initial -1 when the codec is null all lead to a
							// sleep.
							if (outputBufferIndex >= 0) {
								isSleep=false;
								ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
								releaseOutputBuffer(outputBufferIndex, outputBuffer, bufferInfo);
							}
						}
					}catch (Throwable e){
						// catchThrowable may restart or recreate the codec; the loop keeps running
						// either way.
						catchThrowable("ReleaseOutputBufferThread",e);
					}
					if (isSleep){
						CommonUtil.sleep(20);
					}
				}
		}
	}

	/**
	 * Under lockObject, asks for an input buffer only when a frame is waiting and passes it to
	 * queueInputBuffer, sleeping 20 ms whenever no buffer was obtained.
	 */
	class QueueInputBufferThread extends Thread{
		public void run() {
			while (isDecoding) {
				Log.d(TAG, "QueueInputBufferThread run");
				boolean isSleep = true;
				// Error handling also runs inside this block, so restartMediaCodec takes
				// lockObject again; Java monitors are reentrant, so that does not block.
				synchronized (lockObject) {
					try {
						if (codeDataQueue.peek() != null) {
							if (mediaCodec != null) {
								Log.i(TAG, "codeDataQueue.size:" + codeDataQueue.size());
								int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
								Log.e(TAG, "inputBufferIndex:" + inputBufferIndex);
								if (inputBufferIndex >= 0) {
									isSleep = false;
									ByteBuffer inputBuffer = mediaCodec.getInputBuffers()[inputBufferIndex];
									queueInputBuffer(inputBufferIndex, inputBuffer);
								}
							}
						}
					}catch (Throwable e){
						catchThrowable("QueueInputBufferThread",e);
					}
				}
				if (isSleep){
					CommonUtil.sleep(20);
				}
			}
		}
	}


	/**
	 * Only the first call acts; createMediaCodec calls back here when it fails, and the counter
	 * stops that from repeating more than once.
	 */
	public void reCreateMediaCodec(){
		if (reCreateMediaCodecCount<1) {
			reCreateMediaCodecCount++;
			closeMediaCodec();
			createMediaCodec();
		}
	}

	//创建解码器
	public boolean createMediaCodec()
	{
		// Returns false when any step throws; the one recreate attempt triggered in that case does
		// not change the returned value.
		boolean result = true;
		synchronized (lockObject) {
			try {
				Log.e(TAG, "createMediaCodec begin");
				// restartMediaCodec later reconfigures the codec with this same mediaFormat
				// object, so the ADTS, LC profile, mono mask and 1600-byte input limit also apply
				// after a restart.
				mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE,
						Config.Frequency, Config.ChannelCount);
				// 设置解码后音轨模式
				mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK,
						AudioFormat.CHANNEL_OUT_MONO);
				mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1600);
				mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
						MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS,1);

				byte []   data = { (byte)0x15, (byte)0x88 };
				ByteBuffer byteBuffer = ByteBuffer.wrap(data);
				mediaFormat.setByteBuffer("csd-0",byteBuffer);

				mediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
				boolean enableAsynchronousMediacodecMode = AndroidUtil.loadSharedPreferences(context,Constant.EnableAsynchronousMediacodecMode,Constant.getDefaultEnableAsynchronousMediacodecMode());
				// In asynchronous mode callbacks run on MediaCodecCallbackThread's looper;
				// setCallback precedes configure so the codec starts in that mode.
				if (enableAsynchronousMediacodecMode) {
					mediaCodec.setCallback(new MediaCodec.Callback() {
						@Override
						public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
							Log.e(TAG,"onOutputFormatChanged");
						}

						@Override
						public void onError(MediaCodec codec, MediaCodec.CodecException e) {
							Log.e(TAG,"onError");
							// Locking here keeps a restart or recreate from overlapping buffer
							// calls made on other threads.
							synchronized (lockObject) {
								catchThrowable("onError",e);
							}
						}

						@Override
						public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
							Log.e(TAG,"onOutputBufferAvailable");
							try {
								ByteBuffer outputBuffer;
								// Only fetching the buffer is locked; releaseOutputBuffer takes
								// the lock itself when it hands the index back.
								synchronized (lockObject) {
									outputBuffer = codec.getOutputBuffer(index);
								}
								releaseOutputBuffer(index,outputBuffer,info);
							} catch (Throwable e) {
								catchThrowable("onOutputBufferAvailable",e);
							}
						}

						@Override
						public void onInputBufferAvailable(MediaCodec codec, int index) {
							Log.e(TAG,"onInputBufferAvailable");
							synchronized (lockObject) {
								try {
									// A waiting frame fills the buffer at once; otherwise the
									// index is parked so decodeAAC can ask for it when the next
									// frame arrives.
									if (codeDataQueue.peek() != null) {
										ByteBuffer inputBuffer = codec.getInputBuffer(index);
										queueInputBuffer(index,inputBuffer);
									}else {
										availableInputBufferIdList.add(index);
									}
								} catch (Throwable e) {
									catchThrowable("onInputBufferAvailable",e);
								}
							}
						}
					},mediaCodecCallbackHandler);
				}
				// Runs in both modes; restartMediaCodecCount is reset only after start succeeds.
				mediaCodec.configure(mediaFormat, null, null, 0);
				mediaCodec.start();
				restartMediaCodecCount=0;
				Log.e(TAG, "createMediaCodec finish");
			} catch (Throwable tr) {
				result = false;
				Log.e(TAG, "createMediaCodec：" + tr.getMessage());
				reCreateMediaCodec();
			}
		}
		return result;
	}


	/**
	 * Builds a streaming AudioTrack, hands PocService.Self.openDeviceSpeak a tag made from its
	 * session id, and starts playback only if the track initialized, attaching a LoudnessEnhancer
	 * to the same session when Config enables it on KitKat or later.
	 */
	public void createAudioTrack() {
		Log.e(TAG,"createAudioTrack");
		int miniBufferSize = AudioTrack.getMinBufferSize(Config.Frequency, Config.ChannelConfiguration,
				Config.AudioEncoding);
		// Example: if getMinBufferSize returns 1280, or a negative error code, 1600 is used
		// instead.
		if (miniBufferSize<1600){
			miniBufferSize=1600;
		}
		audioTrack = new AudioTrack(Config.getCurrentStreamType(PocService.Self), Config.Frequency, Config.ChannelConfiguration,
				Config.AudioEncoding, miniBufferSize, AudioTrack.MODE_STREAM);

		if (PocService.Self !=null){
			PocService.Self.openDeviceSpeak("AudioTrack_"+audioTrack.getAudioSessionId());
		}

		int state = audioTrack.getState();
		Log.e(TAG, "audioTrack state:" + state);
		if (state == AudioTrack.STATE_INITIALIZED) {
			if (Config.EnableLoudnessEnhancer()&& Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
				try {
					// Any exception here is only logged and leaves loudnessEnhancer null, so later
					// gain changes are skipped.
					Class.forName("android.media.audiofx.LoudnessEnhancer");
					loudnessEnhancer =new LoudnessEnhancer(audioTrack.getAudioSessionId());
					loudnessEnhancer.setEnabled(true);
				}catch (Exception e){
					Log.e(TAG, e.getMessage());
				}
			}
			audioTrack.play();
		}
	}

	/**
	 * One 160-byte chunk as 16-bit samples plus the presentation time of the output buffer it came
	 * from, passed from releaseOutputBuffer to PlayThread.
	 */
	class PlayData{
		private short[] data;
		private long presentationTimeUs;
	}
	/**
	 * Its looper writes each PlayData in arrival order, writing 160 zero bytes instead when
	 * PocService or the session reports mute, then records the clock offset and passes the decoded
	 * samples to bufferFarend even while muted; closeLockObject keeps close from releasing the
	 * track mid-write.
	 */
	public class PlayThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			playHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						PlayData playData = (PlayData) msg.obj;
						synchronized (closeLockObject) {
							if (audioTrack !=null) {
								Log.i(TAG, "PlayThread write");
								if (!PocService.Self.isMuted(true) && !videoSession.isMute()) {
									Log.i(TAG, "PlayThread write data");
									audioTrack.write(playData.data, 0, playData.data.length);
								} else {
									byte[] silence = new byte[160];
									Log.i(TAG, "PlayThread write zero");
									audioTrack.write(silence, 0, silence.length);
								}
								calculateTimeDifference(playData.presentationTimeUs);
								AudioRecordManager.getInstance(PocService.Self).bufferFarend(playData.data, playData.data.length);
							}
						}
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Codec callbacks run on this looper, which also handles decodeAAC's requests: message 0
	 * carries an input index in arg1 and is acted on only if that index is still parked, so used
	 * or stale indices are ignored.
	 */
	public class MediaCodecCallbackThread extends Thread{
		public void run() {
			Looper.prepare();
			mediaCodecCallbackHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						synchronized (lockObject) {
							try {
								if (mediaCodec != null){
									int inputBufferIndex=msg.arg1;
									if (availableInputBufferIdList.contains(inputBufferIndex)){
										ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
										queueInputBuffer(inputBufferIndex,inputBuffer);
									}
								}
							} catch (Throwable e) {
								catchThrowable("MediaCodecCallbackThread",e);
							}
						}
					}
				}
			};
			Looper.loop();
		}
	}

	private long lastReleaseOutputTime;

	/**
	 * Takes the oldest queued frame, copies it into the buffer and submits it with the frame's
	 * timestamp, then unparks the index; if the queue has emptied meanwhile nothing is submitted.
	 * Every caller holds lockObject, which covers the list update.
	 */
	protected void queueInputBuffer(int inputBufferIndex, ByteBuffer inputBuffer) throws Throwable{
		Log.i(TAG, "queueInputBuffer interval time:" + (System.currentTimeMillis() - lastQueueInputBufferTime));
		lastQueueInputBufferTime = System.currentTimeMillis();
		Log.e(TAG, "inputBufferIndex:" + inputBufferIndex);
		VideoFrame videoFrame=codeDataQueue.poll();
		if (videoFrame!=null) {
			inputBuffer.clear();
			inputBuffer.put(videoFrame.data);
			mediaCodec.queueInputBuffer(inputBufferIndex, 0, videoFrame.data.length, videoFrame.presentationTimeUs, 0);
			// Integer.valueOf selects remove(Object); remove(int) would treat the index as a list
			// position.
			availableInputBufferIdList.remove(Integer.valueOf(inputBufferIndex));
		}
	}



	/**
	 * Tail of decoded output shorter than one chunk, carried into the next call; decodeCacheLength
	 * is below 160 after every call.
	 */
	private byte[] decodeCache=new byte[160];
	private int decodeCacheLength=0;

	/**
	 * Prepends leftover bytes to bufferInfo.size new bytes, emits whole 160-byte chunks, keeps the
	 * remainder, and finally returns the index to the codec under lockObject.
	 */
	protected void releaseOutputBuffer(int outputBufferIndex, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo)throws Throwable {
		Log.i(TAG, "releaseOutputBuffer interval time:" + (System.currentTimeMillis() - lastReleaseOutputTime));
		lastReleaseOutputTime = System.currentTimeMillis();
		int outputBufferSize = bufferInfo.size;
		byte[] outData = new byte[outputBufferSize];
		outputBuffer.get(outData);
		Log.e(TAG, "outData:" + outputBufferSize);

		// Example: 30 cached bytes plus 2048 new give 2078; frameCount is 12, 1920 bytes are
		// emitted and 158 carried over.
		int currentLen=decodeCacheLength+outputBufferSize;
		byte[] newData=new byte[currentLen];
		if (decodeCacheLength>0){
			System.arraycopy(decodeCache, 0, newData, 0, decodeCacheLength);
			System.arraycopy(outData, 0, newData, decodeCacheLength, outputBufferSize);
		}else {
			System.arraycopy(outData, 0, newData, 0, outputBufferSize);
		}

		// //解码数据写入{@link AudioTrack}
		int frameCount=currentLen/160;
		int writeLen=frameCount*160;
		decodeCacheLength=currentLen-writeLen;
		Log.d(TAG, "decodeCacheLen:" + decodeCacheLength);
		if (decodeCacheLength>0){
			System.arraycopy(newData, writeLen, decodeCache, 0, decodeCacheLength);
		}
		byte[] data=new byte[160];
		for (int i = 0; i < frameCount; i++) {
			// Stops emitting once close has begun; the buffer is still handed back below.
			if (!isDecoding) {
				break;
			}
			System.arraycopy(newData, i * 160, data, 0, 160);
			// Volume is adjusted only in bidirectional video sessions, on the raw bytes before
			// conversion to samples.
			if (videoSession.isBidirectionalVideoSession()){
				adjustVolume(data);
			}
			short[] shorts = ByteUtil.toShortArray(data);

			Log.i(TAG, "playHandler:" + playHandler);
			// With PlayThread's handler present the chunk is posted so the write happens on that
			// thread; otherwise it is written here with the same mute and bookkeeping rules.
			synchronized (closeLockObject) {
				if (playHandler != null) {
					PlayData playData = new PlayData();
					playData.data = shorts;
					// Every chunk cut from one output buffer carries that buffer's presentation
					// time.
					playData.presentationTimeUs = bufferInfo.presentationTimeUs;
					Message message = new Message();
					message.what = 0;
					message.obj = playData;
					playHandler.sendMessage(message);
				} else if (audioTrack!=null) {
					if (!PocService.Self.isMuted(true) && !videoSession.isMute()) {
						audioTrack.write(shorts, 0, shorts.length);
					} else {
						byte[] silence = new byte[160];
						audioTrack.write(silence, 0, silence.length);
					}
					calculateTimeDifference(bufferInfo.presentationTimeUs);
					AudioRecordManager.getInstance(PocService.Self).bufferFarend(shorts, shorts.length);
				}
			}
		}
		// If the codec was closed meanwhile the hand-back is skipped.
		outputBuffer.clear();
		synchronized (lockObject) {
			if (mediaCodec != null) {
				mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
			}
		}

		Log.i(TAG, "release use time:" + (System.currentTimeMillis() - lastReleaseOutputTime));
	}



	/**
	 * Stores wall-clock milliseconds minus the presentation time in milliseconds; e.g. now
	 * 1,000,500 ms and 1,000,000,000 µs give 500.
	 */
	private void calculateTimeDifference(long presentationTime) {
		long tmpTime = System.currentTimeMillis();
		long time = presentationTime / 1000;
		long dif = tmpTime - time;

		Log.e(TAG, "bufferInfo.presentationTime:" + time);
		Log.e(TAG, "timeDifference:" + dif);
		videoSession.getVideoSyncMark().timeDifference =dif;
	}

	/**
	 * When the first Config check holds, the chunk goes to raisePCM with 0.125. Otherwise, if
	 * volume control is allowed, VideoVolume above 10 leaves the chunk alone and sets the enhancer
	 * gain to (volume-10)*200, e.g. 13 gives 600; below 10 raisePCM gets volume/10, e.g. 4 gives
	 * 0.4; exactly 10 changes nothing.
	 */
	private void adjustVolume(byte[] data) {
		if (Config.isXWELLT8Devices()){
			CommonUtil.raisePCM(data,0.125f);
		}else if (PocService.Self != null && Config.canControlVideoVolume()) {
			int currentVolume = AndroidUtil.loadSharedPreferences(PocService.Self, "VideoVolume", Constant.getDefaultVideoVolume());
			if (currentVolume>10){
				setLoudnessEnhancerTargetGain((currentVolume-10)*200);
			}else if (currentVolume<10){
				CommonUtil.raisePCM(data,(float)currentVolume / 10);
			}
		}
	}

	/**
	 * Failures are only logged; the remembered gain is updated only after setTargetGain returns.
	 */
	public void setLoudnessEnhancerTargetGain(int value) {
		synchronized (closeLockObject) {
			try {
				if (loudnessEnhancer != null && lastLoudnessEnhancerTargetGain!=value) {
					Log.e(TAG,"setLoudnessEnhancerTargetGain:"+value);
					loudnessEnhancer.setTargetGain(value);
					lastLoudnessEnhancerTargetGain=value;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * stop is tried on its own so release still follows when it throws; nulling the field makes
	 * guarded users skip the codec, and parked indices are dropped with the instance they belonged
	 * to.
	 */
	public void closeMediaCodec() {
		if (mediaCodec!=null) {
			synchronized (lockObject) {
				try {
					mediaCodec.stop();
				} catch (Exception e) {
					Log.e(TAG,"closeMediaCodec:"+e.getMessage());
				}
				mediaCodec.release();
				mediaCodec = null;
				availableInputBufferIdList.clear();
				Log.e(TAG, "closeMediaCodec");
			}
		}
	}
	//关闭MediaCodec
	public void close()
	{
		// Runs on a new thread so the caller returns at once; holding closeLockObject means no
		// chunk write is in progress while the loops stop, the loopers quit and the enhancer and
		// track are released.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (closeLockObject) {
						// Cleared first so the polling loops and the chunk loop in
						// releaseOutputBuffer stop at their next check.
						isDecoding = false;
						//停止解码器并释放资源
						closeMediaCodec();
						if (mediaCodecCallbackHandler != null) {
							// Quitting ends the looper thread; messages still queued there are
							// dropped.
							mediaCodecCallbackHandler.getLooper().quit();
							mediaCodecCallbackThread = null;
						}
						Log.e(TAG,"mediaCodecCallbackHandler quit");

						if (playHandler != null){
							playHandler.getLooper().quit();
							playThread = null;
						}
						Log.e(TAG,"playHandler quit");

						//停止播放并释放资源
						try {
							if (loudnessEnhancer != null) {
								loudnessEnhancer.release();
							}
							loudnessEnhancer = null;
							AndroidUtil.closeAudioTrack(audioTrack);
							audioTrack = null;
						} catch (Exception e) {
							Log.e(TAG,"Exception:"+e.getMessage());
						}
						Log.e(TAG,"closeAudioTrack");
					}
					Log.e(TAG,"close");
				} catch (Exception e) {
					Log.e(TAG,"close:"+e.getMessage());
				}catch (Error e) {
					Log.e(TAG,"close:"+e.getMessage());
				}
			}
		});
		thread.start();
	}

	//播放解码的数据
	public void decodeAAC(VideoFrame videoFrame) {
		try {
			// Example: with 8 frames waiting, the 3 oldest are dropped before this one is added.
			if (codeDataQueue.size()> 5){
				int removeCount=codeDataQueue.size()-5;
				for (int q = 0; q <removeCount ; q++) {
					codeDataQueue.poll();
				}
			}
			Log.i(TAG, "offer begin");
			codeDataQueue.offer(videoFrame);
			synchronized (lockObject) {
				Log.i(TAG, "codeDataQueue:" + codeDataQueue.size());
				Log.i(TAG, "availableInputBufferIdList:" + availableInputBufferIdList.size());
				// In asynchronous mode an input buffer handed out while the queue was empty is
				// parked in availableInputBufferIdList; ask the callback thread to fill one parked
				// index per waiting frame.
				if (availableInputBufferIdList.size() > 0) {
					// Picks the parked index at position min(queued frames, parked indices) - 1,
					// floored at 0; e.g. 2 frames and 3 parked indices pick position 1.
					int inputBufferIndex = availableInputBufferIdList.get(Math.max(0, Math.min(codeDataQueue.size(), availableInputBufferIdList.size()) - 1));
					Message message = new Message();
					message.what = 0;
					message.arg1 = inputBufferIndex;
					if (mediaCodecCallbackHandler != null) {
						mediaCodecCallbackHandler.sendMessage(message);
					}
				}
			}

		} catch (Exception e) {
			Log.i(TAG, "decodeAAC:" + e.getMessage());
		}
		Log.i(TAG, "offer end");
	}

	/**
	 * Up to three times between successful creations, resets (Lollipop and later) or stops the
	 * codec and reconfigures it with the saved mediaFormat; past that limit, or if a step throws,
	 * it recreates instead. With a null codec under the limit it does nothing.
	 */
	public void restartMediaCodec(){
		Log.e(TAG, "restartMediaCodec:begin");
		synchronized (lockObject) {
			if (restartMediaCodecCount < 3) {
				if (mediaCodec != null) {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Log.e(TAG, "restartMediaCodec:reset");
							mediaCodec.reset();
						} else {
							Log.e(TAG, "restartMediaCodec:stop");
							mediaCodec.stop();
						}

						// Indices handed out before the reset are no longer owned by the codec.
						availableInputBufferIdList.clear();
						Log.e(TAG, "restartMediaCodec:configure");
						mediaCodec.configure(mediaFormat, null, null, 0);

						Log.e(TAG, "restartMediaCodec:start");
						mediaCodec.start();
						Log.e(TAG, "restartMediaCodec:success");
						restartMediaCodecCount++;
					} catch (Throwable ex) {
						reCreateMediaCodec();
					}
				}
			}else {
				reCreateMediaCodec();
			}
		}
	}

	/**
	 * On Lollipop and later a CodecException that is neither recoverable nor transient triggers a
	 * recreate, a recoverable one a restart, and a merely transient one nothing; any other
	 * throwable, or any throwable on older versions, triggers a restart.
	 */
	public void catchThrowable(String methodTag,Throwable ex){
		Log.e(TAG, "catchThrowable:"+methodTag+":"+ex.getMessage());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& ex instanceof MediaCodec.CodecException) {
			MediaCodec.CodecException cex = (MediaCodec.CodecException) ex;
			if (!cex.isRecoverable() && !cex.isTransient()) {
				reCreateMediaCodec();
			} else if (cex.isRecoverable()) {
				restartMediaCodec();
			}
		} else {
			restartMediaCodec();
		}
	}

}
