/*
 * Manages one USB video camera for the service. A USBMonitor reports attach, permission, connect
 * and detach events, and the listener asks for permission on a video-capable device. Once a
 * control block arrives it opens a UVCCamera, which the public preview, size and frame-callback
 * calls then drive. The listener callbacks and public methods share usbDeviceStatusMap,
 * connectUsbDevice, ctrlBlock and status, and the service is told after each status change. Camera
 * calls lock the static mSync and check mUVCCamera for null, so they do nothing before onConnect
 * opens a camera or after closeCamera.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.IButtonCallback;
import com.serenegiant.usb.IStatusCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UVCCamera管理类
 */
public class UVCCameraManager {
	/** debugging */
	private static final String TAG = UVCCameraManager.class.getSimpleName();
	/**
	 * Values returned by getStatus. The constructor and the listener callbacks set them, and each
	 * change is followed by service.updateUVCCameraStatus().
	 */
	public static final int STATUS_NOTCONNECTED = 0;
	public static final int STATUS_ALREADYCONNECTED = 1;
	public static final int STATUS_PERMISSIONDENIED = 2;

	/**
	 * Per-device states kept in usbDeviceStatusMap: a device with no entry is handled like IDLE,
	 * REQUESTED blocks further permission requests, and CONNECTED is set by onConnect.
	 */
	private static final int USB_DEVICE_STATUS_IDLE = 0;
	private static final int USB_DEVICE_STATUS_REQUESTED = 1;
	private static final int USB_DEVICE_STATUS_CONNECTED = 2;
	private static UVCCameraManager instance = null;
	/**
	 * The lock is static, so it is shared by every instance and guards camera calls and monitor
	 * teardown. Java monitors are reentrant, which lets openCamera call closeCamera and
	 * stopPreview while holding it.
	 */
	private static Object mSync = new Object();
	/**
	 * 当前的UVCCamera实例
	 */
	private UVCCamera mUVCCamera;
	/**
	 * Stays null when the native "uvc" library fails to load. Register, unregister, destroy,
	 * requestPermission, isVideoUsbDevice and hasAudioUsbDevice then do nothing or report no
	 * device.
	 */
	private USBMonitor mUSBMonitor;
	private PocService service;
	/**
	 * camera control block for accessins to the USB device as a camera
	 */
	private USBMonitor.UsbControlBlock ctrlBlock;
	private boolean isPreviewing = false;
	private MyOnDeviceConnectListener onDeviceConnectListener = new MyOnDeviceConnectListener();
	private List<DeviceFilter> filter;
	private List<DeviceFilter> selvovelFilter;
	/**
	 * Set from outside through setHasPreviewData. stopPreview calls the native stop only while it
	 * is true.
	 */
	private boolean hasPreviewData = false;
	/**
	 * Keyed by the UsbDevice objects passed to the listener and returned by UsbManager, so the
	 * idle, requested and connected markers follow a device across callbacks.
	 */
	private HashMap<UsbDevice, Integer> usbDeviceStatusMap = new HashMap<UsbDevice, Integer>();
	private HashMap<UsbDevice, Integer> requestCountOnCancelMap = new HashMap<UsbDevice, Integer>();
	/**
	 * Set by retryRequestPermission and read once by the next onDisconnect. onConnect clears it.
	 */
	private boolean needRetryRequestPermission = false;
	/**
	 * Set in onConnect and cleared on detach, disconnect or cancel only when the same object is
	 * reported. openCamera reads its vendor and product ids.
	 */
	private UsbDevice connectUsbDevice;
	private int status;

	/**
	 * If the library fails to load, the monitor and filters stay null and the service is not
	 * notified. status keeps its default of 0, which equals STATUS_NOTCONNECTED.
	 */
	private UVCCameraManager(PocService service) {
		this.service = service;
		if (AndroidUtil.loadLibrary("uvc")) {
			mUSBMonitor = new USBMonitor(service, onDeviceConnectListener);
			filter = DeviceFilter.getDeviceFilters(service, R.xml.device_filter);
			selvovelFilter = DeviceFilter.getDeviceFilters(service, R.xml.selvovel_device_filter);
			status = STATUS_NOTCONNECTED;
			service.updateUVCCameraStatus();
		}
	}

