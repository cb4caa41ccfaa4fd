/*
 * Turns voice-call start and end events into service notifications. A start result of 0 reports
 * the call as started for the current voice-call session's user. Results 1, 2 and 6 show and speak
 * a message and then end the session. Start requests go to notifyInviteVideo with the code 26.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.R;

/**
 * 单呼音视频管理类
 */
public class VoiceCallManager {
	/** debugging */
	private static final String TAG = VoiceCallManager.class.getSimpleName();
	private static VoiceCallManager instance = null;
	private PocService service;

	private VoiceCallManager(PocService service) {
		this.service = service;
	}

	/**
	 * Once created, the instance keeps its first service. Later calls with another service still
	 * get the old instance.
	 */
	public static VoiceCallManager getInstance(PocService service) {
		if (instance == null) {
			instance = new VoiceCallManager(service);
		}
		return instance;
	}

	// obj1: 0 started, 1 rejected, 2 busy, 6 encryption mismatch
	public void HandleVoiceCallStart(int obj1) {
		// Nothing happens unless the main view and its video session manager both exist. Both are
		// looked up again for each notification.
		if (service.getMainView() != null && service.getMainView().getVideoSessionManager() != null) {
			if (obj1 == 0) {
				service.notifyVideoStart(service.getMainView().getVideoSessionManager().getVoiceCallSessionUserId(), 26);
			} else {
				String msg_voice = null;
				if (obj1 == 2) {
					msg_voice = service.getString(R.string.OtherIsBusy);
				} else if (obj1 == 6) {
					msg_voice = service.getString(R.string.EncryptionNotMatch);
				} else if (obj1 == 1) {
					msg_voice = service.getString(R.string.RequestIsRejected);
				}
				// Results 1, 2 and 6 end the session with false after a toast and spoken message.
				// Any other non-zero result ends it with true and shows nothing.
				if (msg_voice != null) {
					service.ShowToast(msg_voice);
					service.voice(msg_voice, true, false, true, true);
					service.notifyVideoEnd(service.getMainView().getVideoSessionManager().getVoiceCallSessionUserId(), false);
				} else {
					service.notifyVideoEnd(service.getMainView().getVideoSessionManager().getVoiceCallSessionUserId(), true);
				}
			}
		}
	}

	public void NotifyVoiceCallStart(long targetUserId) {
		service.notifyInviteVideo(targetUserId, service.getUserName(targetUserId), 26);
	}

	public void NotifyVoiceCallEnd(int obj1) {
		// Ends the current voice-call session's user with true whatever value obj1 has, and does
		// nothing without a main view and session manager.
		if (service.getMainView() != null && service.getMainView().getVideoSessionManager() != null) {
			service.notifyVideoEnd(service.getMainView().getVideoSessionManager().getVoiceCallSessionUserId(), true);
		}
	}
}
