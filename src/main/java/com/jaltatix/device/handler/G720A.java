/*
 * Maps hotkey broadcasts to service calls. Unlike G715, SOS is sent on release and the p2 group
 * announcement runs on release, while the down actions for both keys are consumed with no effect.
 * Long p2 and help presses arrive as their own actions. updateLed reports talk or connection state
 * through broadcasts.
 */
package com.jaltatix.device.handler;

import android.content.Context;
import android.content.Intent;

import com.jaltatix.PocService;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class G720A extends DeviceHandler {
	private static final String TAG = G720A.class.getSimpleName();

	public G720A(PocService service) {
		super(service);
	}

	@Override
	public boolean onReceive(String action, Context context, Intent intent) {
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
			return true;
			
		} else if ("unipro.hotkey.sos.up".equals(action)) {
			// SOS data goes out on the up action; the matching down only returns true.
			service.sendSOSData();
			return true;
			
		} else if ("unipro.hotkey.p2.down".equals(action)) {
			//点按下
			return true;
			
		} else if ("unipro.hotkey.p2.long".equals(action)) {
			service.pushCard("", 1);
			return true;
			
		} else if ("unipro.hotkey.p2.up".equals(action)) {
			//组播
			service.voiceGroup(true);
			service.voiceBatery(false);
			return true;
			
		} else if ("unipro.hotkey.help.down".equals(action)) {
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
	public boolean updateLed() {
		// Own speech is checked before other speech, since the own id also satisfies the
		// positive-speaker test. A speaker id of 0 or less falls through to the online/offline
		// broadcast.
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
