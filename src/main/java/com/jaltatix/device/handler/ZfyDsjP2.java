/*
 * Adapts this device to the service. Key broadcasts map to PTT, photo, video and audio recording,
 * laser, upload and SOS calls. An infrared-change broadcast switches the live camera between the
 * mono and none colour effects. Flash, laser and LED commands go through the DeviceManager
 * obtained in the constructor. Red and green LED requests are debounced: each one replaces the
 * pending SetLedCallBack and is applied 300 ms later, so only the last request in a burst takes
 * effect. updateLed checks talk state first, then video, then audio recording.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;

import com.jaltatix.PocService;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.Log;
import com.bramelio.devicemanager.DeviceManager;
import com.yy.manager.P2ApiManager;

public class ZfyDsjP2 extends DeviceHandler {
	private static final String TAG = ZfyDsjP2.class.getSimpleName();
	private DeviceManager deviceManager;
	/**
	 * The single pending LED change; it is replaced on every request.
	 */
	private Runnable setLedCallBack;

	public ZfyDsjP2(PocService service) {
		super(service);
		// This runs in the constructor, so the status-bar drag and IR-cut settings apply as soon
		// as the handler exists.
		P2ApiManager p2ApiManager = P2ApiManager.getInstance(service);
		deviceManager = p2ApiManager.getDeviceManager();
		// 使能状态栏下拉
		deviceManager.setSystemUIPanelDragDownEnable(true);
		//关闭红外截止滤光片
		deviceManager.setIRCutEnabled(false);
	}

	@Override
	public boolean onReceive(String action, Context context, Intent intent) {
		if ("android.intent.action.PRESS_TUCHUAN_KEY".equals(action)) {
			return true;
		} else if ("android.intent.action.LONG_PRESS_TUCHUAN_KEY".equals(action)) {
			service.switchLaser();
			return true;
		} else if ("android.intent.action.PRESS_VIDEO_KEY".equals(action)) {// 视频(开启录制)
			service.switchRecordVideo();
			return true;
		} else if ("android.intent.action.LONG_PRESS_VIDEO_KEY".equals(action)) {
			service.switchUploadVideo();
			return true;
		} else if ("android.intent.action.DOWN_PTT_KEY".equals(action)) {// 语音(按下对讲)
			service.OnStartPtt();
			return true;
		} else if ("android.intent.action.UP_PTT_KEY".equals(action)) {//语音(释放对讲)
			service.OnEndPtt();
			return true;
		} else if ("android.intent.action.PRESS_PIC_KEY".equals(action)) {// 拍照(开启拍照)
			service.takePhoto();
			return true;
		} else if ("android.intent.action.LONG_PRESS_PIC_KEY".equals(action)) {
			service.endTakePhoto();
			return true;
		} else if ("android.intent.action.PRESS_RECORD_KEY".equals(action)) {// 录音(开启录音)
			service.switchRecordAudio();
			return true;
		} else if ("android.intent.action.LONG_PRESS_RECORD_KEY".equals(action)) {// 录音(停止录音)
			// Short and long record presses both toggle audio recording.
			service.switchRecordAudio();
			return true;
		} else if ("android.intent.action.PRESS_MARK_KEY".equals(action)) {
			// Both short and long mark presses are consumed with no action.
			return true;
		} else if ("android.intent.action.LONG_PRESS_MARK_KEY".equals(action)) {
			return true;
		} else if ("android.intent.action.LONG_PRESS_SOS_KEY".equals(action)) {
			service.sendSOSData();
			return true;
		} else if ("android.intent.action.PRESS_SOS_KEY".equals(action)) {// 做标记(做重要标记)
			service.markImportantVideo();
			return true;
		} else if ("android.intent.action.INFRARED_CHANGE".equals(action)) {
			// A missing status extra defaults to 1, which selects the mono effect.
			int status = intent.getIntExtra("status", 1);
			// Without a main view or a camera nothing changes, but the broadcast is still reported
			// as handled.
			if(service.getMainView() != null){
				Camera camera = service.getMainView().getVideoRecoderManager().getCamera();
				if(status == 1){
					if(camera != null){
						CameraUtil.setColorEffect(camera, "mono"); //直接设置黑白效果，要不然原效果无法再获取
					}
				}
				else{
					if(camera != null){
						CameraUtil.setColorEffect(camera, "none"); //恢复原效果
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean setFlash(int value) {
		if (value == 1) {
			deviceManager.setFlashStatus(true);
		} else {
			deviceManager.setFlashStatus(false);
		}
		return false;
	}

	@Override
	public boolean setNightVision(int value) {
		Log.i(TAG, "setNightVision:" + value);
		// Only logs the requested value and the DeviceManager's infrared state; no hardware is
		// changed.
		Log.i(TAG, "setNightVision:" + deviceManager.isInfraredOpen());
		return true;
	}

	@Override
	public boolean setLaser(int value) {
		if (value == 1) {
			deviceManager.setLaserLightEnabled(true);
		} else {
			deviceManager.setLaserLightEnabled(false);
		}
		return true;
	}

	@Override
	public boolean setRedLed(int value) {
		Log.i(TAG, "setRedLed:" + value);
		if (value == 1) {
			postCloseDeviceSpeakCallBack(Color.RED);
		} else {
			// Turning either LED off posts color 0, which replaces any pending color.
			postCloseDeviceSpeakCallBack(0);
		}
		return true;
	}

	@Override
	public boolean setGreenLed(int value) {
		Log.i(TAG, "setGreenLed:" + value);
		if (value == 1) {
			postCloseDeviceSpeakCallBack(Color.GREEN);
		} else {
			postCloseDeviceSpeakCallBack(0);
		}
		return true;
	}

	public void postCloseDeviceSpeakCallBack(int color) {
		// Removing the previous callback before posting makes this a debounce: red then green
		// within 300 ms applies only green.
		service.getHandler().removeCallbacks(setLedCallBack);
		setLedCallBack = new SetLedCallBack(color);
		service.getHandler().postDelayed(setLedCallBack, 300);
	}

	@Override
	public boolean updateLed() {
		if (service.getSpeakerId() > 0
				&& service.getSpeakerId() == service.GetId()) {
			// 自己在说话
			Log.i(TAG, "updateLed:self talk");
			setLed(2);
		} else if (service.getSpeakerId() > 0) {
			// 有人在说话
			Log.i(TAG, "updateLed:other talk");
			setLed(1);
		} else if (service.isRecordingVideo()) {
			Log.i(TAG, "updateLed:video");
			// Recording states call startLedTimer with 2 for video and 4 for audio instead of
			// setLed. They are reached only when nobody is speaking.
			startLedTimer(2);
		} else if (service.isRecordingAudio()) {
			Log.i(TAG, "updateLed:audio");
			startLedTimer(4);
		} else {
			setLed(0);
		}
		return true;
	}

	class SetLedCallBack implements Runnable {
		private int color;

		public SetLedCallBack(int color) {
			this.color = color;
		}

		@Override
		public void run() {
			Log.i(TAG, "SetLedCallBack:" + color);
			// Runs on the service handler after the 300 ms delay, with the color captured when it
			// was posted.
			deviceManager.setLedColor(color, false);
		}

	}
}