	/**
	 * Not synchronized. A new service gets a new instance, as the old service destroyed its own.
	 */
	public static UVCCameraManager getInstance(PocService service) {
		// Compares services by reference. A different service object gets a fresh instance with
		// its own monitor and empty device maps.
		if (instance == null || instance.service != service) {
			instance = new UVCCameraManager(service);
		}
		return instance;
	}

	/**
	 * Registers only once. An exception is logged and swallowed, which leaves the monitor
	 * unregistered so a later call tries again.
	 */
	public void register(Context context) {
		if (mUSBMonitor != null && !mUSBMonitor.isRegistered()) {
			Log.e(TAG, "register");
			try {
				mUSBMonitor.register();
			} catch (Exception e) {
				Log.e(TAG, "register:Exception:" + e.getMessage());
			}
		}
	}

	public void unregister() {
		if (mUSBMonitor != null && mUSBMonitor.isRegistered()) {
			synchronized (mSync) {
				Log.e(TAG, "unregister");
				mUSBMonitor.unregister();
			}
		}
	}

	/**
	 * After this the monitor is null, so register, unregister and requestPermission do nothing for
	 * the rest of this instance's life.
	 */
	public void destroy() {
		if (mUSBMonitor != null) {
			synchronized (mSync) {
				Log.e(TAG, "destroy");
				mUSBMonitor.destroy();
				mUSBMonitor = null;
			}
		}
	}

	/**
	 * The pixel format comes from shared preferences and defaults to YUV420SP. The callback
	 * attaches only to the camera that is open now, and each openCamera creates a new UVCCamera,
	 * so it must be set again after a reconnect.
	 */
	public void setMyIFrameCallback(VideoRecoderManager.MyIFrameCallback mIFrameCallback) {
		synchronized (mSync) {
			if (mUVCCamera != null) {
				Log.e(TAG, "SetMyIFrameCallback");
				int format = AndroidUtil.loadSharedPreferences(service, Constant.UVCFormat, UVCCamera.PIXEL_FORMAT_YUV420SP);
				mUVCCamera.setFrameCallback(mIFrameCallback, format);
				Log.e(TAG, "SetMyIFrameCallback:format:" + format);
			}
		}
	}

	/**
	 * Stops the preview first, then detaches the status and button callbacks before close and
	 * destroy. Any exception is logged and mUVCCamera is still nulled, so the next open starts
	 * fresh.
	 */
	public void closeCamera() {
		stopPreview();
		synchronized (mSync) {
			if (mUVCCamera != null) {
				Log.e(TAG, "CloseCamera:SupportedSizeList:" + mUVCCamera.getSupportedSizeList().size());
				Log.e(TAG, "CloseCamera");
				try {
					mUVCCamera.setStatusCallback(null);
					mUVCCamera.setButtonCallback(null);
					mUVCCamera.close();
					mUVCCamera.destroy();
				} catch (final Exception e) {
					Log.e(TAG, "CloseCamera:" + e.getMessage());
				}
				mUVCCamera = null;
			}
		}
	}

