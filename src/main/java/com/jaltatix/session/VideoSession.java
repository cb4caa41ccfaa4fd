/*
 * Runs one audio/video session tile. It takes incoming video and audio packets, strips their
 * timestamp and side-data headers, and passes frames to an AVCDecoder and an AACDecoder, while
 * sizing and labelling the tile's views. Video renders into the tile's own SurfaceView or
 * TextureView (target 0) or into the manager's preview surface (target 1). Creation is skipped
 * while a decoder exists, so checkCloseAvcDecoder must release the old decoder before
 * checkStartAvcDecoder or onSurfaceCreated can build one on the other surface. Orientation read
 * from frame SEI waits in lastOrientation until the decoder reports a new output format, which
 * then drives the view's size and transform. The mode, type and status ints decide which streams
 * are dropped, which icon and text show, and whether a decoder is needed at all.
 */
package com.jaltatix.session;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.entity.SizeStatus;
import com.jaltatix.entity.VideoFrame;
import com.jaltatix.entity.VideoSyncMark;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.util.AACDecoder;
import com.jaltatix.util.AVCDecoder;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.ByteUtil;
import com.jaltatix.util.DimenUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.MySurfaceView;
import com.jaltatix.view.TextureViewInterface;

public class VideoSession {
	public static final int VIDEO_ID_PATROLAUDIO = -7;// 巡逻音频
	public static final int VIDEO_ID_PATROLVIDEO = -6;// 巡逻视频

	public static final long VIDEO_ID_GETPHOTO = -5;// 图片传输
	public static final long VIDEO_ID_PREVIEW = -4;// 预览
	public static final long VIDEO_ID_RECORDAUDIO = -3;// 录制音频
	public static final long VIDEO_ID_RECORDVIDEO = -2;// 录制视频
	/**
	 * 4294967295 is 2^32 − 1, the largest unsigned 32-bit value, which is why it is held in a long
	 * rather than an int.
	 */
	public static final long VIDEO_ID_UPLOAD = 4294967295L;// 上传

	public static final String TAG = VideoSession.class.getSimpleName();

	private String userName;// 用户名

	/**
	 * Also serves as the session's tag (getTag) and as the id passed with SendVideoControlData and
	 * notifyDropFrame.
	 */
	private long userId;// 用户Id
	private int mode;// 模式
	/**
	 * Set to VIDEO_STATUS_CLOSE by close(); setStatus stamps connectedTime only on the first move
	 * into CONNECTED.
	 */
	private int status;// 会话状态
	private int type;// 会话类型：发送方、接收方
	/**
	 * Root view of the tile; null until setView, and updateViewVisibility and
	 * updateVideoSessionViewSize return early while it is null.
	 */
	private View sessionView;
	private VideoSyncMark videoSyncMark = new VideoSyncMark();
	/**
	 * Becomes true through startPlayVideo only once a decoder exists; while true, the centre name,
	 * info and icon are hidden outside the middle size.
	 */
	private boolean isStartPlayVideo = false;// 是否播放视频
	/**
	 * Set when the first accepted audio packet creates the AACDecoder; decodeAudio checks it so
	 * the decoder is built once rather than per packet.
	 */
	private boolean isStartPlayAudio = false;// 是否播放音频
	private boolean isMute = false;// 是否静音
	public static final int VIDEO_MODE_CALL = 10;// 视频通话
	public static final int VIDEO_MODE_FUN = 13;
	public static final int VIDEO_MODE_HANDFREE = 16;// 免提
	public static final int VIDEO_MODE_AUDIO = 11;// 语音通话
	public static final int VIDEO_MODE_MONITOR = 12;

	public static final int VIDEO_STATUS_CLOSE = 0;// 已关闭
	public static final int VIDEO_STATUS_SEND = 1;// 发会话
	public static final int VIDEO_STATUS_RECEIVE = 2;// 收会话
	public static final int VIDEO_STATUS_CONNECTED = 3;// 已连接

	public static final int VIDEO_TYPE_SEND = 1;// 发送方
	public static final int VIDEO_TYPE_RECEIVE = 2;// 接收方

	public static final int VIDEO_REPLY_REFUSE = 0;// 拒绝
	public static final int VIDEO_REPLY_ACCEPT = 1;// 接受
	public static final int VIDEO_REPLY_DISTRIBUTE = 2;// 转交

	/**
	 * The tile's render surface, either a MySurfaceView or a TextureView implementing
	 * TextureViewInterface.
	 */
	private TextureViewInterface Surface_videoSession;
	/**
	 * Null whenever no video decoder is open; chekCreateAvcEncoder builds one only while it is
	 * null, and closeAvcDecoder releases it and resets the surface and orientation state.
	 */
	private AVCDecoder avcDecoder;
	private AACDecoder aacDecoder;

	/**
	 * Grows by the size of each forward gap in packet numbers on the 12-byte-header audio path,
	 * while audioPacketCount counts the packets themselves.
	 */
	private int audioPacketLossCount;
	private int audioPacketCount;

	/**
	 * 布置画面
	 */
	private TextView TextView_videoName;// 名字
	private TextView TextView_videoCenterName;// 中间名字
	private ImageView ImageView_videoCenter;
	private TextView TextView_videoInfo;// 信息

	/**
	 * Wall-clock milliseconds at connection; 0 means not yet counting, which a recording session
	 * without a muxer keeps until setStartMediaMuxer(true).
	 */
	private long connectedTime;
	private MainView mainView;
	private VideoSessionManager videoSessionManager;
	private boolean startMediaMuxer = false;// 是否开始写入视频

	public static int SceneType_Default = 0;
	public static int SceneType_Message = 1;
	public static int SceneType_Patrol = 2;// 巡逻场景

	public static final int VIDEO_MODE_DISTRIBUTE = 14;// 分发
	public static final int VIDEO_MODE_UPLOAD_TOUSER = 15;// 上传到二级用户
	public static final int VIDEO_MODE_UPLOAD = 17;// 上传到服务器
	public static final int VIDEO_MODE_VIDEORECORD = 21;// 录像
	public static final int VIDEO_MODE_AUDIORECORD = 23;// 录音
	public static final int VIDEO_MODE_GETPHOTO = 25;// 拍照
	public static final int VIDEO_MODE_PREVIEW = 24;// 预览
	public static final int VIDEO_MODE_VOICECALL = 26;// 语音呼叫
	public static final int VIDEO_MODE_PatrolVideo = 27;
	public static final int VIDEO_MODE_PatrolAudio = 28;
	/**
	 * 0 renders into this tile's own surface and 1 into the manager's preview surface; read by
	 * chekCreateAvcEncoder.
	 */
	private int targetSurfaceType;// 目标Surface类型
	/**
	 * The target the current decoder was actually built on, copied from targetSurfaceType when it
	 * is created; -1 means no decoder.
	 */
	private int realSurfaceType = -1;// 实际的分配
	/**
	 * Set from the video format on each decodeVideo call; until the first frame arrives it is null
	 * and chekCreateAvcEncoder builds nothing.
	 */
	private String mimeType;// AVC或HEVC
	/**
	 * Size of the TextureView's SurfaceTexture, written only by onSurfaceTextureSizeChanged; while
	 * either is 0, normalSurfaceViewSize applies no transform matrix.
	 */
	public int surfaceTextureWidth;
	public int surfaceTextureHeight;

	/**
	 * Decoded frame size after the orientation swap, as of the last output-format change; a
	 * positive width is enough for updateSrufaceViewSize to choose the normal size.
	 */
	private int lastOutWidth;
	private int lastOutHeight;
	/**
	 * True from postDelayedRemoveSurfaceCallback until onSurfaceCreated; while it is set, close()
	 * and the non-preview branch of onSurfaceCreated clear the recorder manager's pending-start
	 * flag.
	 */
	private boolean isWaitingForSurfaceTextureAvailable = false;
	/**
	 * Kept as single instances so removeCallbacks can cancel a pending step by identity.
	 */
	private RemoveSurfaceCallback removeSurfaceCallback = new RemoveSurfaceCallback();
	private AddSurfaceCallback addSurfaceCallback = new AddSurfaceCallback();

	/**
	 * 场景类型
	 */
	private int sceneType;

	/**
	 * 是否开始就播放音频
	 */
	private boolean needVoiceWhenStart = true;
	/**
	 * currentOrientation is the rotation in effect on screen, lastOrientation the newest one read
	 * from SEI; handleAVCDecodeOut copies the latter into the former, and closeAvcDecoder zeroes
	 * both.
	 */
	private int currentOrientation = 0;
	private int lastOrientation = 0;
	/**
	 * One of the SizeStatus values, set by updateVideoSessionViewSize; STATUS_MIDDLE keeps the
	 * centre texts visible even while video plays.
	 */
	private int sizeStatus;// 尺寸状态

