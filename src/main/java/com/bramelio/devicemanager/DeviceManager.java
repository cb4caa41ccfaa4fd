/*
 * Wraps a bound ILovService remote interface behind plain method calls for lights, radios, power,
 * adb, MTP, camera, audio and other device settings. The LovUtility passed to the constructor does
 * the binding. This class registers itself as that utility's listener and receives the service
 * proxy in serviceConnectSuccessful. Each device method then forwards one call to that proxy.
 * Until the proxy arrives, and after release(), calls do nothing and return a fixed default. A
 * RemoteException is printed and swallowed, so callers get the same default and cannot tell a lost
 * connection from a real false.
 */
package com.bramelio.devicemanager;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public class DeviceManager implements LovUtility.OnServiceConnectListener {

	private static final String TAG = "DeviceManager";
	
	/**
	 * Microphone index values exposed to callers; switchMicrophone takes a plain int channel and
	 * passes it on without checking it against these.
	 */
	public static final int MIC_INDEX_MAIN = 0;
	public static final int MIC_INDEX_SUB = 1;
	public static final int MIC_INDEX_MEDIA = 2;
	
	
	/**
	 * Proxy to the remote service; it is null until serviceConnectSuccessful runs and null again
	 * after release(). Only those two methods write it, so it alone decides whether any device
	 * call reaches the service.
	 */
	private ILovService mILovServiceManager = null;
	private LovUtility mLovUtility;
	private Context mContext;

	/**
	 * Registers this manager as the utility's only listener, replacing any listener already set.
	 * LovUtility starts binding in its own constructor and notifies its listener only inside
	 * onServiceConnected. If that connection has already completed before this constructor runs,
	 * this manager is never handed the proxy and every call returns its default.
	 */
	public DeviceManager(Context context, LovUtility utility) {
		mContext = context;
		mLovUtility = utility;
		mLovUtility.setOnServiceConnectListener(this);
	}

	public boolean isLaserLightEnabled() {
		boolean ledEnabled = false;
		try {
			// The null check covers the window between construction and the asynchronous connect
			// callback; while the proxy is null the method reports false instead of blocking or
			// throwing.
			if (mILovServiceManager != null) {
				ledEnabled = mILovServiceManager.isLaserLightEnabled();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ledEnabled;
	}

	public boolean setLaserLightEnabled(boolean enable) {
		// Logs the proxy reference before the null check, so the log shows whether a false result
		// came from a missing connection or from the service itself.
		Log.i(TAG, "mILovServiceManager = " + mILovServiceManager);
		if (mILovServiceManager != null) {
			try {
				return mILovServiceManager.setLaserLightEnabled(enable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns -1 when there is no connection or the remote call fails, so -1 is the value callers
	 * should test for; any other value comes straight from the service.
	 */
	public int getLedStatus() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.getLedStatus();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Same -1 fallback as getLedStatus.
	 */
	public int getLedColor() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.getLedColor();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public boolean setLedColor(int value, boolean isBlink) {
		boolean ret = false;
		try {
			if (mILovServiceManager != null) {
				// Logged only when the proxy is present, so a missing log line for a value means
				// the call never left this process.
				Log.i(TAG, "setLedColor:" + value);
				return mILovServiceManager.setLedColor(value, isBlink);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Has no return value: without a connection or on a RemoteException the flash settings are
	 * dropped, and the caller gets no sign of it. freq, bright and time are forwarded without any
	 * range check here.
	 */
	public void setFlash(int freq, int bright, int time) {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.setFlash(freq, bright, time);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void setFlashStatus(boolean isOpen) {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.setFlashStatus(isOpen);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isInfraredOpen() {
		boolean infraredOpen = false;
		try {
			if (mILovServiceManager != null) {
				infraredOpen = mILovServiceManager.isInfraredOpen();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return infraredOpen;
	}

	/**
	 * percent is forwarded as is; any range limit is up to the service.
	 */
	public boolean setInfraredBrightness(int percent) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setInfraredBrightness(percent);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isIRCutEnabled() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isIRCutEnabled();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setIRCutEnabled(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setIRCutEnabled(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isWifiEnabled() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isWifiEnabled();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setWifiEnabled(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setWifiEnabled(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isBluetoothEnabled() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isBluetoothEnabled();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setBluetoothEnabled(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setBluetoothEnabled(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isGPSEnabled() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isGPSEnabled();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setGPSEnabled(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setGPSEnabled(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isAirplaneModeOn() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isAirplaneModeOn();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike most setters here this one is void, so the caller cannot learn whether airplane mode
	 * changed and must read it back with isAirplaneModeOn.
	 */
	public void setAirplaneModeOn(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.setAirplaneModeOn(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * confirm is forwarded unchanged; when not connected the shutdown request is ignored without
	 * notice.
	 */
	public void shutdown(boolean confirm) {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.shutdown(confirm);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void goToSleep() {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.goToSleep();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void wakeUp() {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.wakeUp();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void resetDevice() {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.resetDevice();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void destroyDevice() {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.destroyDevice();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public long getBootTime() {
		// Starts at 0, so both the disconnected case and a failed remote call report a boot time
		// of 0.
		long time = 0;
		try {
			if (mILovServiceManager != null) {
				time = mILovServiceManager.getBootTime();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return time;
	}

    public void setTime(long time) {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.setTime(time);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    public boolean isSystemUIPanelDragDownEnable() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isSystemUIPanelDragDownEnable();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
    }

    public boolean setSystemUIPanelDragDownEnable(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setSystemUIPanelDragDownEnable(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
    }
	 

	/**
	 * @return false:close true:open
	 */
	public boolean isAdbEnable() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isAdbEnable();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param enable
	 *            false:close true:open
	 */
	public boolean enableAdb(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.enableAdb(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @return false close true open
	 */
	public boolean isAdbOpened() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isAdbOpened();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param open
	 *            true:open adb ; false: close adb
	 * @return false close true open
	 */
	public boolean openOrCloseAdb(boolean open) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.openOrCloseAdb(open);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * get is skip adb confirm
	 */
	public boolean isAdbConfirmSkiped() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isAdbConfirmSkiped();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * skip adb confirm
	 */
	public void skipAdbConfirm(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.skipAdbConfirm(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean isJustCloseBacklightWhenSleep() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isJustCloseBacklightWhenSleep();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean justCloseBacklightWhenSleep(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.justCloseBacklightWhenSleep(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public int getCameraMode() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.getCameraMode();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Falls back to 0, which, unlike the -1 of the LED getters, may match a mode the service
		// itself reports as 0.
		return 0;
	}
	
	public boolean setCameraMode(int cameraMode) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setCameraMode(cameraMode);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public int getMicrophoneChannel() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.getMicrophoneChannel();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The fallback 0 has the same value as MIC_INDEX_MAIN, so a disconnected manager looks the
		// same as one reporting channel 0.
		return 0;
	}
	
	public boolean switchMicrophone(int channel) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.switchMicrophone(channel);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A false result can mean no connection, a failed remote call or a false from the service;
	 * these cases are not told apart.
	 */
	public boolean lockDevice() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.lockDevice();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean unlockDevice() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.unlockDevice();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;

	}

	public boolean isCameraEnabled() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isCameraEnabled();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setCameraEnabled(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setCameraEnabled(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param enable
	 *            true open status led false close status led
	 */
	public void setSystemLedEnabled(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.setSystemLedEnabled(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return false:close true:open
	 */
	public boolean isMtpEnable() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isMtpEnable();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param enable
	 *            false:close true:open
	 */
	public boolean enableMtp(boolean enable) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.enableMtp(enable);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @return false close true open
	 */
	public boolean isMtpbOpened() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isMtpbOpened();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param open
	 *            true:open mtp ; false: close mtp
	 * @return false close true open
	 */
	public boolean openOrCloseMtp(boolean open) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.openOrCloseMtp(open);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 是否跳过扩展相机确认
	 */
	public boolean skipExteranlCameraConfirm(boolean skip) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.skipExteranlCameraConfirm(skip);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isChargeNotLimit() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isChargeNotLimit();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setChargeNotLimit(boolean chargeNotLimit) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setChargeNotLimit(chargeNotLimit);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isInstallCdromModeOpen() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isInstallCdromModeOpen();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setInstallCdromModeOpen(boolean open) {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.setInstallCdromModeOpen(open);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isUsbDiskOpen() {
		try {
			if (mILovServiceManager != null) {
				return mILovServiceManager.isUsbDiskOpen();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setUsbDisk(boolean open) {
		try {
			// This early return gives the same false as the catch path below, so it behaves like
			// the nested null checks used elsewhere in this class.
			if (mILovServiceManager == null)
				return false;

			return mILovServiceManager.setUsbDisk(open);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;

	}

	public boolean setWifiAp(boolean enabled, String SSID, String password) {
		try {
			if (mILovServiceManager == null)
				return false;

			// SSID and password are passed to the remote call unchanged, null included; whether
			// the service accepts them is decided on its side.
			return mILovServiceManager.setWifiAp(enabled, SSID, password);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void startVideo() {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.startVideo();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void stopVideo() {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.stopVideo();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void startAudio() {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.startAudio();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void stopAudio() {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.stopAudio();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void startTakePhoto() {
		try {
			if (mILovServiceManager != null) {
				mILovServiceManager.startTakePhoto();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setHideHomeKey(boolean hide) {
		try {
			// Logs the proxy before the null check and the value after it, so the log shows
			// whether the request reached the service.
			Log.i(TAG, "mILovServiceManager = " + mILovServiceManager);
			if (mILovServiceManager != null) {
				Log.i(TAG, "setHideHomeKey = " + hide);
				mILovServiceManager.setHideHomeKey(hide);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * release resource at the end
	 */
	public void release() {
		// Dropping the proxy first makes every later device call on this object fall back to its
		// default.
		if (mILovServiceManager != null) {
			mILovServiceManager = null;
		}

		// The listener is detached before the utility is released, so the utility keeps no
		// reference back to this manager. The field is then nulled, so a second release() skips
		// this block and does not unbind again.
		if (mLovUtility != null) {
			mLovUtility.setOnServiceConnectListener(null);
			mLovUtility.release();
			mLovUtility = null;
		}
	}

	/**
	 * Called from LovUtility's onServiceConnected. Each call replaces the stored proxy, so a
	 * reconnection after the service restarts hands this manager the new binder. The utility's
	 * disconnect callback does not call here, so the old proxy stays until a new one arrives or
	 * release() runs.
	 */
	@Override
	public void serviceConnectSuccessful(ILovService lovService) {
		Log.i(TAG, "serviceConnectSuccessful lovService = " + lovService);
		mILovServiceManager = lovService;
	}

}
