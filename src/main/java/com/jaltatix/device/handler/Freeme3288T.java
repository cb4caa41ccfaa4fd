/*
 * Turns this device's PTT and two programmable-key broadcasts into service calls, and drives the
 * red and green LEDs by broadcast. The P1 and P2 keys share one short/long-press scheme. A down
 * action sets the inherited isShortPress flag and schedules a LongClickCallback on the service
 * handler for one second later. If the callback fires first, it clears the flag and runs the long
 * action. Otherwise the up action cancels it and runs the short action.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;

public class Freeme3288T extends DeviceHandler {
	private static final String TAG = Freeme3288T.class.getSimpleName();
	/**
	 * Holds the last scheduled long-press runnable so that it can be removed. Only one is ever
	 * pending, because each new post removes the previous one first.
	 */
	private LongClickCallback longClickCallback;

	public Freeme3288T(PocService service) {
		super(service);
	}

	@Override
	public boolean onReceive(String action, Context context, Intent intent) {
		// Returns true for each recognised action and false for any other.
		if (action.equals("android.intent.action.ptt.down")) {
			service.OnStartPtt();
			return true;
		} else if (action.equals("android.intent.action.ptt.up")) {
			service.OnEndPtt();
			return true;
		} else if (action.equals("android.intent.action.p1.down")) {
			isShortPress = true;
			postDelayedLongClick(intent);
			return true;
		} else if (action.equals("android.intent.action.p1.up")) {
			// The callback is cancelled before the flag is checked. A release within one second
			// leaves isShortPress true, so the short action fires. After one second the callback
			// has already set it false, so only the long action happens.
			removeLongClickCallback();
			if (isShortPress) {
				service.voiceGroup(true);
				service.changeShowType(1);
			}
			return true;
		} else if (action.equals("android.intent.action.p2.down")) {
			isShortPress = true;
			postDelayedLongClick(intent);
			return true;
		} else if (action.equals("android.intent.action.p2.up")) {
			removeLongClickCallback();
			if (isShortPress) {
				service.changeShowType(3);
			}
			return true;
		}
		return false;
	}
	
	public void postDelayedLongClick(Intent intent) {
		// Removing first means a second down without an up restarts the one-second window instead
		// of queuing two callbacks.
		removeLongClickCallback();
        longClickCallback = new LongClickCallback(intent);
        service.getHandler().postDelayed(longClickCallback, 1000);
	}
	
	public void removeLongClickCallback() {
		service.getHandler().removeCallbacks(longClickCallback);
	}

	@Override
	public boolean setRedLed(int value) {
		// Any value other than 1, including 0 or a negative, sends the off broadcast.
		if (value == 1) {
			AndroidUtil.sendBroadcast(service, "com.intent.redled.on");
		} else {
			AndroidUtil.sendBroadcast(service, "com.intent.redled.off");
		}
		return true;
	}

	@Override
	public boolean setGreenLed(int value) {
		if (value == 1) {
			AndroidUtil.sendBroadcast(service, "com.intent.greenled.on");
		} else {
			AndroidUtil.sendBroadcast(service, "com.intent.greenled.off");
		}
		return true;
	}

	@Override
	public boolean updateLed() {
		// Own speech is checked first, because the own id also passes the positive-speaker test.
		// That case gives setLed(2), another positive speaker id gives 1, and a speaker id of 0 or
		// less gives 0.
		if (service.getSpeakerId() > 0 && service.getSpeakerId() == service.GetId()) {
			//自己在说话
			setLed(2);
		} else if (service.getSpeakerId() > 0) {
			//有人在说话
			setLed(1);
		} else {
			setLed(0);
		}
		return true;
	}
	
	class LongClickCallback implements Runnable {
		private Intent intent;
		public LongClickCallback(Intent intent) {
			this.intent = intent;
		}
		@Override
		public void run() {
        	// Clearing the flag first stops the later up action from also running the short
        	// action. The stored intent's action chooses which long action runs, so one class
        	// serves both keys.
        	isShortPress = false;
        	if(intent.getAction().equals("android.intent.action.p1.down")){
        		// 语音播报名称
        		service.voiceName(true);
        		// 语音电量
        		service.voiceBatery(false);
        	}
        	else if(intent.getAction().equals("android.intent.action.p2.down")){
        		//上传视频
        		service.switchUploadVideo();
        	}
		}

	}
}