	/**
	 * 是否拍照
	 */
	private boolean isTakePhoto;

	/**
	 * Packet number of the previous 12-byte-header audio packet, starting at 0, used to count
	 * gaps.
	 */
	private int lastAudioPacketNumber;
	private boolean needSaveVideo = true;

	/**
	 * Stores the arguments only; views are bound later by setView, and decoders are built lazily
	 * as frames and surfaces arrive.
	 */
	public VideoSession(MainView mainView, VideoSessionManager videoSessionManager, long userId, String userName, boolean startMediaMuxer, int mode, int status, int type, boolean needVoiceWhenStart, boolean isTakePhoto) {

		this.userId = userId;
		this.userName = userName;
		this.mode = mode;
		this.status = status;
		this.type = type;
		this.startMediaMuxer = startMediaMuxer;
		this.mainView = mainView;
		this.videoSessionManager = videoSessionManager;
		this.needVoiceWhenStart = needVoiceWhenStart;
		this.isTakePhoto = isTakePhoto;

	}

	/**
	 * True only for the four call modes: audio, call, hands-free and voice call.
	 */
	public boolean isBidirectionalVideoSession() {
		return mode == VIDEO_MODE_AUDIO || mode == VIDEO_MODE_CALL || mode == VIDEO_MODE_HANDFREE || mode == VIDEO_MODE_VOICECALL;
	}

	/**
	 * Marks the session closed and releases both decoders. Pending surface remove and add steps
	 * are cancelled so they do not run on the closed session, and if a surface swap was still
	 * waiting, the recorder manager's pending-start flag is cleared.
	 */
	public void close() {
		Log.e(TAG, "close");
		status = VIDEO_STATUS_CLOSE;
		closeAACDecoder();
		closeAvcDecoder();
		mainView.getHandler().removeCallbacks(removeSurfaceCallback);
		mainView.getHandler().removeCallbacks(addSurfaceCallback);
		Log.e("close", "isWaitingForSurfaceTextureAvailable:" + isWaitingForSurfaceTextureAvailable);
		if (isWaitingForSurfaceTextureAvailable) {
			mainView.getVideoRecoderManager().setHasPostStartVideoRecord(false);
		}
	}

	/**
	 * Synchronized with decodeVideo, so it cannot run while a frame is being handed to the
	 * decoder. Resetting both orientations to 0 makes the next decoder start unrotated, and
	 * realSurfaceType -1 lets checkStartAvcDecoder target either surface.
	 */
	public synchronized void closeAvcDecoder() {
		Log.e(TAG, "closeAvcDecoder");
		Log.e(TAG, "avcDecoder:" + avcDecoder);

		if (avcDecoder != null) {
			avcDecoder.close();
			avcDecoder = null;
		}
		realSurfaceType = -1;
		currentOrientation = 0;
		lastOrientation = 0;
	}

