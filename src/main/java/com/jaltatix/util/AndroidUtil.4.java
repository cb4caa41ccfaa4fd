package com.jaltatix.util;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.entity.MyAlertDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class AndroidUtil {
	private static long LastPromptMemoryTime = 0;

	public static void dismissDialog(AlertDialog dialog) {
		Log.i("dismissDialog", "dialog:" + dialog);
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// cancel runs even when the dialog is not showing, so any cancel listener still fires.
			dialog.cancel();
			Log.i("dismissDialog", "end");
		}
	}

	public static void dismissMyAlertDialog(MyAlertDialog myAlertDialog) {
		if (myAlertDialog != null) {
			try {
				dismissDialog(myAlertDialog.getAlertDialog());
				// Marked dismissed only if dismissing did not throw.
				myAlertDialog.setDismiss(true);
			} catch (Exception e) {
				Log.i("dismissMyAlertDialog", "Exception:" + e.getMessage());
			}
		}
	}

	public static void dismissPopupWindow(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * True if any home-category activity belongs to this package, whether or not it is the default
	 * launcher.
	 */
	public static boolean IsHome(Context context) { // 判断本应用是否注册为桌面
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolveInfoList) {
			if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the package of the activity resolved as default home, or null when nothing resolves.
	 */
	public static String resolveHomeActivity(Context context) {
		PackageManager manager = context.getPackageManager();
		Intent localIntent = new Intent("android.intent.action.MAIN");
		localIntent.addCategory("android.intent.category.HOME");
		ResolveInfo localResolveInfo = manager.resolveActivity(localIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (localResolveInfo != null)
			return localResolveInfo.activityInfo.packageName;
		else
			return null;
	}

	public static boolean HasSimCard(Context context) {
		boolean result = true;
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mgr.getSimState();
		switch (simState) {
			// Only unknown and absent states count as no card. Locked or PIN-required states still
			// return true.
			case TelephonyManager.SIM_STATE_UNKNOWN :
				result = false;
				Log.e("HasSimCard", "SIM_STATE_UNKNOWN");
				break;
			case TelephonyManager.SIM_STATE_ABSENT :
				result = false; // 没有SIM卡
				Log.e("HasSimCard", "SIM_STATE_ABSENT");
				break;
		}
		return result;
	}

	public static boolean isLocalMachine(Context context, String targetNo) {
		// Both entries returned by getIMEI are compared against targetNo.
		String[] ImeiSim = AndroidUtil.getIMEI(context);
		if (ImeiSim[0] != null && ImeiSim[0].equals(targetNo)) {
			return true;
		}
		if (ImeiSim[1] != null && ImeiSim[1].equals(targetNo)) {
			return true;
		}
		return false;
	}

	public static int getSystemVersion() {
		int version = 0;
		try {
			String display = android.os.Build.DISPLAY;
			Log.e("getSystemVersion", "DISPLAY:" + display);
			if (Config.IsPuxingVersion()) {
				// Drops the first character of Build.DISPLAY and parses the rest, e.g. "V12" gives
				// 12. Non-numeric text, or any build other than Puxing, leaves 0.
				version = Integer.valueOf(display.substring(1));
			}
		} catch (Exception e) {
			Log.e("getSystemVersion", e.getMessage());
		}
		Log.e("getSystemVersion", "version:" + version);
		return version;
	}

	public static boolean isLowMemory(final Context context) {
		try {
			long availableExternalMemorySize = 0;
			if (Config.isFangyuanVersion()) {
				availableExternalMemorySize = MemoryUtil.getAvailableRealExternalMemorySize(context);
				Log.e("isLowMemory", "availableExternalMemorySize:" + availableExternalMemorySize);
				if (availableExternalMemorySize < Config.getMinStoragePrompt() && PocService.Self != null) {
					// This branch has no time limit. Every low call posts the toast 500 ms later,
					// and only when PocService is running.
					PocService.Self.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showToast(context, "数据空间不足，为保证数据安全有效请务必恢复空间再使用！");
						}
					}, 500);
				}
			} else {
				availableExternalMemorySize = MemoryUtil.getAvailableExternalMemorySize(context);
				Log.e("isLowMemory", "availableExternalMemorySize:" + availableExternalMemorySize);
				int PromptMemory = Config.getMinStoragePrompt();
				Log.i("isLowMemory", "PromptMemory:" + PromptMemory);
				if (availableExternalMemorySize < PromptMemory) {
					// LastPromptMemoryTime starts at 0, so the first low-storage check always
					// prompts. After that it prompts at most once per 600000 ms (10 minutes),
					// except on Zfy builds, which prompt every time.
					long differTime = System.currentTimeMillis() - LastPromptMemoryTime;
					Log.i("isLowMemory", "differTime:" + differTime);
					if ((differTime > 10 * 60 * 1000 || Config.IsZfyVersion())
							&& PocService.Self != null) {
						PocService.Self.ShowToast(
								context.getString(R.string.InsufficientStorage));
						LastPromptMemoryTime = System.currentTimeMillis();
					}
				}
			}
			// Two thresholds apply: getMinStoragePrompt only decides the toast, while
			// getMinStorage decides the return value. Any exception returns false, so low storage
			// is then not reported.
			if (availableExternalMemorySize < Config.getMinStorage()) {
				return true;
			}
		} catch (Exception e) {
			Log.e("isLowMemory", "Exception:" + e.getMessage());
		}
		return false;
	}

	public static File getSendPicturesDir(Context context, String shopDevNo, long userId, int type) {
		String dirName = "";
		// For example shopDevNo "A", userId 5 and type 1 give folder "A-group-5". The result of
		// mkdirs is not checked.
		if (type == 1) { // 1为群
			dirName = shopDevNo + "-group-" + userId;
		} else {
			dirName = shopDevNo + "-user-" + userId;
		}
		File path = new File(Config.getPicturePath(context), dirName);
		if (!path.exists()) {
			path.mkdirs();
		}
		return path;
	}

	public static File getRecvPicturesDir(Context context, String shopDevNo, long userId, int type,
			long destId) {
		String dirName = "";
		if (type == 1) { // 1为群
			// Received group pictures are keyed by destId, not userId. Sent ones always use
			// userId, so both sides must keep this split to find the same folder.
			dirName = shopDevNo + "-group-" + destId;
		} else {
			dirName = shopDevNo + "-user-" + userId;
		}
		File path = new File(Config.getPicturePath(context, true), dirName);
		if (!path.exists()) {
			path.mkdirs();
		}
		return path;
	}

	public static Uri getUriFromFile(Context context, File file) {
		Uri uri = null;
		// System apps always get a plain file Uri.
		if (AndroidUtil.isSystemApp(context)) {
			uri = Uri.fromFile(file);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The authority must match the provider declared as package name plus ".provider",
				// or getUriForFile throws. That exception is not caught here.
				uri = FileProvider.getUriForFile(context,
						context.getPackageName() + ".provider", file);
				Log.i("getUriFromFile", "getUriForFile:" + uri);
				// On MPT320 the content Uri is replaced by a file Uri even on Android N and later.
				if (Build.MODEL.equals("MPT320")) {
					uri = Uri.fromFile(file);
					Log.i("getUriFromFile", "fromFile:" + uri);
				}
			} else {
				uri = Uri.fromFile(file);
				Log.i("getUriFromFile", "fromFile:" + uri);
			}
		}
		Log.d("getUriFromFile", uri.toString());
		return uri;
	}

	public static boolean isFileExists(String Path) {
		try {
			File file = new File(Path);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			Log.e("isFileExists", e.getMessage());
		}
		return false;
	}

	public static void localAudio(Context context) {
		AndroidUtil.startMainActivity(context, "com.android.soundrecorder");
	}

	public static void localPhoto(Context context) {
		try {
			Intent captureIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
			captureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(captureIntent);
		} catch (Exception e) {
			Log.e("localPhoto", e.getMessage());
		}
	}

	public static void localVideo(Context context) {
		try {
			Intent performVideoIntent = new Intent("android.media.action.VIDEO_CAMERA");
			performVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(performVideoIntent);
		} catch (Exception e) {
			Log.e("localPhoto", e.getMessage());
		}
	}

	public static Bitmap getFirstFrame(String videoPath) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			media.setDataSource(videoPath);
			// 2000000 microseconds is 2 seconds. If no frame is returned there, e.g. for a shorter
			// clip, it falls back to the retriever's default frame.
			long start = 2000000; // 取2秒（us）位置的frame
			bitmap = media.getFrameAtTime(start, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			if (bitmap == null) {
				bitmap = media.getFrameAtTime();
			}
		} catch (Exception e) {
			Log.e("getFirstFrame", e.getMessage());
		} finally {
			// Released even when setDataSource fails, and on failure null is returned.
			media.release();
		}
		return bitmap;
	}

	public static void playVideo(Context context, File file) {
		try {
			if (file != null && file.exists()) {
				Uri uri = AndroidUtil.getUriFromFile(context, file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(uri, "video/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				context.startActivity(intent);
			} else {
				AndroidUtil.showToast(context, context.getString(R.string.FileNotExist));
			}
		} catch (Exception e) {
			Log.e("playVideo", e.getMessage());
		}
	}

	public static void playAudio(Context context, File file) {
		try {
			if (file != null && file.exists()) {
				Uri uri = AndroidUtil.getUriFromFile(context, file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(uri, "audio/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				context.startActivity(intent);
			} else {
				AndroidUtil.showToast(context, context.getString(R.string.FileNotExist));
			}
		} catch (Exception e) {
			Log.e("playAudio", e.getMessage());
			// If starting an audio viewer fails, the same file is offered again as video.
			playVideo(context, file);
		}
	}

	public static void openPhoto(Context context, File file) {
		try {
			if (file != null && file.exists()) {
				Uri uri = AndroidUtil.getUriFromFile(context, file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.setDataAndType(uri, "image/*");
				context.startActivity(intent);
			} else {
				AndroidUtil.showToast(context, context.getString(R.string.FileNotExist));
			}
		} catch (Exception e) {
			Log.e("openPhoto", e.getMessage());
		}
	}

	public static boolean saveBitmapFile(Bitmap bitmap, String path) {
		boolean result = false;
		File fileImage = new File(path);
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fileImage));
			Log.e("saveBitmapFile", "compress");
			// JPEG at quality 100. The file at path is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			Log.e("saveBitmapFile", "flush");
			bos.flush();
			bos.close();
			result = true;
		} catch (Exception e) {
			Log.e("saveBitmapFile", e.getMessage());
		}
		return result;
	}

	public static void writeToDevice(int data, String path) { // 向硬件写值
		File file = new File(path);
		// Nothing is created. A missing path or a directory is skipped silently.
		if (file.exists() && !file.isDirectory()) { // 判断是文件是否存在，如果不存在，不进行写
			FileWriter writer = null;
			try { // 捕获写入过程中可能出现的异常
				writer = new FileWriter(file);
				// Only 0 and 1 produce output. Any other value opens the file, which replaces its
				// content because there is no append, and writes nothing.
				if (data == 1) { // 在指定文件输入0或1的字符
					writer.write("1");
				} else if (data == 0) {
					writer.write("0");
				}
				writer.flush();
				Log.i("writeToDevice", "path:" + path + ",data:" + data);
			} catch (Exception e) {
				Log.e("writeToDevice", e.getMessage());
			} finally {
				try { // 关闭已经打开的写入器
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					Log.e("writeToDevice", e.getMessage());
				}
			}
		}
	}

	public static void writeToDevice(byte[] data, String path) { // 向硬件写值
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) { // 判断是文件是否存在，如果不存在，不进行写
			FileOutputStream writer = null;
			try { // 捕获写入过程中可能出现的异常
				writer = new FileOutputStream(file);
				writer.write(data);
				writer.flush();
				Log.i("writeToDevice", "path:" + path + ",data length:" + data.length);
			} catch (Exception e) {
				Log.e("writeToDevice", e.getMessage());
			} finally {
				try { // 关闭已经打开的写入器
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					Log.e("writeToDevice", e.getMessage());
				}
			}
		}
	}

	public static void writeToDevice(String data, String path) { // 向硬件写值
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) { // 判断是文件是否存在，如果不存在，不进行写
			FileWriter writer = null;
			try { // 捕获写入过程中可能出现的异常
				writer = new FileWriter(file);
				writer.write(data);
				writer.flush();
				Log.i("writeToDevice", "path:" + path + ",data:" + data);
			} catch (Exception e) {
				Log.e("writeToDevice", e.getMessage());
			} finally {
				try { // 关闭已经打开的写入器
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					Log.e("writeToDevice", e.getMessage());
				}
			}
		}
	}

	/**
	 * Each reflective step sits in its own try, so a failure in the first block still lets the
	 * second run. The second sets the current ActivityThread's mHiddenApiWarningShown field to
	 * true.
	 */
	public static void closeAndroidPDialog() {
		try {
			Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			Log.e("closeAndroidPDialog", e.getMessage());
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread =declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			Log.e("closeAndroidPDialog", e.getMessage());
		}
	}

	public static boolean IsIpAddress(String IpAddress) {
		return IpAddress.matches(
				"((25[0-5]|2[0-4]\\d|[1]{1}\\d{1}\\d{1}|[1-9]{1}\\d{1}|\\d{1})($|(?!\\.$)\\.)){4}");
	}

	public static String getResourcesUri(Context context, int id) {
		Resources r = context.getResources();
		return "android.resource://" + r.getResourcePackageName(id) + "/" + r.getResourceTypeName(id) + "/"
				+ r.getResourceEntryName(id);
	}

	public static boolean saveBitmapFile(Bitmap bitmap, File file) {
		// A null bitmap returns false before any file is opened. Only IOException is caught here.
		if (bitmap == null) {
			return false;
		}
		boolean result = false;
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			result = true;
		} catch (IOException e) {
			Log.e("saveBitmapFile", e.getMessage());
		}
		return result;
	}

	public static void VibratorOnce(Context context, long milliseconds) {
		// TYT88 devices never vibrate.
		if (Config.isTYT88Device()) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	public static boolean IsCallStateIDLE(Context context) {
		TelephonyManager telephonyManager =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int callState = telephonyManager.getCallState();
		Log.e("IsCallStateIDLE", "CallState:" + callState);
		return callState == TelephonyManager.CALL_STATE_IDLE ? true : false;
	}

	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = false;
		// isInteractive exists from API 20. Older versions use isScreenOn.
		if (Build.VERSION.SDK_INT >= 20) { // API 20
			isScreenOn = powerManager.isInteractive();
		} else {
			isScreenOn = powerManager.isScreenOn();
		}
		Log.e("isScreenOn", isScreenOn + "");
		return isScreenOn;
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager keyguardManager =
				(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Every element must be a Long. A null element or another type throws. A null list returns
	 * null.
	 */
	public static long[] getLongArray(List list) {
		if (list == null) {
			return null;
		}
		long[] array = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = (Long) list.get(i);
		}
		return array;
	}

	public static Bitmap DrawableToBitmap(Drawable drawable) {
		// Drawables without an intrinsic size report -1, and createBitmap then throws.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Opaque drawables use RGB_565 at 2 bytes per pixel instead of 4.
		boolean isARGB888 = drawable.getOpacity() != PixelFormat.OPAQUE;
		Log.w("DrawableToBitmap", "isARGB888:" + isARGB888);
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				isARGB888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static boolean hasActivity(Context context, Intent activity) {
		boolean flag = activity.resolveActivity(context.getPackageManager()) != null;
		Log.i("hasActivity", activity.getAction() + ":" + flag);
		return flag;
	}

	public static void LogIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.i("LogIntent", "Action=" + intent.getAction());
		try {
			// Intents without extras give a null bundle. The resulting exception is caught here
			// after the action has been logged.
			for (String key : bundle.keySet()) {
				Log.i("LogIntent", "Key=" + key + ",value=" + bundle.get(key));
			}
		} catch (Exception e) {
			Log.i("LogIntent", e.getMessage());
		}
	}

	public static void RefreshSystemAlbumFile(Context context, String FilePath) {
		try {
			// Both the scan broadcast and MediaScannerConnection are used for the same path.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(FilePath));
			intent.setData(uri);
			context.sendBroadcast(intent);
			Log.i("RefreshSystemAlbumFile", uri.toString());
			MediaScannerConnection.scanFile(context, new String[] {FilePath}, null, null);
		} catch (Exception e) {
			Log.i("RefreshSystemAlbumFile", "Exception:" + e.getMessage());
		}
	}
}