	/**
	 * Returns the first REQUESTED device found. The HashMap order is unspecified, so with several
	 * requested devices the choice is arbitrary.
	 */
	public UsbDevice getRequestedDevice() {
		for (Map.Entry<UsbDevice, Integer> entry : usbDeviceStatusMap.entrySet()) {
			if (entry.getValue() == USB_DEVICE_STATUS_REQUESTED) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Any open camera is closed first, so repeated calls replace it. This uses the ctrlBlock
	 * stored by onConnect. Exceptions from open are not caught here; they reach onConnect, which
	 * closes the camera and reports not connected.
	 */
	public UVCCamera openCamera() {
		synchronized (mSync) {
			Log.e(TAG, "OpenCamera");
			closeCamera();
			mUVCCamera = new UVCCamera();
			mUVCCamera.open(ctrlBlock);
			Log.e(TAG, "open:" + mUVCCamera);
			Log.e(TAG, "DeviceName:" + getDeviceName());
			Log.e(TAG, "ManufacturerName:" + getManufacturerName());
			mUVCCamera.setAutoFocus(true);
			mUVCCamera.setStatusCallback(new IStatusCallback() {
				@Override
				public void onStatus(final int statusClass, final int event, final int selector,
						final int statusAttribute, final ByteBuffer data) {
					Log.e(TAG, "onStatus(statusClass=" + statusClass
							+ "; " + "event=" + event
							+ "; " + "selector=" + selector
							+ "; " + "statusAttribute=" + statusAttribute
							+ ";)");
				}
			});
			mUVCCamera.setButtonCallback(new IButtonCallback() {
				@Override
				public void onButton(int button, int state) {
					Log.e(TAG, "onButton(button=" + button + "; " + "state=" + state + ";)");
				}
			});
			// connectUsbDevice must be non-null here, and onConnect sets it before calling this.
			// For this one vendor and product pair, a fixed 384x292 YUYV size is applied at open
			// time.
			if (connectUsbDevice.getVendorId() == 5396 && connectUsbDevice.getProductId() == 1) {
				mUVCCamera.setPreviewSize(384, 292, UVCCamera.FRAME_FORMAT_YUYV, 0.0f);
			}
			return mUVCCamera;
		}
	}

	public void setPreviewSize(int width, int height) {
		synchronized (mSync) {
			Log.e(TAG, "SetPreviewSize:mUVCCamera:" + mUVCCamera);
			if (mUVCCamera != null) {
				Log.e(TAG, "SetPreviewSize width:" + width + ",height:" + height);
				try {
					// First it tries the preferred frame format from preferences with fps 1 to 30
					// and a last argument of 1.0f. If that throws, it retries with YUYV and the
					// library's defaults. A second failure is only logged and leaves the size
					// unchanged.
					int UvcFrameFormat = AndroidUtil.loadSharedPreferences(service, Constant.UvcFrameFormat,
							Constant.getDefaultUvcFrameFormat());
					// fps range 1..30
					mUVCCamera.setPreviewSize(width, height, 1, 30, UvcFrameFormat, 1.0f);
				} catch (Exception e) {
					Log.e(TAG, "setPreviewSize:Exception:" + CommonUtil.getStackTrace(e));
					try {
						mUVCCamera.setPreviewSize(width, height, UVCCamera.FRAME_FORMAT_YUYV);
					} catch (Exception e1) {
						Log.e(TAG, "setPreviewSize:Exception:" + CommonUtil.getStackTrace(e1));
					}
				}
			}
		}
	}

	/**
	 * isPreviewing stops a second native start. stopPreview resets it.
	 */
	public void startPreview() {
		synchronized (mSync) {
			if ((mUVCCamera != null) && !isPreviewing) {
				Log.e(TAG, "startPreview");
				mUVCCamera.startPreview();
				isPreviewing = true;
			}
		}
	}

	/**
	 * When no camera exists, neither flag is reset. Otherwise both reset even if no native stop
	 * was issued.
	 */
	public void stopPreview() {
		Log.e(TAG, "stopPreview,isPreviewing:" + isPreviewing);
		Log.e(TAG, "stopPreview,hasPreviewData:" + hasPreviewData);
		synchronized (mSync) {
			if (mUVCCamera != null) {
				if (hasPreviewData) {
					Log.e(TAG, "stopPreview");
					mUVCCamera.stopPreview();
				}
				isPreviewing = false;
				hasPreviewData = false;
			}
		}
	}

	/**
	 * Only ctrlBlock is checked. onConnect keeps it even when openCamera fails, so this can be
	 * true while getCamera() returns null.
	 */
	public boolean isConnected() {
		return ctrlBlock != null;
	}

	public boolean isPreviewing() {
		Log.e(TAG, "isPreviewing:" + isPreviewing);
		return isPreviewing;
	}

	/**
	 * Returns an empty string when no camera is open or the lookup throws. Both Error and
	 * Exception are caught.
	 */
	public String getDeviceName() {
		synchronized (mSync) {
			String deviceName = "";
			if (mUVCCamera != null) {
				try {
					deviceName = mUVCCamera.getDevice().getDeviceName();
				} catch (Error e) {
					Log.e(TAG, "getDeviceName:" + e.getMessage());
				} catch (Exception e) {
					Log.e(TAG, "getDeviceName:" + e.getMessage());
				}
			}
			return deviceName;
		}
	}

	public String getManufacturerName() {
		synchronized (mSync) {
			String manufacturerName = "";
			if (mUVCCamera != null) {
				try {
					manufacturerName = mUVCCamera.getDevice().getManufacturerName();
				} catch (Error e) {
					Log.e(TAG, "getManufacturerName:" + e.getMessage());
				} catch (Exception e) {
					Log.e(TAG, "getManufacturerName:" + e.getMessage());
				}
			}
			return manufacturerName;
		}
	}

	public void setPreviewTexture(SurfaceTexture previewTexture) {
		synchronized (mSync) {
			if (mUVCCamera != null) {
				Log.e(TAG, "setPreviewTexture");
				mUVCCamera.setPreviewTexture(previewTexture);
			}
		}
	}

	public void setPreviewDisplay(Surface surface) {
		synchronized (mSync) {
			if (mUVCCamera != null) {
				Log.e(TAG, "setPreviewDisplay");
				mUVCCamera.setPreviewDisplay(surface);
			}
		}
	}

	public void setPreviewDisplay(SurfaceHolder holder) {
		synchronized (mSync) {
			if (mUVCCamera != null) {
				Log.e(TAG, "setPreviewDisplay");
				mUVCCamera.setPreviewDisplay(holder);
			}
		}
	}

	public UVCCamera getCamera() {
		return mUVCCamera;
	}

	/**
	 * Returns null when no camera is open. Otherwise the camera's size list is filtered by
	 * AndroidUtil using the current orientation.
	 */
	public List<Size> getUVCCameraSupportedPreviewSizes() {
		if (mUVCCamera != null) {
			List<Size> camSizes = AndroidUtil.getMediacodecSupportedUVCPreviewSizes(mUVCCamera.getSupportedSizeList(),
					getUVCOrientation());
			return camSizes;
		}
		return null;
	}

	public int getUVCOrientation() {
		// The first branch is tested first, so its configurations get 0 even if they would also
		// match the 180 branch.
		if (Config.VersionType == Config.VERSION_AlcorMicro || Config.ChildVersionType == 428) {
			return 0;
		} else if (Config.VersionType == Config.VERSION_Fangzoushi || Config.isUnionHelmetDevice()) {
			return 180;
		} else {
			return 0;
		}
	}

	/**
	 * Receives the USBMonitor callbacks. These methods move devices between the idle, requested
	 * and connected states and keep status in step.
	 */
	class MyOnDeviceConnectListener implements USBMonitor.OnDeviceConnectListener {
		@Override
		public void onAttach(final UsbDevice usbDevice) {
			Log.e(TAG, "onAttach:" + usbDevice.getDeviceName());
			try {
				int vendorId = usbDevice.getVendorId();
				int productId = usbDevice.getProductId();
				int deviceClass = usbDevice.getDeviceClass();
				int deviceSubclass = usbDevice.getDeviceSubclass();
				int deviceProtocol = usbDevice.getDeviceProtocol();
				String manufacturerName = usbDevice.getManufacturerName();
				Log.e(TAG, "Class:" + deviceClass);
				Log.e(TAG, "Subclass:" + deviceSubclass);
				Log.e(TAG, "Device:" + usbDevice);
				Log.e(TAG, "manufacturerName:" + manufacturerName);
				Log.e(TAG, "connectUsbDevice:" + connectUsbDevice);
				Log.e(TAG, "requestedDevice:" + getRequestedDevice());
				// Asks only when no device is connected, no request is pending, and this device is
				// idle or unseen. It is then marked REQUESTED so further attaches wait for
				// onConnect or onCancel.
				if (isVideoUsbDevice(usbDevice)) {
					if (connectUsbDevice == null && getRequestedDevice() == null) {
						Integer status = usbDeviceStatusMap.get(usbDevice);
						Log.e(TAG, "status:" + status);
						if (status == null || status == USB_DEVICE_STATUS_IDLE) {
							mUSBMonitor.requestPermission(usbDevice);
							usbDeviceStatusMap.put(usbDevice, USB_DEVICE_STATUS_REQUESTED);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "onAttach:Exception:" + e.getMessage());
			}
		}

		@Override
		public void onDettach(final UsbDevice usbDevice) {
			Log.e(TAG, "onDettach:" + usbDevice.getDeviceName());
			// The check compares object references, so a different UsbDevice object for the same
			// hardware does not clear the connection.
			if (connectUsbDevice == usbDevice) {
				connectUsbDevice = null;
			}
			usbDeviceStatusMap.put(usbDevice, USB_DEVICE_STATUS_IDLE);
			// When CameraUtil reports no cameras left, the service ends any video session that
			// needs one.
			if (CameraUtil.getNumberOfCameras() == 0) {
				service.endVideoSessionNeedCamera();
			}
			requestCountOnCancelMap.put(usbDevice, 0);
		}

		@Override
		public void onConnect(final UsbDevice usbDevice, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
			// On a failed open, the device stays CONNECTED in the map and connectUsbDevice stays
			// set. That blocks onAttach and requestPermission from asking again until a detach or
			// disconnect.
			needRetryRequestPermission = false;
			usbDeviceStatusMap.put(usbDevice, USB_DEVICE_STATUS_CONNECTED);
			try {
				connectUsbDevice = usbDevice;
				Log.e(TAG, "onConnect:" + usbDevice.getDeviceName());
				UVCCameraManager.this.ctrlBlock = ctrlBlock;
				openCamera();
				service.notifyUvcCameraConnect(true);
			} catch (Exception e) {
				Log.e(TAG, "onConnect:" + e.getMessage());
				closeCamera();
				status = STATUS_NOTCONNECTED;
				service.updateUVCCameraStatus();
				return;
			}
			// Status becomes connected only once the camera has opened above.
			status = STATUS_ALREADYCONNECTED;
			service.updateUVCCameraStatus();
		}

		@Override
		public void onDisconnect(final UsbDevice usbDevice, final USBMonitor.UsbControlBlock ctrlBlock) {
			Log.e(TAG, "onDisconnect:" + usbDevice.getDeviceName());
			usbDeviceStatusMap.put(usbDevice, USB_DEVICE_STATUS_IDLE);
			if (connectUsbDevice == usbDevice) {
				connectUsbDevice = null;
			}
			// ctrlBlock is cleared before closing, so isConnected is already false while the
			// service is notified.
			UVCCameraManager.this.ctrlBlock = null;
			closeCamera();
			service.notifyUvcCameraConnect(false);
			Log.e(TAG, "onDisconnect:needRetryRequestPermission:" + needRetryRequestPermission);
			// Reached after retryRequestPermission. The new request is posted to the service
			// handler, so it runs after this callback and the status update finish.
			if (needRetryRequestPermission) {
				requestPermission();
			}
			needRetryRequestPermission = false;
			status = STATUS_NOTCONNECTED;
			service.updateUVCCameraStatus();
		}

		@Override
		public void onCancel(final UsbDevice usbDevice) {
			Log.e(TAG, "onCancel:" + usbDevice.getDeviceName());
			// Setting the device back to IDLE lets a later attach or requestPermission call ask
			// again. status becomes PERMISSIONDENIED until the next connect or disconnect.
			usbDeviceStatusMap.put(usbDevice, USB_DEVICE_STATUS_IDLE);
			if (connectUsbDevice == usbDevice) {
				connectUsbDevice = null;
			}
			status = STATUS_PERMISSIONDENIED;
			service.updateUVCCameraStatus();
		}
	}

	public void requestPermission() {
		// Runs later on the service handler's thread, not on the caller's. Nothing happens while a
		// device is connected, without a monitor, or with no attached devices.
		service.getHandler().post(new Runnable() {
			@Override
			public void run() {
				synchronized (mSync) {
					Log.e(TAG, "requestPermission:connectUsbDevice:" + connectUsbDevice);
					UsbManager usbManager = (UsbManager) service.getSystemService(Context.USB_SERVICE);
					HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
					if (connectUsbDevice == null && mUSBMonitor != null && devices != null && devices.size() > 0) {
						Log.e(TAG, "requestPermission");
						Log.e(TAG, "requestPermission:devices:" + devices.size());
						for (UsbDevice usbDevice : devices.values()) {
							try {
								if (isVideoUsbDevice(usbDevice)) {
									Integer status = usbDeviceStatusMap.get(usbDevice);
									Log.e(TAG, "requestPermission:status:" + status);
									// only the first video device is handled
									if (status != null && status != USB_DEVICE_STATUS_IDLE) {
										break;
									}
									Log.e(TAG, "requestPermission:" + usbDevice.getDeviceName());
									mUSBMonitor.requestPermission(usbDevice);
									usbDeviceStatusMap.put(usbDevice, USB_DEVICE_STATUS_REQUESTED);
									break;
								}
							} catch (Exception e) {
								Log.e(TAG, "requestPermission:Exception:" + e.getMessage());
							}
						}
					}
				}
			}
		});
	}

	public void setHasPreviewData(boolean hasPreviewData) {
		this.hasPreviewData = hasPreviewData;
	}

	/**
	 * Closing the camera is what takes effect now. The permission request waits for the next
	 * onDisconnect that sees the flag.
	 */
	public void retryRequestPermission() {
		needRetryRequestPermission = true;
		closeCamera();
	}

	public int getStatus() {
		return status;
	}

	/**
	 * A device in the selvovel filter is never treated as video. When it is the only USB device
	 * attached it counts as video without any filter or interface check. Otherwise it must match
	 * the device_filter list and expose at least one video-class interface.
	 */
	public boolean isVideoUsbDevice(UsbDevice device) {
		List<UsbDevice> selvovelFilterList = getDeviceList(selvovelFilter);
		if (selvovelFilterList.contains(device)) {
			return false;
		}
		UsbManager usbManager = (UsbManager) service.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		if (deviceList.size() == 1) {
			return true;
		}
		boolean hasVideoUsbDevice = false;
		if (mUSBMonitor != null && mUSBMonitor.getDeviceList(filter).contains(device)) {
			int interfaceCount = device.getInterfaceCount();
			for (int i = 0; i < interfaceCount; i++) {
				UsbInterface usbInterface = device.getInterface(i);
				if (usbInterface != null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
					hasVideoUsbDevice = true;
					break;
				}
			}
		}
		return hasVideoUsbDevice;
	}

	/**
	 * With a null or empty filter list, every attached device is returned. Otherwise the first
	 * filter that matches a device decides: for example, with [exclude A, include all], device A
	 * is dropped because the loop breaks at the exclude filter. Returns an empty list when
	 * UsbManager gives null.
	 */
	public List<UsbDevice> getDeviceList(final List<DeviceFilter> filters) throws IllegalStateException {
		UsbManager usbManager = (UsbManager) service.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		List<UsbDevice> devices = new ArrayList<UsbDevice>();
		if (deviceList != null) {
			if ((filters == null) || filters.isEmpty()) {
				devices.addAll(deviceList.values());
			} else {
				for (final UsbDevice usbDevice : deviceList.values()) {
					for (final DeviceFilter filter : filters) {
						if ((filter != null) && filter.matches(usbDevice)) {
							if (!filter.isExclude) {
								devices.add(usbDevice);
							}
							break;
						}
					}
				}
			}
		}
		return devices;
	}

	/**
	 * True as soon as any attached device has an audio-class interface. Always false when the
	 * monitor is null.
	 */
	public boolean hasAudioUsbDevice() {
		if (mUSBMonitor != null) {
			UsbManager usbManager = (UsbManager) service.getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			if (deviceList != null) {
				Log.i(TAG, "hasAudioUsbDevice:filterUsbDeviceSize:" + deviceList.size());
				for (UsbDevice usbDevice : deviceList.values()) {
					Log.i(TAG, "hasAudioUsbDevice:filterUsbDevice:" + usbDevice.toString());
					int interfaceCount = usbDevice.getInterfaceCount();
					for (int i = 0; i < interfaceCount; i++) {
						UsbInterface usbInterface = usbDevice.getInterface(i);
						if (usbInterface != null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
							return true;
						}
					}
				}
			}
		}
		Log.i(TAG, "hasAudioUsbDevice:" + false);
		return false;
	}
}