	/**
	 * Releases and drops the AAC decoder; isStartPlayAudio is left unchanged.
	 */
	public void closeAACDecoder() {
		Log.e(TAG, "closeAACDecoder");
		if (aacDecoder != null) {
			aacDecoder.close();
			aacDecoder = null;
		}
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * connectedTime is stamped only on a transition into CONNECTED from another status, so a
	 * repeated CONNECTED keeps the first time. A video recording whose muxer has not started gets
	 * 0 instead, and setStartMediaMuxer(true) fills it in later. The info text is refreshed on
	 * every call.
	 */
	public void setStatus(int status) {
		Log.e(TAG, "setStatus:" + status);
		if (this.status != VIDEO_STATUS_CONNECTED) {
			if (status == VIDEO_STATUS_CONNECTED) {
				if (mode == VIDEO_MODE_VIDEORECORD && !startMediaMuxer) {
					connectedTime = 0;
				} else {
					connectedTime = System.currentTimeMillis();
				}

			}
		}

		this.status = status;
		updateStatusInfo();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public View getView() {
		return sessionView;
	}

	/**
	 * String form of userId, e.g. 1001 gives "1001".
	 */
	public String getTag() {
		return userId + "";
	}

	public VideoSyncMark getVideoSyncMark() {
		return videoSyncMark;
	}

	public void setVideoSyncMark(VideoSyncMark videoSyncMark) {
		this.videoSyncMark = videoSyncMark;
	}

	/**
	 * Binds the tile's child views; the layout and visibility methods dereference them, so this
	 * must run first. The listener attached to the surface ends in onSurfaceCreated.
	 */
	public void setView(View view) {
		Log.e(TAG, "setView");
		this.sessionView = view;
		Surface_videoSession = (TextureViewInterface) sessionView.findViewById(R.id.Surface_videoSession);
		ImageView_videoCenter = (ImageView) sessionView.findViewById(R.id.ImageView_videoCenter);

		TextView_videoName = (TextView) sessionView.findViewById(R.id.TextView_videoName);
		TextView_videoInfo = (TextView) sessionView.findViewById(R.id.TextView_videoInfo);
		TextView_videoCenterName = (TextView) sessionView.findViewById(R.id.TextView_videoCenterName);
		((View) Surface_videoSession).setTag(this);

		((View) Surface_videoSession).setVisibility(View.VISIBLE);
		// A SurfaceView here is expected to be a MySurfaceView, and its callback is registered on
		// the holder returned by getSuperHolder.
		if (Surface_videoSession instanceof SurfaceView) {
			((MySurfaceView) Surface_videoSession).getSuperHolder().addCallback(new SurfaceViewListener());
		} else if (Surface_videoSession instanceof TextureView) {
			((TextureView) Surface_videoSession).setSurfaceTextureListener(new TextureViewSurfaceTextureListener());
		}

		// A recording session whose muxer has not started shows the take-photo label;
		// setStartMediaMuxer(true) later switches it to the recording label.
		if (mode == VIDEO_MODE_VIDEORECORD && !startMediaMuxer) {
			TextView_videoCenterName.setText(mainView.getString(R.string.TakePhoto));
		} else {
			TextView_videoCenterName.setText(userName);
		}
		TextView_videoName.setText(userName);
		TextView_videoName.setVisibility(View.GONE);

		// Audio-record modes, then video-record-like modes, then call modes are matched first, and
		// the remaining modes depend on the side. For example, a sender in MONITOR mode shows
		// session_monitor, while a receiver in MONITOR mode shows session_upload_video. resId
		// stays 0 when no branch matches.
		int resId = 0;
		if (this.mode == VIDEO_MODE_AUDIORECORD || getMode() == VIDEO_MODE_PatrolAudio) {
			resId = R.drawable.session_record_audio;
		} else if (this.mode == VIDEO_MODE_VIDEORECORD || getMode() == VIDEO_MODE_GETPHOTO || getMode() == VIDEO_MODE_PatrolVideo || getMode() == VIDEO_MODE_PREVIEW) {
			resId = R.drawable.session_record_video;
		} else if (this.mode == VIDEO_MODE_VOICECALL || mode == VIDEO_MODE_AUDIO || mode == VIDEO_MODE_CALL || mode == VIDEO_MODE_HANDFREE) {
			resId = R.drawable.session_user;
		} else if (type == VIDEO_TYPE_SEND) {
			if (mode == VIDEO_MODE_FUN || mode == VIDEO_MODE_MONITOR) {
				resId = AndroidUtil.getDrawableResourceId("session_monitor");
			} else if (mode == VIDEO_MODE_UPLOAD || mode == VIDEO_MODE_UPLOAD_TOUSER) {
				resId = AndroidUtil.getDrawableResourceId("session_upload_video");
			}
		} else {
			if (mode == VIDEO_MODE_DISTRIBUTE || mode == VIDEO_MODE_UPLOAD || mode == VIDEO_MODE_UPLOAD_TOUSER) {
				resId = AndroidUtil.getDrawableResourceId("session_monitor");
			} else if (mode == VIDEO_MODE_FUN || mode == VIDEO_MODE_MONITOR) {
				resId = AndroidUtil.getDrawableResourceId("session_upload_video");
			}

		}

		ImageView_videoCenter.setImageResource(resId);

		// Both refreshes run here because calls from setStatus made before setView find no views
		// to update.
		updateStatusInfo();

		updateViewVisibility();

	}



	/**
	 * Handles one video packet. It drops it for modes that carry no video on this side, picks the
	 * codec from videoFormat, builds the decoder lazily, then strips the 4-byte timestamp and any
	 * SEI block before calling decodeAVC.
	 */
	public synchronized void decodeVideo(byte[] data, int videoFormat) {
		Log.e(TAG, "decodeVideo");
		// Audio-only modes never decode video; a receiver in MONITOR or FUN mode and a sender in
		// UPLOAD or UPLOAD_TOUSER mode drop it too, mirroring decodeAudio.
		if (mode == VIDEO_MODE_AUDIO || mode == VIDEO_MODE_VOICECALL) {
			return;
		}
		if (type == VIDEO_TYPE_RECEIVE) {
			if (mode == VIDEO_MODE_MONITOR || mode == VIDEO_MODE_FUN) {
				return;
			}
		} else {
			if (mode == VIDEO_MODE_UPLOAD || mode == VIDEO_MODE_UPLOAD_TOUSER) {
				return;
			}
		}
		// Format code 108 selects HEVC with SEI type 98, and any other code selects AVC with SEI
		// type 96. mimeType is rewritten on each packet, and chekCreateAvcEncoder depends on it
		// being set.
		int seiType = 96;
		if (videoFormat == 108) {
			mimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
			seiType = 98;
		} else {
			mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
		}

		// This is also the first chance to build a decoder after onSurfaceCreated found mimeType
		// still null.
		if (avcDecoder == null) {
			Log.i(TAG, "decodeVideo：chekCreateAvcEncoder:targetSurfaceType:" + targetSurfaceType);
			chekCreateAvcEncoder();
		}

		// startPlayVideo sets the flag only when a decoder exists, so while none can be built this
		// block runs, and posts a visibility refresh, for every packet.
		if (!isStartPlayVideo) {
			startPlayVideo();
			// Frames come on the engine's thread; the views are the main thread's.
			mainView.getHandler().post(new Runnable() {
				@Override
				public void run() {
					updateViewVisibility();
				}
			});

		}
		if (avcDecoder != null) {
			// Packets shorter than the 4-byte timestamp are dropped, but only after the decoder
			// and the playing flag have been set up above.
			if (data == null || data.length < 4) {
				return;
			}

			// 前4字节为发送时间戳（90kHz）
			byte[] videoSendTimeBytes = new byte[4];
			System.arraycopy(data, 0, videoSendTimeBytes, 0, 4);
			// Ticks divided by 90 give milliseconds, then ×1000 gives microseconds; e.g. 900000
			// ticks → 10000 ms → 10,000,000 µs. Integer division drops any sub-millisecond
			// remainder.
			int videoSendTime = ByteUtil.bytes2IntReverse(videoSendTimeBytes, 0);
			videoSendTime = videoSendTime / 90;
			long presentationTimeUs = videoSendTime * 1000L;

			Log.e(TAG, "AVC presentationTimeUs:" + presentationTimeUs);

			int dataLength = data.length - 4;
			byte[] newData = new byte[dataLength];
			System.arraycopy(data, 4, newData, 0, dataLength);
			VideoFrame videoFrame = new VideoFrame();
			videoFrame.data = newData;
			videoFrame.presentationTimeUs = presentationTimeUs;
			videoFrame.mimeType = mimeType;

			// A non-null result is treated as an SEI payload whose first 4 bytes hold the
			// orientation; null resets lastOrientation to 0, so an unrotated stream clears an
			// earlier rotation.
			byte[] seiDataBytes = mainView.getService().GetVideoSeiMsg(seiType, newData);
			if (seiDataBytes != null) {
				// The stripped prefix is the payload length plus 9 bytes, plus 1 more for HEVC;
				// e.g. an 8-byte payload strips 17 bytes from an AVC frame or 18 from an HEVC
				// frame. A payload under 4 bytes, or a prefix longer than the frame, drops the
				// whole packet.
				int seiHeaderLength = seiDataBytes.length + 9;
				if (mimeType == MediaFormat.MIMETYPE_VIDEO_HEVC) {
					seiHeaderLength = seiHeaderLength + 1;
				}
				if (seiDataBytes.length < 4 || seiHeaderLength > dataLength) {
					return;
				}
				// The orientation is only recorded here; it takes effect the next time
				// handleAVCDecodeOut runs.
				int orientationHints = ByteUtil.bytes2Int(seiDataBytes, 0);
				Log.e(TAG, "decodeVideo：seiData:" + seiDataBytes.length);
				Log.e(TAG, "decodeVideo：orientationHints:" + orientationHints);
				if (lastOrientation != orientationHints) {
					lastOrientation = orientationHints;
				}

				// 去掉SEI数据部分
				int index = seiDataBytes.length + 9;

				if (mimeType == MediaFormat.MIMETYPE_VIDEO_HEVC) {
					index = index + 1;
				}

				dataLength = dataLength - index;

				byte[] frameData = new byte[dataLength];
				System.arraycopy(newData, index, frameData, 0, dataLength);
				videoFrame.data = frameData;
			} else {
				lastOrientation = 0;
			}
			Log.e(TAG, "decodeAVC");
			avcDecoder.decodeAVC(videoFrame);

		}

	}

	/**
	 * Applies the angle, in degrees, as the view's rotation; a null view is ignored.
	 */
	public void rotateView(View view, int orientationHints) {
		if (view != null) {
			view.setRotation(orientationHints);
			Log.e(TAG, "rotateView:" + orientationHints);
		}
	}

	/**
	 * Handles the decoder's new output format. A pending SEI orientation is adopted here, and for
	 * 90 or 270 degrees width and height are swapped, so a 1920×1080 stream rotated by 90 is
	 * recorded as 1080×1920. The manager is asked to relayout only if the orientation or the
	 * recorded size changed, and the spinner is refreshed only for the selected session, both on
	 * the main thread.
	 */
	public void handleAVCDecodeOut(MediaFormat mediaFormat) {
		Log.e(TAG, "handleAVCDecodeOut begin");
		int colorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		Log.e("handleAVCDecodeOut", "colorFormat:" + colorFormat);
		int outWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
		int outHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

		boolean needMeasureAgain = false;
		if (currentOrientation != lastOrientation) {

			currentOrientation = lastOrientation;

			Log.e("handleAVCDecodeOut", "currentOrientation:" + currentOrientation);

			needMeasureAgain = true;
		}

		// 旋转90或270度时宽高互换
		if (currentOrientation == 90 || currentOrientation == 270) {
			outWidth = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
			outHeight = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
		}

		Log.e("handleAVCDecodeOut", "outWidth:" + lastOutWidth);
		Log.e("handleAVCDecodeOut", "outHeight:" + lastOutHeight);
		if ((lastOutWidth != outWidth) || (lastOutHeight != outHeight)) {
			needMeasureAgain = true;
		}
		lastOutWidth = outWidth;
		lastOutHeight = outHeight;

		// Copied to a final local so the posted Runnable can read it.
		final boolean needUpdateVideoView = needMeasureAgain;
		mainView.getHandler().post(new Runnable() {
			@Override
			public void run() {
				final VideoSession selectVideoSession = videoSessionManager.getSelectVideoSession();
				if (selectVideoSession == VideoSession.this) {
					videoSessionManager.updateSpinnerResolution();
				}

				if (needUpdateVideoView) {
					videoSessionManager.updateVideoView();
				}

			}
		});

		Log.e(TAG, "handleAVCDecodeOut end");
	}

	/**
	 * Chooses between the fitted size and a 1×1 placeholder. It minimizes when mainView.isStart()
	 * is false or the manager is minimized. Otherwise it uses the normal size for the preview
	 * session in preview-switch mode or once a decoded size is known, and minimizes in any other
	 * case. Since && binds tighter than ||, a positive lastOutWidth alone is enough for the normal
	 * size.
	 */
	public void updateSrufaceViewSize() {
		Log.e(TAG, "updateSrufaceViewSize");
		if (Surface_videoSession != null) {
			if (!mainView.isStart()) {
				Log.e(TAG, "updateSrufaceViewSize:minimizeSurfaceViewSize");
				minimizeSurfaceViewSize();
			} else if (videoSessionManager.isMinimize()) {
				Log.e(TAG, "updateSrufaceViewSize:minimizeSurfaceViewSize");
				minimizeSurfaceViewSize();
			} else if (videoSessionManager.needSwitchPreview() && this == videoSessionManager.getPreviewVideoSession() || lastOutWidth > 0) {
				Log.e(TAG, "updateSrufaceViewSize:normalSurfaceViewSize");
				normalSurfaceViewSize();
			} else {
				Log.e(TAG, "updateSrufaceViewSize:minimizeSurfaceViewSize");
				minimizeSurfaceViewSize();
			}
		}
	}

	/**
	 * Fits the video into the tile while keeping its aspect ratio. The usable screen loses the
	 * control view's width in landscape or its height in portrait, and MATCH_PARENT tile sides
	 * resolve to that area, with the status bar taken off the height. A 3 dp padding is used
	 * unless the tile is full width or at the 1-pixel minimum. The preview session in
	 * preview-switch mode uses the recorder's size with no rotation; other sessions use the last
	 * decoded size and currentOrientation.
	 */
	@SuppressWarnings("deprecation")
	private void normalSurfaceViewSize() {
		Log.e(TAG, "normalSurfaceViewSize");

		int screenWidth = AndroidUtil.getScreenWidthPixels(mainView);
		int screenHeight = AndroidUtil.getScreenHeightPixels(mainView);
		if (AndroidUtil.getOrientation(mainView) == Configuration.ORIENTATION_LANDSCAPE) {
			if (videoSessionManager.getBuKongQiuControlViewWith() > 0) {
				screenWidth = screenWidth - videoSessionManager.getBuKongQiuControlViewWith();
			}

		} else {
			if (videoSessionManager.getBuKongQiuControlViewHeight() > 0) {
				screenHeight = screenHeight - videoSessionManager.getBuKongQiuControlViewHeight();

			}
		}
		LayoutParams lp = sessionView.getLayoutParams();
		int parentWidth = lp.width;
		int parentHeight = lp.height;
		if (parentWidth == LayoutParams.MATCH_PARENT) {
			parentWidth = screenWidth;
		}
		if (parentHeight == LayoutParams.MATCH_PARENT) {
			parentHeight = screenHeight - videoSessionManager.getStatusBarHeight();
		}
		int padding = DimenUtil.dip2px(mainView, 3);
		Log.e(TAG, "normalSurfaceViewSize:screenWidth:" + screenWidth);
		Log.e(TAG, "normalSurfaceViewSize:parentWidth:" + parentWidth);
		if (parentWidth == screenWidth || parentWidth == 1) {
			padding = 0;
		}
		int outWidth;
		int outHeight;
		int orientation = 0;
		if (videoSessionManager.needSwitchPreview() && this == videoSessionManager.getPreviewVideoSession()) {
			outWidth = mainView.getVideoRecoderManager().getWidth();
			outHeight = mainView.getVideoRecoderManager().getHeight();
		} else {
			outWidth = lastOutWidth;
			outHeight = lastOutHeight;
			orientation = currentOrientation;
		}
		Log.e(TAG, "normalSurfaceViewSize:outWidth:" + outWidth);
		Log.e(TAG, "normalSurfaceViewSize:outHeight:" + outHeight);
		// Nothing is resized until a positive source size is known. The fit is to width first,
		// then to height: a 1080×1920 source in a 1080×1000 tile first gets height 1920, which is
		// capped to 1000 with width 1000×1080/1920 = 562.
		if (outWidth > 0 && outHeight > 0) {

			sessionView.setPadding(padding, padding, padding, padding);
			int new_height = parentWidth * outHeight / outWidth;
			int new_width = parentWidth;
			Log.e(TAG, "normalSurfaceViewSize:new_height:" + new_height);
			Log.e(TAG, "normalSurfaceViewSize:maxHeight:" + parentHeight);
			if (new_height > parentHeight) {
				new_height = parentHeight;
				new_width = parentHeight * outWidth / outHeight;
			}
			Log.e(TAG, "normalSurfaceViewSize:new_width:" + new_width);
			Log.e(TAG, "normalSurfaceViewSize:new height:" + new_height);
			Log.e(TAG, "normalSurfaceViewSize:parentWidth:" + parentWidth);
			Log.e(TAG, "normalSurfaceViewSize:parentHeight:" + parentHeight);
			if (Surface_videoSession instanceof TextureView) {

				// When Config asks for centre-crop, the TextureView fills the whole tile and the
				// matrix scales its content instead, pivoting on the tile's centre.
				if (Config.needSetCenterCropScaleType(parentWidth, parentHeight, new_width)) {

					lp = ((View) Surface_videoSession).getLayoutParams();

					if (lp.width != parentWidth || lp.height != parentHeight) {
						int realWidth = parentWidth;
						int realHeight = parentHeight;
						AndroidUtil.updateViewSize(((View) Surface_videoSession), realWidth, realHeight);
						Log.e(TAG, "normalSurfaceViewSize:" + realWidth + "," + realHeight);
					}
					if (surfaceTextureWidth > 0 && surfaceTextureHeight > 0) {
						Matrix matrix = new Matrix();
						if (orientation != 90 && orientation != 270) {
							float scaleX = 1;
							// scaleY is the fitted content height divided by the texture height. A
							// 1920×1080 source fits 607 px in a 1080-wide tile, so with an 1800 px
							// texture scaleY = 1080×1080/(1800×1920) ≈ 0.34.
							float scaleY = (float) parentWidth * outHeight / (surfaceTextureHeight * outWidth);

							matrix.postScale(scaleX, scaleY, parentWidth / 2, parentHeight / 2);
							Log.e(TAG, "normalSurfaceViewSize:scaleX:" + scaleX);
							Log.e(TAG, "normalSurfaceViewSize:scaleY:" + scaleY);
							((TextureView) Surface_videoSession).setTransform(matrix);
							((TextureView) Surface_videoSession).postInvalidate();
						} else {
							// Rotation swaps the axes, so each fitted dimension is divided by the
							// opposite surface dimension.
							matrix.preRotate(orientation, parentWidth / 2, parentHeight / 2);
							if (TextureView.class.isInstance(Surface_videoSession)) {
								float scaleX = (float) new_width / surfaceTextureHeight;
								float scaleY = (float) new_height / surfaceTextureWidth;
								Log.e(TAG, "normalSurfaceViewSize:Rotate:" + orientation + ",scaleX:" + scaleX);
								Log.e(TAG, "normalSurfaceViewSize:Rotate:" + orientation + ",scaleY:" + scaleY);
								matrix.postScale(scaleX, scaleY, parentWidth / 2, parentHeight / 2);

							}
							((TextureView) Surface_videoSession).setTransform(matrix);
							((TextureView) Surface_videoSession).postInvalidate();
						}

					}

				} else {
					lp = ((View) Surface_videoSession).getLayoutParams();

					// Otherwise the TextureView itself takes the fitted size, and is resized only
					// when its layout params differ from it.
					if (lp.width != new_width || lp.height != new_height) {
						Log.e(TAG, "normalSurfaceViewSize:" + new_width + ":" + new_height);
						AndroidUtil.updateViewSize(((View) Surface_videoSession), new_width, new_height);
					}
					if (surfaceTextureWidth > 0 && surfaceTextureHeight > 0) {
						// Any orientation other than 90 or 270 gets an identity matrix, which
						// clears a rotation left from earlier frames.
						if (orientation != 90 && orientation != 270) {
							Matrix matrix = new Matrix();
							float scaleX = 1;
							float scaleY = 1;
							Log.e(TAG, "normalSurfaceViewSize:scaleX:" + scaleX);
							Log.e(TAG, "normalSurfaceViewSize:scaleY:" + scaleY);
							matrix.postScale(scaleX, scaleY, new_width / 2, new_height / 2);
							((TextureView) Surface_videoSession).setTransform(matrix);
							((TextureView) Surface_videoSession).postInvalidate();
						} else {
							Matrix matrix = new Matrix();
							// The pivot here is the fitted view's centre rather than the tile's,
							// because the view itself now has the fitted size.
							matrix.preRotate(orientation, new_width / 2, new_height / 2);
							if (TextureView.class.isInstance(Surface_videoSession)) {
								float scaleX = (float) new_width / surfaceTextureHeight;
								float scaleY = (float) new_height / surfaceTextureWidth;

								Log.e(TAG, "normalSurfaceViewSize:scaleX:" + scaleX);
								Log.e(TAG, "normalSurfaceViewSize:scaleY:" + scaleY);
								matrix.postScale(scaleX, scaleY, new_width / 2, new_height / 2);
							}
							((TextureView) Surface_videoSession).setTransform(matrix);
							((TextureView) Surface_videoSession).postInvalidate();
						}

					}
				}

			} else {
				// In this branch the SurfaceView is only resized to the fitted size; no rotation
				// or scale is applied.
				lp = ((View) Surface_videoSession).getLayoutParams();

				if (lp.width != new_width || lp.height != new_height) {
					Log.e(TAG, "normalSurfaceViewSize:" + new_width + ":" + new_height);
					AndroidUtil.updateViewSize(((View) Surface_videoSession), new_width, new_height);
				}
			}

		}
	}

	/**
	 * Newest SEI orientation, which may not be on screen yet; getCurrentOrientationHint returns
	 * the one already applied.
	 */
	public int getLastOrientation() {
		return lastOrientation;
	}

	public int getCurrentOrientationHint() {

		return currentOrientation;

	}

	/**
	 * Shrinks the surface to 1×1 instead of hiding it, keeping it in the layout;
	 * normalSurfaceViewSize treats a 1-pixel tile as unpadded.
	 */
	public void minimizeSurfaceViewSize() {
		Log.e(TAG, "minimizeSurfaceViewSize");

		AndroidUtil.updateViewSize((View) Surface_videoSession, 1, 1);
	}

	/**
	 * Builds a new AACDecoder on each call; decodeAudio calls it once, guarded by
	 * isStartPlayAudio.
	 */
	public void startPlayAudio() {
		Log.e(TAG, "startPlayAudio");

		aacDecoder = new AACDecoder(mainView, VideoSession.this);
		isStartPlayAudio = true;
	}

	/**
	 * Sets the flag only when a decoder exists, so playing is not reported before a decoder is
	 * open.
	 */
	public void startPlayVideo() {
		Log.e(TAG, "startPlayVideo");
		if (avcDecoder != null) {
			isStartPlayVideo = true;
		}

	}

	/**
	 * Handles one audio packet in one of two layouts. With rtpFlag, the first 4 bytes are a
	 * timestamp and the rest is payload. Without it there is a 12-byte header, with a packet
	 * number at bytes 2–3 and a timestamp at bytes 4–7. Filtering by side and mode matches
	 * decodeVideo, but audio-only modes are accepted here.
	 */
	public void decodeAudio(byte[] data, boolean rtpFlag) {
		Log.e(TAG, "decodeAudio");
		if (type == VIDEO_TYPE_RECEIVE) {

			if (mode == VIDEO_MODE_MONITOR || mode == VIDEO_MODE_FUN) {

				return;
			}
		} else {
			if (mode == VIDEO_MODE_UPLOAD || mode == VIDEO_MODE_UPLOAD_TOUSER) {
				return;
			}
		}

		// The minimum length is the header size, so a packet of exactly that size yields an empty
		// payload.
		if (data == null || data.length < (rtpFlag ? 4 : 12)) {
			return;
		}

		// The decoder is built on the first accepted packet, and the control bar is refreshed when
		// this is the selected session.
		if (!isStartPlayAudio) {
			startPlayAudio();
			if (videoSessionManager.getSelectVideoSession() == this) {
				videoSessionManager.updateControlVideoBar();
			}
		}

		if (rtpFlag) {
			byte[] videoSendTimeBytes = new byte[4];
			System.arraycopy(data, 0, videoSendTimeBytes, 0, 4);
			// Ticks divided by 8 and scaled by 1000 give the presentation time in microseconds,
			// e.g. 16000 → 2000 → 2,000,000. This layout reads the time with bytes2IntReverse,
			// while the 12-byte layout below uses bytes2Int.
			int videoSendTime = ByteUtil.bytes2IntReverse(videoSendTimeBytes, 0);
			videoSendTime = videoSendTime / 8;
			long presentationTimeUs = videoSendTime * 1000L;

			Log.e(TAG, "AAC presentationTimeUs:" + presentationTimeUs);
			int dataLength = data.length - 4;
			byte[] newData = new byte[dataLength];
			System.arraycopy(data, 4, newData, 0, dataLength);
			VideoFrame videoFrame = new VideoFrame();
			videoFrame.data = newData;
			videoFrame.presentationTimeUs = presentationTimeUs;
			Log.e(TAG, "decodeAAC");
			aacDecoder.decodeAAC(videoFrame);

		} else {

			// 统计丢包
			short audioPacketNumber = ByteUtil.bytes2Short(data, 2);
			Log.e(TAG, "audioPacketNumber:" + audioPacketNumber);
			// A forward jump counts the skipped numbers: last 10 and now 13 adds 2. A number at or
			// below last + 1 adds nothing, and the new number is stored in either case.
			if (audioPacketNumber > lastAudioPacketNumber + 1) {

				int lossNumber = (int) (audioPacketNumber - (lastAudioPacketNumber + 1));
				Log.e(TAG, "lossNumber:" + lossNumber);
				audioPacketLossCount = audioPacketLossCount + lossNumber;
			}

			lastAudioPacketNumber = audioPacketNumber;
			audioPacketCount++;

			byte[] videoSendTimeBytes = new byte[4];
			System.arraycopy(data, 4, videoSendTimeBytes, 0, 4);
			int videoSendTime = ByteUtil.bytes2Int(videoSendTimeBytes, 0);
			videoSendTime = videoSendTime / 8;
			long presentationTimeUs = videoSendTime * 1000L;
			int dataLength = data.length - 12;
			byte[] newData = new byte[dataLength];
			System.arraycopy(data, 12, newData, 0, dataLength);
			VideoFrame videoFrame = new VideoFrame();
			videoFrame.data = newData;
			videoFrame.presentationTimeUs = presentationTimeUs;
			aacDecoder.decodeAAC(videoFrame);

		}

	}

	/**
	 * Requires audio to have started, since aacDecoder is null before the first audio packet and
	 * after closeAACDecoder.
	 */
	public void restartMediaCodec() {
		Log.e(TAG, "restartMediaCodec");
		aacDecoder.restartMediaCodec();
	}

	public long getConnectedTime() {
		return connectedTime;
	}

	public void setConnectedTime(long connectedTime) {
		this.connectedTime = connectedTime;
	}

	/**
	 * Skips silently before setView; getStatusInfo can return null or an empty string, and the
	 * TextView is given it unchanged.
	 */
	public void updateStatusInfo() {
		Log.e(TAG, "updateStatusInfo");

		if (TextView_videoInfo != null) {

			String txt = getStatusInfo();

			TextView_videoInfo.setText(txt);
		}

	}

	/**
	 * PREVIEW always shows its label. SEND shows a waiting text for call modes and Connecting
	 * otherwise, while RECEIVE shows an invite or distribute text. CONNECTED shows the mode's
	 * name, an empty string for the record, upload, patrol and photo modes, and null for any other
	 * mode. Any other status gives null.
	 */
	private String getStatusInfo() {
		if (getMode() == VIDEO_MODE_PREVIEW) {
			return mainView.getString(R.string.Preview);
		}
		int status = getStatus();
		String info = "";
		if (status == VIDEO_STATUS_SEND) {
			if (getMode() == VIDEO_MODE_CALL || getMode() == VIDEO_MODE_HANDFREE || getMode() == VIDEO_MODE_AUDIO || mode == VIDEO_MODE_VOICECALL) {
				info = mainView.getString(R.string.WaiteVideoInvite);
			} else {
				info = mainView.getString(R.string.Connecting);
			}
		} else if (getStatus() == VIDEO_STATUS_RECEIVE) {
			if (getMode() == VIDEO_MODE_CALL || getMode() == VIDEO_MODE_HANDFREE) {
				// The on-screen invite leaves the name empty while the spoken text uses userName;
				// in VERSION_ZIVER builds the speech runs on every refresh while the session is in
				// this state.
				info = String.format(mainView.getString(R.string.InviteYou), "");
				if (Config.VersionType == Config.VERSION_ZIVER) {
					mainView.getService().voice(String.format(mainView.getString(R.string.InviteYou), userName), true, 1);
				}
			} else if (getMode() == VIDEO_MODE_AUDIO || mode == VIDEO_MODE_VOICECALL) {
				info = String.format(mainView.getString(R.string.InviteYouAudio), "");
				if (Config.VersionType == Config.VERSION_ZIVER) {
					mainView.getService().voice(String.format(mainView.getString(R.string.InviteYouAudio), userName), true, 1);
				}
			} else if (getMode() == VIDEO_MODE_DISTRIBUTE) {
				info = String.format(mainView.getString(R.string.VideoDistribute), "");
			} else {
				info = mainView.getString(R.string.Connecting);
			}
		} else if (getStatus() == VIDEO_STATUS_CONNECTED) {
			if (getMode() == VIDEO_MODE_CALL || getMode() == VIDEO_MODE_HANDFREE) {
				info = mainView.getString(R.string.videoChat);

			} else if (getMode() == VIDEO_MODE_AUDIO || mode == VIDEO_MODE_VOICECALL) {
				info = mainView.getString(R.string.VoiceCall);
			} else if (getMode() == VIDEO_MODE_AUDIORECORD || getMode() == VIDEO_MODE_UPLOAD || getMode() == VIDEO_MODE_VIDEORECORD || getMode() == VIDEO_MODE_PatrolVideo || getMode() == VIDEO_MODE_PatrolAudio
					|| getMode() == VIDEO_MODE_GETPHOTO) {
				// 录制、上传类会话显示空信息
			} else if (getMode() == VIDEO_MODE_FUN) {
				info = mainView.getString(R.string.VideoCall);
			} else if (getMode() == VIDEO_MODE_MONITOR) {
				info = mainView.getString(R.string.VideoMonitor);
			} else if (getMode() == VIDEO_MODE_UPLOAD_TOUSER) {
				info = mainView.getString(R.string.VideoUpload);
			} else if (getMode() == VIDEO_MODE_DISTRIBUTE) {
				info = mainView.getString(R.string.VideoDistribute);

			} else {
				info = null;
			}
		} else {
			info = null;
		}
		Log.i(TAG, "getStatusInfo:" + info);
		return info;

	}

	/**
	 * Resizes the tile, then re-anchors the centre texts, whose layout depends on whether the new
	 * width equals the screen width.
	 */
	public void updateViewSize(int width, int height) {
		Log.e(TAG, "updateViewSize");
		AndroidUtil.updateViewSize(sessionView, width, height);
		updateCenterView();
	}

	/**
	 * In the middle size the name and info always show. Otherwise they hide once video plays, or
	 * when this is the preview session in preview-switch mode outside the UAV build. The same rule
	 * hides the centre icon in every size.
	 */
	public void updateViewVisibility() {
		Log.e(TAG, "updateViewVisibility");
		if (sessionView == null) {
			return;
		}

		if (sizeStatus == SizeStatus.STATUS_MIDDLE) {
			TextView_videoCenterName.setVisibility(View.VISIBLE);
			TextView_videoInfo.setVisibility(View.VISIBLE);
		} else {
			if (isStartPlayVideo || videoSessionManager.needSwitchPreview() && this == videoSessionManager.getPreviewVideoSession() && !Config.isUAVVersion()) {
				TextView_videoCenterName.setVisibility(View.GONE);
				TextView_videoInfo.setVisibility(View.GONE);
			} else {
				TextView_videoCenterName.setVisibility(View.VISIBLE);
				TextView_videoInfo.setVisibility(View.VISIBLE);
			}
		}
		if (isStartPlayVideo || videoSessionManager.needSwitchPreview() && this == videoSessionManager.getPreviewVideoSession() && !Config.isUAVVersion()) {
			ImageView_videoCenter.setVisibility(View.GONE);
		} else {
			ImageView_videoCenter.setVisibility(View.VISIBLE);
		}
	}

	public boolean isStartPlayVideo() {
		return isStartPlayVideo;
	}

	public void setStartPlayVideo(boolean isStartPlayVideo) {
		this.isStartPlayVideo = isStartPlayVideo;
	}

	public boolean isStartPlayAudio() {
		return isStartPlayAudio;
	}

	public boolean isMute() {
		return isMute;
	}

	public void setMute(boolean isMute) {
		Log.e(TAG, "setMute:" + isMute);
		this.isMute = isMute;
	}

	/**
	 * Turning the muxer on starts the connection clock if setStatus left it at 0, and relabels a
	 * video-record tile; turning it off only stores the flag.
	 */
	public void setStartMediaMuxer(boolean startMediaMuxer) {
		Log.e(TAG, "setStartMediaMuxer");
		if (startMediaMuxer) {
			if (connectedTime == 0) {
				connectedTime = System.currentTimeMillis();
			}
			if (mode == VIDEO_MODE_VIDEORECORD) {
				TextView_videoCenterName.setText(mainView.getString(R.string.VideoRecord));
			}
		}
		this.startMediaMuxer = startMediaMuxer;
	}

	public boolean isStartMediaMuxer() {
		return startMediaMuxer;
	}

	/**
	 * Sizes the centre icon at a height of 1.3272 × its width, capped at half the given height.
	 * For example, width 270 with height 1800 gives 270×358, while width 270 with height 400
	 * exceeds the 200 cap and gives 150×200.
	 */
	public void updateCenterImage(int width, int height) {
		Log.e(TAG, "updateCenterImage");
		int maxHeight = height / 2;
		int new_height = (int) (width * 1.3272);

		int new_width = width;
		Log.e(TAG, "updateCenterImage,image_height:" + new_height);
		Log.e(TAG, "updateCenterImage,maxHeight:" + maxHeight);
		if (new_height > maxHeight) {

			new_width = (int) (maxHeight / 1.3272);
			new_height = maxHeight;
		}
		AndroidUtil.updateViewSize(ImageView_videoCenter, new_width, new_height);
	}

	/**
	 * A tile as wide as the usable screen centres the name, with the info below it in larger
	 * styles; a narrower tile pins the info to the bottom with the name above it in smaller
	 * styles. Each branch first removes the other branch's rule, since both reuse the same
	 * LayoutParams.
	 */
	public void updateCenterView() {
		Log.e(TAG, "updateCenterView");
		int screenWidth = AndroidUtil.getScreenWidthPixels(mainView);
		int screenHeight = AndroidUtil.getScreenHeightPixels(mainView);

		if (AndroidUtil.getOrientation(mainView) == Configuration.ORIENTATION_LANDSCAPE) {
			if (videoSessionManager.getBuKongQiuControlViewWith() > 0) {
				screenWidth = screenWidth - videoSessionManager.getBuKongQiuControlViewWith();
			}

		} else {
			if (videoSessionManager.getBuKongQiuControlViewHeight() > 0) {
				screenHeight = screenHeight - videoSessionManager.getBuKongQiuControlViewHeight();

			}
		}
		LayoutParams lp = sessionView.getLayoutParams();
		int parentWidth = lp.width;
		if (parentWidth == LayoutParams.MATCH_PARENT) {
			parentWidth = screenWidth;
		}

		if (parentWidth == screenWidth) {
			RelativeLayout.LayoutParams infoLp = (RelativeLayout.LayoutParams) TextView_videoInfo.getLayoutParams();
			infoLp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			infoLp.addRule(RelativeLayout.BELOW, TextView_videoCenterName.getId());
			TextView_videoInfo.setLayoutParams(infoLp);

			RelativeLayout.LayoutParams centerLp = (RelativeLayout.LayoutParams) TextView_videoCenterName.getLayoutParams();
			centerLp.removeRule(RelativeLayout.ABOVE);
			centerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView_videoCenterName.setLayoutParams(centerLp);
			TextView_videoCenterName.setTextAppearance(mainView, R.style.MiddleWhiteFont);
			TextView_videoInfo.setTextAppearance(mainView, R.style.SmallWhiteFont);
		} else {
			RelativeLayout.LayoutParams infoLp = (RelativeLayout.LayoutParams) TextView_videoInfo.getLayoutParams();
			infoLp.removeRule(RelativeLayout.BELOW);
			infoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			TextView_videoInfo.setLayoutParams(infoLp);

			RelativeLayout.LayoutParams centerLp = (RelativeLayout.LayoutParams) TextView_videoCenterName.getLayoutParams();
			centerLp.removeRule(RelativeLayout.CENTER_IN_PARENT);
			centerLp.addRule(RelativeLayout.ABOVE, TextView_videoInfo.getId());
			TextView_videoCenterName.setLayoutParams(centerLp);

			TextView_videoCenterName.setTextAppearance(mainView, R.style.SSmallWhiteFont);
			TextView_videoInfo.setTextAppearance(mainView, R.style.SSSmallWhiteFont);

		}

	}

	/**
	 * Sets this tile's size from the manager's layout. With no maximized session, a lone tile
	 * fills the usable screen minus the status bar as STATUS_MAX, and several tiles become squares
	 * of a quarter (landscape) or half (portrait) of the width as STATUS_MIDDLE. With a maximized
	 * session, that session is STATUS_MAX and every other tile is 1×1 STATUS_MIN. For example, two
	 * tiles on a 1080-wide portrait screen are 540×540 with a 180 px icon width.
	 */
	public void updateVideoSessionViewSize() {
		Log.e(TAG, "updateVideoSessionViewSize");
		if (sessionView == null) {
			return;
		}

		int width = 1;
		int height = 1;
		int screenWidth = AndroidUtil.getScreenWidthPixels(mainView);
		int screenHeight = AndroidUtil.getScreenHeightPixels(mainView);

		if (AndroidUtil.getOrientation(mainView) == Configuration.ORIENTATION_LANDSCAPE) {
			if (videoSessionManager.getBuKongQiuControlViewWith() > 0) {
				screenWidth = screenWidth - videoSessionManager.getBuKongQiuControlViewWith();
			}

		} else {
			if (videoSessionManager.getBuKongQiuControlViewHeight() > 0) {
				screenHeight = screenHeight - videoSessionManager.getBuKongQiuControlViewHeight();

			}
		}
		VideoSession maxSizeVideoSession = videoSessionManager.getMaxSizeVideoSession();
		int imageWidth = 0;
		if (maxSizeVideoSession == null) {
			if (videoSessionManager.getVideoSessionViewCount() == 1) {
				width = screenWidth;
				height = screenHeight - videoSessionManager.getStatusBarHeight();
				// The icon width uses the raw screen width, not the width reduced for the control
				// view.
				imageWidth = AndroidUtil.getScreenWidthPixels(mainView) / 4;
				setSizeStatus(SizeStatus.STATUS_MAX);
			} else {
				if (AndroidUtil.getOrientation(mainView) == Configuration.ORIENTATION_LANDSCAPE) {
					width = screenWidth / 4;
				} else {
					width = screenWidth / 2;
				}
				height = width;
				imageWidth = AndroidUtil.getScreenWidthPixels(mainView) / 6;
				setSizeStatus(SizeStatus.STATUS_MIDDLE);
			}
		} else {
			if (videoSessionManager.getMaxSizeVideoSession() == this) {
				width = screenWidth;
				height = screenHeight - videoSessionManager.getStatusBarHeight();
				imageWidth = AndroidUtil.getScreenWidthPixels(mainView) / 4;
				setSizeStatus(SizeStatus.STATUS_MAX);
			} else {
				// imageWidth stays 0 here, so the centre icon is sized 0×0.
				setSizeStatus(SizeStatus.STATUS_MIN);
				width = 1;
				height = 1;
			}

		}

		updateCenterImage(imageWidth, height);
		Log.e(TAG, "updateVideoSessionViewSize:width:" + width + ",height:" + height);
		updateViewSize(width, height);
	}

	public int getSizeStatus() {
		return sizeStatus;
	}

	public void setSizeStatus(int sizeStatus) {
		this.sizeStatus = sizeStatus;
	}

	public int getLastOutWidth() {
		return lastOutWidth;
	}

	public void setLastOutWidth(int lastOutWidth) {
		this.lastOutWidth = lastOutWidth;
	}

	public int getLastOutHeight() {
		return lastOutHeight;
	}

	public void setLastOutHeight(int lastOutHeight) {
		this.lastOutHeight = lastOutHeight;
	}

	/**
	 * Called when the tile's surface becomes usable. For the preview session in preview-switch
	 * mode it lets the recorder start. Otherwise, in modes that need a decoder, it closes the
	 * current one and rebuilds on this tile's surface (target 0), since chekCreateAvcEncoder
	 * builds nothing while a decoder exists. In both cases the surface-swap wait ends and the
	 * manager relays out.
	 */
	public void onSurfaceCreated() {
		Log.e("onSurfaceTextureAvailable", "isNeedSwitchPreview:" + videoSessionManager.needSwitchPreview());
		if (videoSessionManager.needSwitchPreview() && this == videoSessionManager.getPreviewVideoSession()) {
			Log.e(TAG, "checkStartVideoRecord");
			mainView.getVideoRecoderManager().checkStartVideoRecord();

		} else {
			Log.e("onSurfaceTextureAvailable", "needCreateAVCDecoder:" + needCreateAVCDecoder());
			if (needCreateAVCDecoder()) {
				Log.e(TAG, "onSurfaceTextureAvailable closeAvcDecoder");
				closeAvcDecoder();
				targetSurfaceType = 0;
				Log.i(TAG, "onSurfaceCreated：chekCreateAvcEncoder:targetSurfaceType:" + 0);
				chekCreateAvcEncoder();
			}

			Log.e("onSurfaceTextureAvailable", "hasPostDelayedRemoveSurfaceCallback:" + isWaitingForSurfaceTextureAvailable);
			if (isWaitingForSurfaceTextureAvailable) {
				mainView.getVideoRecoderManager().setHasPostStartVideoRecord(false);
			}
		}

		if (isWaitingForSurfaceTextureAvailable) {
			isWaitingForSurfaceTextureAvailable = false;
		}

		mainView.getVideoSessionManager().updateVideoView();
	}

	/**
	 * Builds a decoder on the surface chosen by targetSurfaceType, and does nothing if mimeType is
	 * null, the surface is not ready or a decoder already exists. Target 1 uses the manager's
	 * preview surface and also needs the recorder's real surface type to be non-zero; target 0
	 * uses this tile's surface. On success, realSurfaceType records the target used.
	 */
	private void chekCreateAvcEncoder() {
		if (mimeType != null) {
			Log.i(TAG, "chekCreateAvcEncoder:targetSurfaceType:" + targetSurfaceType);
			if (targetSurfaceType == 1) {
				TextureViewInterface previewSurface = videoSessionManager.getPreviewSurface();
				if (previewSurface instanceof TextureView) {
					SurfaceTexture surfaceTexture = ((TextureView) previewSurface).getSurfaceTexture();
					Log.e(TAG, "chekCreateAvcEncoder:surfaceTexture:" + surfaceTexture);
					Log.e(TAG, "chekCreateAvcEncoder:RealSurfaceType:" + mainView.getVideoRecoderManager().getRealSurfaceType());
					if (surfaceTexture != null) {

						if (mainView.getVideoRecoderManager().getRealSurfaceType() != 0) {
							if (avcDecoder == null) {
								// A TextureView needs a Surface wrapped around its SurfaceTexture,
								// whereas a SurfaceView supplies one from its holder.
								avcDecoder = new AVCDecoder(mainView, this, new Surface(surfaceTexture), mimeType);
								realSurfaceType = targetSurfaceType;
								Log.i(TAG, "chekCreateAvcEncoder end");
							} else {
								Log.i(TAG, "chekCreateAvcEncoder:avcDecoder not null");
							}
						}

					}
				} else if (previewSurface instanceof SurfaceView) {
					SurfaceHolder surfaceHolder = ((MySurfaceView) previewSurface).getHolder();
					Log.e(TAG, "chekCreateAvcEncoder:surfaceHolder:" + surfaceHolder);
					Log.e(TAG, "chekCreateAvcEncoder:RealSurfaceType:" + mainView.getVideoRecoderManager().getRealSurfaceType());
					if (surfaceHolder != null) {

						if (mainView.getVideoRecoderManager().getRealSurfaceType() != 0) {
							if (avcDecoder == null) {
								avcDecoder = new AVCDecoder(mainView, this, surfaceHolder.getSurface(), mimeType);
								realSurfaceType = targetSurfaceType;
								Log.i(TAG, "chekCreateAvcEncoder end");
							} else {
								Log.i(TAG, "chekCreateAvcEncoder:avcDecoder not null");
							}
						}

					}
				}
			} else {
				Log.i(TAG, "chekCreateAvcEncoder:Surface_videoSession:" + Surface_videoSession);
				if (Surface_videoSession != null) {
					if (Surface_videoSession instanceof SurfaceView) {

						if (((SurfaceView) Surface_videoSession).getHolder() != null) {

							if (avcDecoder == null) {
								avcDecoder = new AVCDecoder(mainView, this, ((MySurfaceView) Surface_videoSession).getHolder().getSurface(), mimeType);
								realSurfaceType = targetSurfaceType;
								Log.i(TAG, "chekCreateAvcEncoder end");
							} else {
								Log.i(TAG, "chekCreateAvcEncoder:avcDecoder not null");
							}
						}
					} else if (Surface_videoSession instanceof TextureView) {
						if (((TextureView) Surface_videoSession).getSurfaceTexture() != null) {

							if (avcDecoder == null) {
								avcDecoder = new AVCDecoder(mainView, this, new Surface(((TextureView) Surface_videoSession).getSurfaceTexture()), mimeType);
								realSurfaceType = targetSurfaceType;
								Log.i(TAG, "chekCreateAvcEncoder end");
							} else {
								Log.i(TAG, "chekCreateAvcEncoder:avcDecoder not null");
							}

						}
					}
				}
			}

		}
	}

	/**
	 * True for video call and hands-free, for a receiver in upload, upload-to-user or distribute
	 * mode, and for a sender in FUN or MONITOR mode; all other combinations, including the audio
	 * modes, give false.
	 */
	public boolean needCreateAVCDecoder() {
		boolean isNew = false;
		if (mode == VIDEO_MODE_CALL || mode == VIDEO_MODE_HANDFREE) {
			isNew = true;
		}

		if (type == VIDEO_TYPE_RECEIVE) {
			if (mode == VIDEO_MODE_UPLOAD_TOUSER || mode == VIDEO_MODE_UPLOAD || mode == VIDEO_MODE_DISTRIBUTE) {
				isNew = true;
			}
		} else {
			if (mode == VIDEO_MODE_FUN || mode == VIDEO_MODE_MONITOR) {
				isNew = true;
			}
		}
		Log.e(TAG, "needCreateAVCDecoder:" + isNew);
		return isNew;
	}

	/**
	 * Releases a decoder bound to the surface this session should no longer use. The preview
	 * session in preview-switch mode drops one on its own surface, and other sessions drop one on
	 * the preview surface unless the recorder manager has a start pending. This must precede
	 * checkStartAvcDecoder for a switch to take effect.
	 */
	public void checkCloseAvcDecoder() {
		Log.e(TAG, "checkCloseAvcDecoder realSurfaceType:" + realSurfaceType);
		if (mainView.getVideoSessionManager().needSwitchPreview() && this == mainView.getVideoSessionManager().getPreviewVideoSession()) {
			if (realSurfaceType == 0) {
				Log.e(TAG, "checkCloseAvcDecoder closeAvcDecoder");
				closeAvcDecoder();
			}
		} else {
			if (realSurfaceType == 1 && !mainView.getVideoRecoderManager().hasPostStartVideoRecord()) {
				Log.e(TAG, "checkCloseAvcDecoder closeAvcDecoder");
				closeAvcDecoder();
			}
		}

	}

	/**
	 * Targets the preview surface (1) for the preview session in preview-switch mode, or its own
	 * surface (0) otherwise, then calls requestIFrame. Nothing happens in modes without a decoder,
	 * or when realSurfaceType already matches the target; requestIFrame sends only if a decoder
	 * exists after the attempt.
	 */
	public void checkStartAvcDecoder() {
		if (!needCreateAVCDecoder()) {
			return;
		}
		if (mainView.getVideoSessionManager().needSwitchPreview() && this == mainView.getVideoSessionManager().getPreviewVideoSession()) {
			if (realSurfaceType != 1) {
				targetSurfaceType = 1;
				Log.i(TAG, "checkStartAvcDecoder：chekCreateAvcEncoder:targetSurfaceType:" + 1);
				chekCreateAvcEncoder();
				requestIFrame();
			} else {
				Log.i(TAG, "checkStartAvcDecoder:chekCreateAvcEncoder:targetSurfaceType already is 1");
			}

		} else {
			if (realSurfaceType != 0) {
				targetSurfaceType = 0;
				Log.i(TAG, "checkStartAvcDecoder：chekCreateAvcEncoder:targetSurfaceType:" + 0);
				chekCreateAvcEncoder();
				requestIFrame();
			} else {
				Log.i(TAG, "checkStartAvcDecoder:chekCreateAvcEncoder:targetSurfaceType already is 0");
			}
		}
	}

	/**
	 * Starts a remove-then-re-add cycle of the surface view. Each step is posted with zero delay,
	 * so removal and re-adding run on later passes of the main thread's queue, and removeCallbacks
	 * first stops repeated calls from queueing duplicates.
	 */
	public void postDelayedRemoveSurfaceCallback() {
		isWaitingForSurfaceTextureAvailable = true;
		mainView.getHandler().removeCallbacks(removeSurfaceCallback);
		mainView.getHandler().postDelayed(removeSurfaceCallback, 0);
	}

	/**
	 * Queues the add step only after removal, so the add always follows it.
	 */
	class RemoveSurfaceCallback implements Runnable {

		@Override
		public void run() {
			removeSurface();
			mainView.getHandler().removeCallbacks(addSurfaceCallback);
			mainView.getHandler().postDelayed(addSurfaceCallback, 0);

		}

	}

	/**
	 * Second step of the cycle; close() cancels it if it is still pending.
	 */
	class AddSurfaceCallback implements Runnable {

		@Override
		public void run() {
			addSurface();

		}

	}

	/**
	 * The texts are detached too, so addSurface can re-add them after the surface.
	 */
	public void removeSurface() {
		Log.e(TAG, "removeSurface");

		AndroidUtil.removeView((View) Surface_videoSession);
		((View) Surface_videoSession).setVisibility(View.GONE);
		AndroidUtil.removeView(TextView_videoCenterName);
		AndroidUtil.removeView(TextView_videoInfo);

	}

	/**
	 * Re-adds the surface first and the two texts after it, then asks the manager to relayout with
	 * the restored views.
	 */
	public void addSurface() {
		Log.e(TAG, "addPreviewSurface");

		AndroidUtil.addView((ViewGroup) sessionView, (View) Surface_videoSession);
		((View) Surface_videoSession).setVisibility(View.VISIBLE);
		AndroidUtil.addView((ViewGroup) sessionView, TextView_videoCenterName);

		AndroidUtil.addView((ViewGroup) sessionView, TextView_videoInfo);
		videoSessionManager.updateVideoView();

	}

	/**
	 * Forwards TextureView surface events: availability goes to onSurfaceCreated, and size changes
	 * record the texture size used by the transform math before a relayout.
	 */
	class TextureViewSurfaceTextureListener implements TextureView.SurfaceTextureListener {

		public TextureViewSurfaceTextureListener() {
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			Log.e(TAG, "onSurfaceTextureAvailable:" + width + "," + height);
			VideoSession.this.onSurfaceCreated();
		}

		/**
		 * Returning false tells the TextureView not to release the SurfaceTexture itself.
		 */
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Log.e(TAG, "onSurfaceTextureDestroyed");
			return false;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			Log.e(TAG, "onSurfaceTextureSizeChanged:" + width + "," + height);
			surfaceTextureWidth = width;
			surfaceTextureHeight = height;
			videoSessionManager.updateVideoView();
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			Log.e(TAG, "onSurfaceTextureUpdated");
		}
	}

	public TextureViewInterface getSurface() {
		return Surface_videoSession;
	}

	public int getAudioPacketLossCount() {
		return audioPacketLossCount;
	}

	public void setAudioPacketLossCount(int audioPacketLossCount) {
		this.audioPacketLossCount = audioPacketLossCount;
	}

	public int getAudioPacketCount() {
		return audioPacketCount;
	}

	public void setAudioPacketCount(int audioPacketCount) {
		this.audioPacketCount = audioPacketCount;
	}

	/**
	 * Sends a one-byte control payload of value 5 to this session's user through the service, only
	 * while a video decoder exists.
	 */
	public void requestIFrame() {
		if (avcDecoder != null) {
			byte[] data = new byte[1];
			data[0] = 5;
			mainView.getService().SendVideoControlData(data, 1, getUserId());
		}
	}

	/**
	 * 总计秒数
	 */
	private int totalSecond;

	/**
	 * Adds one per call; nothing in this class resets it.
	 */
	public void addSecond() {
		totalSecond++;
	}

	public int getTotalSecond() {
		return totalSecond;
	}

	public boolean isNeedVoiceWhenStart() {
		return needVoiceWhenStart;
	}

	public void setNeedVoiceWhenStart(boolean needVoiceWhenStart) {
		this.needVoiceWhenStart = needVoiceWhenStart;
	}

	public boolean isVideoCenterImageViewVisible() {
		return AndroidUtil.isVisible(ImageView_videoCenter);
	}

	public int getSceneType() {
		return sceneType;
	}

	public void setSceneType(int videoSceneType) {
		sceneType = videoSceneType;
	}

	/**
	 * Forwards a dropped-frame notice to the manager, keyed by this session's userId.
	 */
	public void notifyDropFrame() {
		Log.e(TAG, "notifyDropFrame");
		videoSessionManager.notifyDropFrame(userId);
	}

	/**
	 * Restarts the connection clock at the current time, unlike setStatus, which stamps it only on
	 * entering CONNECTED.
	 */
	public void resetConnectedTime() {
		connectedTime = System.currentTimeMillis();
	}

	/**
	 * Keeps the MySurfaceView's holder current: it is set on creation before onSurfaceCreated, so
	 * chekCreateAvcEncoder can take its surface, and cleared on destruction. Size changes are
	 * ignored.
	 */
	class SurfaceViewListener implements SurfaceHolder.Callback {

		public SurfaceViewListener() {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e(TAG, "surfaceCreated");
			((MySurfaceView) Surface_videoSession).setHolder(holder);
			VideoSession.this.onSurfaceCreated();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			((MySurfaceView) Surface_videoSession).setHolder(null);
			Log.e(TAG, "surfaceDestroyed");
		}
	}

	/**
	 * Same identity semantics as Object, matching the == comparisons this class makes against the
	 * manager's sessions.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {

		return super.equals(o);
	}

	public boolean isTakePhoto() {
		return isTakePhoto;
	}

	/**
	 * Two version types always return false; otherwise the field is returned, and it stays true
	 * because nothing in this class assigns it.
	 */
	public boolean needSaveVideo() {
		if (Config.VersionType == Config.VERSION_zfy_fangyuan_ptt || Config.VersionType == Config.VERSION_FireControl) {
			return false;
		}
		return needSaveVideo;
	}
}
