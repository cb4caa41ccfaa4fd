/*
 * Maps one device's hardware keys to PocService actions and drives its LED nodes. handleKey tells
 * a short press from a long one through the inherited isShortPress flag. The flag is set on the
 * first ACTION_DOWN and cleared when the first auto-repeat arrives; the short-press action then
 * runs on key up. One key handles SOS and volume steps, one handles PTT and two-way video
 * sessions, and the camera key handles photo and video recording. updateLed reflects talk and
 * video state.
 */
package com.jaltatix.device.handler;

import android.media.AudioManager;
import android.view.KeyEvent;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.session.VideoSession;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

public class Ziver extends DeviceHandler {
    private final static String TAG = Ziver.class.getSimpleName();
    /**
     * Carries state from a PTT-key down event to its up event. It is set only when a two-way video
     * session existed at the first down, and is cleared on every up.
     */
    private boolean needHandleLongClick = false;

    public Ziver(PocService service) {
        super(service);
    }

    @Override
    public boolean handleKey(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        int repeatCount = event.getRepeatCount();
        Log.i(TAG, "keyCode:" + keyCode);
        Log.i(TAG, "action:" + action);
        Log.i(TAG, "repeatCount:" + repeatCount);

        boolean needTakePhotoOrRecord = false;
        if (keyCode == 278) {
            //音量加
            if (action == KeyEvent.ACTION_DOWN) {
                // A repeat count of 0 is the initial press and 1 is the first auto-repeat of a
                // held key. Holding the key therefore sends SOS once, and the release then skips
                // the volume step.
                if (event.getRepeatCount() == 0) {
                    isShortPress = true;
                } else if (event.getRepeatCount() == 1) {
                    isShortPress = false;
                    if (service != null) {
                        service.sendSOSData();
                    }
                }
            } else {
                if (isShortPress) {
                    int currentVolume = AndroidUtil.getVolumeLevel(service);
                    Log.i(TAG, "volume:" + currentVolume);
                    int maxVolume = AndroidUtil.getMaxVolumeLevel(service);
                    // Each short press raises the alarm stream to the next level in 7, 9, 11, 13,
                    // 15, then plays a sound. For example, volume 8 with a maximum of 15 becomes
                    // 9. At the maximum it wraps back to 7.
                    if (currentVolume < maxVolume) {
                        if (currentVolume < 7) {
                            currentVolume = 7;
                        } else if (currentVolume < 9) {
                            currentVolume = 9;
                        } else if (currentVolume < 11) {
                            currentVolume = 11;
                        } else if (currentVolume < 13) {
                            currentVolume = 13;
                        } else if (currentVolume < 15) {
                            currentVolume = 15;
                        }
                        AndroidUtil.setStreamVolume(service, currentVolume, AudioManager.STREAM_ALARM);

                        if (service != null) {
                            service.getSoundPlayManager().playRaw(R.raw.voice9);
                        }
                    } else {
                        AndroidUtil.setStreamVolume(service, 7, AudioManager.STREAM_ALARM);

                        if (service != null) {
                            service.getSoundPlayManager().playRaw(R.raw.voice9);
                        }
                    }
                }
            }
            return true;
        } else if (keyCode == 277) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    int bidirectionalVideoSessionCount = service.getMainView().getVideoSessionManager().getBidirectionalVideoSessionCount();
                    Log.i(TAG, "BidirectionalVideoSessionCount:" + bidirectionalVideoSessionCount);
                    // While a two-way video session exists, this key is kept for video control and
                    // PTT is not started. Otherwise the first down starts PTT right away.
                    if (bidirectionalVideoSessionCount > 0) {
                        needHandleLongClick = true;
                        isShortPress = true;
                    } else {
                        if (service != null) {
                            service.OnStartPtt();
                        }
                    }
                }
                Log.i(TAG, "needHandleLongClick:" + needHandleLongClick);
                // A long hold during a two-way session ends the first such session. It also clears
                // isShortPress, so the release does not accept a waiting session.
                if (needHandleLongClick && event.getRepeatCount() == 1) {
                    isShortPress = false;
                    if (service.getMainView().getVideoSessionManager().getBidirectionalVideoSessionCount() > 0) {
                        service.getMainView().getVideoSessionManager().endFirstBidirectionalVideoSession();
                    }
                }
            } else {
                // A short press made during a two-way session accepts a waiting incoming video
                // session. OnEndPtt is called on every release, whether or not this press started
                // PTT.
                if (needHandleLongClick && isShortPress) {
                    int waitingAcceptVideoSessionCount = service.getMainView().getVideoSessionManager().getWaitingAcceptVideoSessionCount();
                    if (waitingAcceptVideoSessionCount > 0) {
                        service.getMainView().acceptVideoSession(null);
                    }
                }
                needHandleLongClick = false;

                if (service != null) {
                    service.OnEndPtt();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            //拍照键
            if (action == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    isShortPress = true;
                } else if (event.getRepeatCount() == 1) {
                    isShortPress = false;
                    // A long hold toggles video recording: it ends an existing record-mode
                    // session, or else starts recording. A short press instead takes a photo when
                    // the key is released.
                    VideoSession videoSession = service.getMainView().getVideoSessionManager().getVideoSessionByMode(VideoSession.VIDEO_MODE_VIDEORECORD);
                    if (videoSession != null) {
                        service.getMainView().getVideoSessionManager().endVideoSession(videoSession, true, true);
                    } else {
                        needTakePhotoOrRecord = true;
                    }
                    if (needTakePhotoOrRecord) {
                        service.getMainView().recordVideo();
                    }
                }
            } else {
                if (isShortPress) {
                    service.takePhoto();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setRedLed(int brightness) {
        if (brightness == 1) {
            // Writes "1" for brightness 1 and "0" for any other value.
            AndroidUtil.writeToDevice("1", "/sys/kernel/custom_gpio/led2_enable");
        } else {
            AndroidUtil.writeToDevice("0", "/sys/kernel/custom_gpio/led2_enable");
        }
        return true;
    }

    @Override
    public boolean setGreenLed(int brightness) {
        if (brightness == 1) {
            AndroidUtil.writeToDevice("1", "/sys/kernel/custom_gpio/led2_enable");
        } else {
            AndroidUtil.writeToDevice("0", "/sys/kernel/custom_gpio/led2_enable");
        }
        return true;
    }

    @Override
    public boolean updateLed() {
        // Only talk and video states are handled. When none of them matches, nothing is written
        // and the LEDs keep their last state.
        if (service.getSpeakerId() > 0 && service.getSpeakerId() == service.GetId()) {
            Log.i(TAG, "updateLed:self talk");
            setLed(2);
        } else if (service.getSpeakerId() > 0) {
            Log.i(TAG, "updateLed:other talk");
            setLed(1);
        } else if (service.isRecordingVideo()) {
            Log.i(TAG, "updateLed:video");
            startLedTimer(2);
        }
        return true;
    }
}
