/*
 * Connects a device with the HikSdk media client to the service. Key broadcasts drive PTT,
 * recording, photo and upload, and laser, torch, infrared and LED commands go to the media client
 * fetched in the constructor. The alarm key carries its press state in a flag extra and uses a
 * one-second long-press callback: holding it sends SOS, and a short press toggles the laser. A
 * timer, created once, reads the client's ADC value every second. When the NightVision preference
 * is 2 it switches night vision on in the dark and off in bright light.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.hikvision.hiksdk.HikSdk;

import java.util.Timer;
import java.util.TimerTask;

public class ZfyHIKN1A1 extends DeviceHandler {
	private static final String TAG = ZfyHIKN1A1.class.getSimpleName();
	/**
	 * Media client used for every hardware call; obtained once from the HikSdk instance.
	 */
	private HikSdk.MediaClient mediaClient;
	private HikSdk hikSdk;
	private LongClickCallback longClickCallback;

	public ZfyHIKN1A1(PocService service) {
		super(service);
		hikSdk = HikSdk.getInstance(service.getContentResolver(), service);
		mediaClient = hikSdk.getMediaInterface();
	}

	@Override
	public boolean onReceive(String action, Context context, Intent intent) {
		if ("com.hikvision.keyevent.PPTConn".equals(action)) {
			service.OnStartPtt();
			return true;
			
		}else if ("com.hikvision.keyevent.PPTDisConn".equals(action)) {
			service.OnEndPtt();
			return true;
			
		}else if ("com.hikvision.keyevent.ALARM".equals(action)) {
			// Flag 1 starts a press. Any other flag value is treated as the release: it cancels
			// the pending callback and toggles the laser only if the callback had not yet fired.
			if(intent.getExtras().getInt("flag") == 1){
				isShortPress = true;
				postDelayedLongClick(intent, 1000);
			}
			else{
				removeLongClickCallback();
				if(isShortPress){
					service.switchLaser();
				}
			}
			return true;

		}else if ("com.hikvision.keyevent.RECORD".equals(action)) {// 视频(开启录制)
			service.switchRecordVideo();
			return true;

		}else if ("com.hikvision.keyevent.CAPTURE".equals(action)) {// 拍照(开启拍照)
			service.takePhoto();
			return true;

		}else if ("com.hikvision.keyevent.AUDIO".equals(action)) {// 录音(开启录音)
			service.switchRecordAudio();
			return true;

		}else if ("com.hikvision.keyevent.RECORD_LONG".equals(action)) {
			service.switchUploadVideo();
			return true;

		}else if ("com.hikvision.keyevent.AUDIO_LONG".equals(action)) {
			// A long audio press is consumed with no action.
			return true;

		}else {
			return false;
		}
	}
	
	public void postDelayedLongClick(Intent intent, int delay) {
		// Only one long-press callback is ever pending, because scheduling removes the previous
		// one, so a repeated press restarts the delay.
		removeLongClickCallback();
        longClickCallback = new LongClickCallback(intent);
        service.getHandler().postDelayed(longClickCallback, delay);
	}
	
	public void removeLongClickCallback() {
		service.getHandler().removeCallbacks(longClickCallback);
	}
	
	@Override
	public boolean setLaser(int value) {
		// Any value other than 1 sends 0; the torch and infrared switches below follow the same
		// rule.
		if (value == 1) {
			mediaClient.setLBCLaserSwitch(1);
		} else {
			mediaClient.setLBCLaserSwitch(0);
		}
		return true;
	}
	
	@Override
	public boolean setFlash(int value) {
		if (value == 1) {
			// 闪光灯样式
			mediaClient.setLBCTorchSwitch(1);
		} else {
			// 闪光灯样式
			mediaClient.setLBCTorchSwitch(0);
		}
		return true;
	}
	
	@Override
	public boolean setNightVision(int value) {
		if (value == 1) {
			// 红外线样式
			mediaClient.setLBCIRSwitch(1);
		} else {
			// 红外线样式
			mediaClient.setLBCIRSwitch(0);
		}
		return true;
	}
	
	@Override
	public boolean startInfraredLightTimer() {
		Log.i(TAG, "startInfraredLightTimer");
		// Repeat calls find the timer already set and return true without scheduling again.
		if (infraredLightTimer == null) {
			infraredLightTimer = new Timer();
			infraredLightTimerTask = new TimerTask() {
				@Override
				public void run() {
					service.getHandler().post(new Runnable() {
						@Override
						public void run() {
							try {
								int state = AndroidUtil.loadSharedPreferences(service, "NightVision", Constant.getDefaultNightVision());
								if(state == 2){
									// The raw ADC reading is divided by 1000. So 25000 becomes 25,
									// below 30, and night vision turns on; 150000 becomes 150,
									// above 100, and it turns off. Values from 30 to 100 leave it
									// unchanged.
									int adcValue = mediaClient.getAdcValue() / 1000;
									Log.e(TAG, "AdcValue:" + adcValue);
									if(adcValue > 100){
										service.closeNightVision(false);
									}
									else if(adcValue < 30){
										service.openNightVision(false);
									}
								}
							} catch (Exception e) {
								// Exceptions are only logged, so a failed read skips one tick and
								// the timer keeps running.
								Log.e(TAG, "startInfraredLightTimer:" + e.getMessage());
							}
						}
					});
				}
			};
			infraredLightTimer.schedule(infraredLightTimerTask, 0, 1000);
		}
		return true;
	}

	@Override
	public boolean updateLed() {
		//关闭所有灯 开始
		mediaClient.setLBCLEDSwitch(0, 0);
		mediaClient.setLBCLEDSwitch(1, 0);
		mediaClient.setLBCLEDSwitch(2, 0);
		mediaClient.setLBCLEDSwitch(3, 0); 
		//关闭所有灯 结束
		if (service.getSpeakerId() > 0 && service.getSpeakerId() == service.GetId()) {
			//自己在说话
			Log.i(TAG, "updateLed:self talk");
			// Own speech and other speech both light channel 3, so the LEDs do not show who is
			// talking.
			mediaClient.setLBCLEDSwitch(3, 1); 
		} else if (service.getSpeakerId() > 0) {
			//有人在说话
			Log.i(TAG, "updateLed:other talk");
			mediaClient.setLBCLEDSwitch(3, 1); 
		}else{
			// Video recording takes precedence over audio. With neither, every channel stays off
			// after the reset above.
			if (service.isRecordingVideo()) {
				Log.i(TAG, "updateLed:video");
				mediaClient.setLBCLEDSwitch(0, 1); 
			}
			else if (service.isRecordingAudio()) {
				Log.i(TAG, "updateLed:audio");
				mediaClient.setLBCLEDSwitch(1, 1); 
			}
		}
		return true;
	}


	public class LongClickCallback implements Runnable {
		private Intent intent;
		public LongClickCallback(Intent intent) {
			this.intent = intent;
		}
		@Override
		public void run() {
        	// Clearing isShortPress before sending SOS stops the later release from also toggling
        	// the laser.
        	isShortPress = false;
        	if(intent.getAction().equals("com.hikvision.keyevent.ALARM")){
        		service.sendSOSData();
        	}
		}

	}
}
