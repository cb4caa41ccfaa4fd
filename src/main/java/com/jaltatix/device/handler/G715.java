/*
 * Maps hotkey broadcasts and three raw key codes to service calls, and reports talk and connection
 * state through broadcasts. onReceive handles PTT from the main or headset key, SOS, and the p2
 * and help keys, whose long presses arrive as separate actions. handleKey does its own short/long
 * detection for key codes 135, 136 and 137 with the inherited isShortPress flag: the first down
 * sets it, the first auto-repeat clears it, and the release acts only if it is still set. Short
 * presses step through users in single-call mode without a temporary group, and through groups
 * otherwise.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class G715 extends DeviceHandler {
	private static final String TAG = G715.class.getSimpleName();

	public G715(PocService service) {
		super(service);
	}

	@Override
	public boolean onReceive(String action, Context context, Intent intent) {
		// Calling equals on the constant keeps a null action from throwing.
		if ("unipro.hotkey.ptt.down".equals(action)
				|| "unipro.hotkey.headset.ptt.down".equals(action)) {
			service.OnStartPtt();
			return true;
		} else if ("unipro.hotkey.ptt.up".equals(action)
				|| "unipro.hotkey.headset.ptt.up".equals(action)) {
			service.OnEndPtt();
			return true;
		} else if ("unipro.hotkey.sos.down".equals(action)) {
			//点按下
			service.sendSOSData();
			return true;
		} else if ("unipro.hotkey.p2.down".equals(action)) {
			//组播
			service.voiceGroup(true);
			service.voiceBatery(false);
			return true;
		} else if ("unipro.hotkey.p2.long".equals(action)) {
			service.pushCard("", 1);
			return true;
		}else if ("unipro.hotkey.help.down".equals(action)) {
			service.voiceName(true);
			service.voiceSignalLevel(false);
			return true;
		} else if ("unipro.hotkey.help.long".equals(action)) {
			//播放上一条录音
			service.playLastVoice();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean handleKey(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		int repeatCount = event.getRepeatCount();
		Log.i(TAG, "keyCode:" + keyCode);
		Log.i(TAG, "action:" + action);
		Log.i(TAG, "repeatCount:" + repeatCount);
		// Repeat count 1 is the first auto-repeat of a held key, so holding key 135 calls
		// toggleSingleMode(3) exactly once. Later repeats match neither branch and do nothing.
		if(keyCode == 135){
			if(action == KeyEvent.ACTION_DOWN){
				if (event.getRepeatCount() == 0) {
					isShortPress = true;
				}else if(event.getRepeatCount() == 1){
					isShortPress = false;
					service.toggleSingleMode(3);
				}
			}
			else{
				// Any action that is not a down is treated as the release. After a long hold
				// isShortPress is already false, so nothing is selected.
				if(isShortPress){
					if(service.isSingleCallMode() && !service.HasTmpGroup()){
						service.selectPreviousUser();
					}
					else{
						service.selectPreviousGroup();
					}
				}
			}
			// Each of the three key codes returns true on both down and up, so the event is
			// consumed.
			return true;
		}
		else if(keyCode == 136){
			// Key 136 has no long action: holding it only clears the flag, so the release does
			// nothing. A short press calls the selected user or enters the selected group.
			if(action == KeyEvent.ACTION_DOWN){
				if (event.getRepeatCount() == 0) {
					isShortPress = true;
				}else if(event.getRepeatCount() == 1){
					isShortPress = false;
				}
			}
			else{
				if(isShortPress){
					if(service.isSingleCallMode() && !service.HasTmpGroup()){
						service.singleCallSelectedUser();
					}
					else{
						service.enterSelectedGroup(false);
					}
				}
			}
			return true;
		}
		else if(keyCode == 137){
			// Key 137 mirrors 135 in the forward direction and calls toggleSingleMode(2) on hold.
			if(action == KeyEvent.ACTION_DOWN){
				if (event.getRepeatCount() == 0) {
					isShortPress = true;
				}else if(event.getRepeatCount() == 1){
					isShortPress = false;
					service.toggleSingleMode(2);
				}
			}
			else{
				if(isShortPress){
					if(service.isSingleCallMode() && !service.HasTmpGroup()){
						service.selectNextUser();
					}
					else{
						service.selectNextGroup();
					}
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean updateLed() {
		// Sends one state broadcast rather than setting LEDs directly: send when this client is
		// speaking, receive when another speaker is active, and otherwise online or offline as the
		// service reports.
		if (service.getSpeakerId() > 0 && service.getSpeakerId() == service.GetId()) {
			//自己在说话
			Log.i(TAG, "updateLed:self talk");
			AndroidUtil.sendBroadcast(service, "android.ptt.send.start");
		} else if (service.getSpeakerId() > 0) {
			//有人在说话
			Log.i(TAG, "updateLed:other talk");
			AndroidUtil.sendBroadcast(service, "android.ptt.recv.start");
		} else {
			if(service.isOnLine()){
				AndroidUtil.sendBroadcast(service, "android.ptt.online");
			}
			else{
				AndroidUtil.sendBroadcast(service, "android.ptt.offline");
			}
			
		}
		return true;
	}
}
