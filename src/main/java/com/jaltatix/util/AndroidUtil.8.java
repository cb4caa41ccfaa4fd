package com.jaltatix.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AndroidUtil {

	public static void RaiseVolume(Context context, int flag) {
		// At maximum volume no adjustment is made. The running PocService is notified instead, and
		// if none exists nothing happens.
		if (getVolumeLevel(context) == getMaxVolumeLevel(context)) {
			if (PocService.Self != null) {
				PocService.Self.onVolumeChange(true);
			}
		} else {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(Config.getDefaultStreamType(), AudioManager.ADJUST_RAISE, flag);
			Log.i("RaiseVolume", "volume:" + audioManager.getStreamVolume(Config.getDefaultStreamType()));
		}
	}

	public static void LowerVolume(Context context, int flag) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(Config.getDefaultStreamType(), AudioManager.ADJUST_LOWER, flag);
		Log.i("LowerVolume", "volume:" + audioManager.getStreamVolume(Config.getDefaultStreamType()));
	}

	public static void setStreamVolume(Context context, int value, int flag) {
		SetStreamVolume(Config.getDefaultStreamType(), value, flag);
		Log.i("setStreamVolume", "volume:" + value);
	}

	public static void LowerVolume(Context context) {
		LowerVolume(context, AudioManager.FLAG_SHOW_UI);
	}

	public static void logAllFields(Class<?> clazz, Object obj) {
		try {
			// Only fields declared on clazz itself are logged, not inherited ones. One unreadable
			// field does not stop the loop.
			Field[] declaredFields = clazz.getDeclaredFields();
			Log.i("logAllFields", "共有" + declaredFields.length + "个属性");
			for (Field field : declaredFields) {
				field.setAccessible(true);
				try {
					Log.i("logAllFields", field.getName() + ":" + field.get(obj));
				} catch (Exception e) {
					Log.i("logAllFields", "Exception:" + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.i("logAllFields", "Exception:" + e.getMessage());
		}

	}

	public static void updateViewSize(View view, int width, int height) {
		Log.i("updateViewSize", "view:" + width + "," + height);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		view.setLayoutParams(layoutParams);
	}

	public static void updateViewWeight(View view, float weight) {
		// The view must sit in a LinearLayout, otherwise this cast throws.
		LinearLayout.LayoutParams layoutParam = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParam.weight = weight;
		view.setLayoutParams(layoutParam);
	}

	public static boolean IsZhLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		// Any Chinese locale matches, whatever its region or script.
		if (language.equals("zh"))
			return true;

		return false;
	}

	public static byte[] BitmapToBytes(Bitmap bitmap) {
		// Copies raw pixels in the bitmap's own config with no header, so the length is
		// getByteCount.
		ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buf);
		byte[] data = buf.array();
		return data;
	}

	// 把128x64的单色位图按每8行一页打包成字节
	public static byte[] EncodeBitmapArray(byte[] bmpArr) {
		byte[] result = new byte[1024];

		for (int p = 0; p < 64; p += 8) {
			for (int i = 0; i < 128; i++) {
				byte data = 0;
				for (int j = 0; j < 8; j++) {
					// Bit j of each output byte is pixel row p+j, so the top row of the page lands
					// in the least significant bit.
					data |= ((bmpArr[(p + j) * 128 + i] & 0x01) << j);
				}
				// Page p/8 fills bytes (p/8)*128 to (p/8)*128+127. For example, page p=8, column 3
				// goes to result[131] and takes rows 8 to 15.
				result[((p / 8) * 128) + i] = data;
			}
		}

		return result;
	}

	public static String getZhName(String zhName) {
		if (!TextUtils.isEmpty(zhName)) {
			int number = 0;
			char zero;
			char one;
			char two;
			char three;
			char four;
			char five;
			char six;
			char seven;
			char eight;
			char night;

			Locale locale = Locale.getDefault();
			if (AndroidUtil.IsZhLanguage()) {
				zero = '零';
				one = '一';
				two = '二';
				three = '三';
				four = '四';
				five = '五';
				six = '六';
				seven = '七';
				eight = '八';
				night = '九';
				// Each digit is replaced once, and no replacement text contains another digit, so
				// the order cannot chain. For example, "Group12" becomes "Group one two" in
				// English. Null or empty input is returned unchanged.
				zhName = zhName.replace(String.valueOf(number), String.valueOf(zero));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(one));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(two));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(three));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(four));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(five));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(six));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(seven));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(eight));
				zhName = zhName.replace(String.valueOf(++number), String.valueOf(night));
			} else if (locale.getLanguage().equals("en")) {
				zhName = zhName.replace(String.valueOf(number), " zero");
				zhName = zhName.replace(String.valueOf(++number), " one");
				zhName = zhName.replace(String.valueOf(++number), " two");
				zhName = zhName.replace(String.valueOf(++number), " three");
				zhName = zhName.replace(String.valueOf(++number), " four");
				zhName = zhName.replace(String.valueOf(++number), " five");
				zhName = zhName.replace(String.valueOf(++number), " six");
				zhName = zhName.replace(String.valueOf(++number), " seven");
				zhName = zhName.replace(String.valueOf(++number), " eight");
				zhName = zhName.replace(String.valueOf(++number), " nine");
			} else {
				zhName = zhName.replace(String.valueOf(number), " 0");
				zhName = zhName.replace(String.valueOf(++number), " 1");
				zhName = zhName.replace(String.valueOf(++number), " 2");
				zhName = zhName.replace(String.valueOf(++number), " 3");
				zhName = zhName.replace(String.valueOf(++number), " 4");
				zhName = zhName.replace(String.valueOf(++number), " 5");
				zhName = zhName.replace(String.valueOf(++number), " 6");
				zhName = zhName.replace(String.valueOf(++number), " 7");
				zhName = zhName.replace(String.valueOf(++number), " 8");
				zhName = zhName.replace(String.valueOf(++number), " 9");
			}

			// This runs after digit replacement, so the English number words are spaced too: "one"
			// becomes "o n e ".
			if (Build.BOARD.equals("DJ016")) {// 每个字母后加空格
				zhName = zhName.replaceAll("[A-Za-z]", "$0 ");
			}
		}
		return zhName;
	}

	public static String getOnlySign(Context context) {
		String onlySign = null;
		// Preference order is IMEI slot 0, then slot 1, then ICCID, each prefixed with the model.
		// Indexing [1] requires getIMEI to return at least two entries. The result is null when
		// none is usable.
		String[] iMEI = getIMEI(context);
		if (CommonUtil.isAvailableIMEI(iMEI[0]))
			onlySign = Build.MODEL + "-" + iMEI[0];
		else if (CommonUtil.isAvailableIMEI(iMEI[1]))
			onlySign = Build.MODEL + "-" + iMEI[1];
		if (onlySign == null) {
			String sim = getICCID(context);
			if (CommonUtil.isAvailableICCID(sim))
				onlySign = Build.MODEL + "-" + sim;
		}
		Log.e("getOnlySign", onlySign);
		return onlySign;
	}

	public static String getDuration(int seconds) {
		StringBuffer sb = new StringBuffer();

		// Hours appear only when nonzero, so 3725 gives "01:02:05" and 65 gives "01:05". Minutes
		// and seconds are always two digits.
		int hour = seconds / (60 * 60);
		if (hour > 0 && hour < 10)
			sb.append("0" + hour + ":");
		else if (hour >= 10)
			sb.append(hour + ":");

		seconds = seconds % (60 * 60);
		int minute = seconds / 60;
		if (minute < 10)
			sb.append("0" + minute + ":");
		else
			sb.append(minute + ":");
		seconds = seconds % 60;
		if (seconds < 10)
			sb.append("0" + seconds);
		else
			sb.append(seconds);

		return sb.toString();
	}

	public static void moveToFront(Context context, String packageName) { // 置前应用
		try {
			Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (i != null) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent.getActivity(context, 0, i, 0).send();
			}
		} catch (Exception e) {
			Log.e("moveToFront", e.getMessage());
		}
	}

	public static String getMessageTime(String messageTime, int ShowType) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd"); // 05-28\n00:43
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("MM-dd HH:mm"); // 05-28 00:43
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm"); // 00:43

		Calendar c1 = new GregorianCalendar();
		try {
			// If parsing fails, c1 keeps the current time, so the result falls into the same-day
			// branch and shows the current HH:mm.
			c1.setTime(sdf1.parse(messageTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c2 = new GregorianCalendar();

		String result;
		// A message from today shows only its time. Any other day shows the date, split onto two
		// lines when ShowType is 1.
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DATE) == c2.get(Calendar.DATE)) {
			result = sdfTime.format(c1.getTime());
		} else if (ShowType == 1) {
			result = sdfDate.format(c1.getTime()) + "\n" + sdfTime.format(c1.getTime());
		} else {
			result = sdfDateTime.format(c1.getTime());
		}
		return result;
	}

	public static int getDp(Context context, int id) {
		return context.getResources().getDimensionPixelOffset(id);
	}

	public static String getPreviewPicturePath(Context context, String FileName) {
		File file = new File(FileName);
		if (file.exists()) {
			// The preview is cached by source file name plus ".png". The path is returned even if
			// no frame could be saved, so the file may not exist.
			String PreviewFileName = Config.getPreviewPicturePath(context) + "/" + file.getName() + ".png";
			if (!new File(PreviewFileName).exists()) {
				savePreviewPicture(context, FileName, PreviewFileName, false);
			}
			return PreviewFileName;
		}

		return null;
	}

	public static File getTakePictureFile(Context context) {
		File file = new File(getPhotoPath(context));
		if (!file.exists()) {
			try {
				// A failed create is only logged, and the File is returned anyway, so callers must
				// not assume it exists.
				file.createNewFile();
				Log.d("getTmpPictureFile", "exists:" + file.exists());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public static File getTmpPictureFile(Context context) {
		File file = new File(Config.getPicturePath(context), "TmpPicture.jpg");
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.d("getTmpPictureFile", "exists:" + file.exists());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public static void setSelection(ListView ListView, int position) {
		Log.i("setSelection", "ListView:" + ListView + ",getSelectedView:" + ListView.getSelectedView());
		if (ListView.getSelectedView() != null) {
			int height = ListView.getHeight();
			int selectedViewHeight = ListView.getSelectedView().getHeight();
			if (height > 0 && selectedViewHeight > 0) {
				// Centers the item vertically. For example, a list 800 high with items 100 high
				// gives a top offset of 350.
				int selectionTop = (height - selectedViewHeight) / 2;

				ListView.setSelectionFromTop(position, selectionTop); // 设置当前显示项，相对于顶部的偏移位置
				return;
			}
		}

		// Fallback for when there is no selected view yet or layout has not measured the heights,
		// so no centering is possible.
		ListView.setSelection(position);
		Log.i("setSelection", "ListView:" + ListView + ",position:" + position);
	}

	public static boolean isPresentMapbox(Context context) {
		if (Config.enableMapboxMap(context))
			return CommonUtil.isPresent("com.mapbox.mapboxsdk.Mapbox");
		else
			return false;
	}

	public static void sendKeyDownUpSync(final int keycode) {
		submitTask(new Runnable() {
			@Override
			public void run() {
				// Instrumentation's synchronous key injection refuses to run on the application's
				// main thread, so it is handed to submitTask instead of running on the caller's
				// thread.
				new Instrumentation().sendKeyDownUpSync(keycode);
			}
		});
	}

	public static void sendKeySync(final KeyEvent keyEvent) {
		submitTask(new Runnable() {
			@Override
			public void run() {
				new Instrumentation().sendKeySync(keyEvent);
			}
		});
	}

	public static void setViewVisibility(View view, int visibility) {
		if (view != null)
			view.setVisibility(visibility);
	}

	public static void setViewTag(View view, Object tag) {
		if (view != null)
			view.setTag(tag);
	}

	public static void setPikcerMargin(ViewGroup numberPiker, int left, int top, int right, int bottom) {
		ArrayList<View> childs = findNumberPicker(numberPiker);
		for (int j = 0; j < childs.size(); j++) {
			AndroidUtil.setViewMargin(childs.get(j), left, top, right, bottom);
		}
	}

	public static int getVolumeLevel(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int level = audioManager.getStreamVolume(Config.getDefaultStreamType());
		Log.i("getVolumeLevel", "level:" + level);
		return level;
	}

	public static int getMaxVolumeLevel(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxLevel = audioManager.getStreamMaxVolume(Config.getDefaultStreamType());
		Log.i("getMaxVolumeLevel", "level:" + maxLevel);
		return maxLevel;
	}

	public static int getMinVolumeLevel(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int minLevel = audioManager.getStreamMinVolume(Config.getDefaultStreamType());
		Log.i("getMinVolumeLevel", "level:" + minLevel);
		return minLevel;
	}

	public static void removeView(View view) {
		// A view with a parent cannot be added elsewhere, so it is detached first. A view without
		// a parent is left as is.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}

	public static void addView(ViewGroup viewGroup, View view) {
		// Skipped when the view already has a parent, which avoids the exception ViewGroup.addView
		// throws in that case.
		if (view.getParent() == null)
			viewGroup.addView(view);
	}

	public static void enableAccessibilityService(Context context, boolean enabled) {
		try {
			String serviceString = "com.jaltatix/com.jaltatix.MyAccessibilityService";
			Log.i("enableAccessibilityService", "serviceString:" + serviceString);
			String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			Log.i("enableAccessibilityService", "enabledServicesSetting:" + enabledServicesSetting);
			// Writes the whole enabled-services list. Enabling leaves only this service listed,
			// and disabling clears every service, not just this one. Failures such as a missing
			// permission are only logged.
			if (enabled) {
				// 需要 WRITE_SECURE_SETTINGS 权限
				Settings.Secure.putString(context.getContentResolver(),
						Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceString);// 写入拥有无障碍服务的应用包名
				Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);// 开启无障碍服务
			} else {
				Settings.Secure.putString(context.getContentResolver(),
						Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");// 清空拥有无障碍服务的应用包名
				Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);// 关闭无障碍服务
			}
			Log.i("enableAccessibilityService", "ACCESSIBILITY_ENABLED");
		} catch (Exception e) {
			Log.i("enableAccessibilityService", "Exception:" + e.getMessage());
		}
	}

	public static void logMemorySize(Context context) {
		long totalRAMSize, availableRAMSize, TotalInternalMemorySize, AvailableInternalMemorySize, TotalExternalMemorySize, AvailableExternalMemorySize;
		totalRAMSize = MemoryUtil.getTotalRAMSize(context);
		availableRAMSize = MemoryUtil.getAvailableRAMSize(context);
		TotalInternalMemorySize = MemoryUtil.getTotalInternalMemorySize();
		AvailableInternalMemorySize = MemoryUtil.getAvailableInternalMemorySize();
		TotalExternalMemorySize = MemoryUtil.getTotalExternalMemorySize(context);
		AvailableExternalMemorySize = MemoryUtil.getAvailableExternalMemorySize(context);
		Log.e("totalRAMSize", totalRAMSize + "");
		Log.e("availableRAMSize", availableRAMSize + "");
		Log.e("totalInternalMemorySize", TotalInternalMemorySize + "");
		Log.e("availableInternalMemorySize", AvailableInternalMemorySize + "");
		Log.e("totalExternalMemorySize", TotalExternalMemorySize + "");
		Log.e("availableExternalMemorySize", AvailableExternalMemorySize + "");
	}

	public static void closeAudioTrack(AudioTrack audioTrack) {
		if (audioTrack != null) {
			try {
				// The device speak state is closed first, keyed by this track's session id.
				if (PocService.Self != null)
					PocService.Self.closeDeviceSpeak("AudioTrack_" + audioTrack.getAudioSessionId());
				// stop() is called only while playing. release() always follows, so the track
				// cannot be reused afterwards.
				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					audioTrack.stop();
				}
				audioTrack.release();
				Log.e("closeAudioTrack", "end");
			} catch (Exception e) {
				Log.e("closeAudioTrack", e.getMessage());
			}
		}
	}

	public static void openAppSettingActivity(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 否则使用ApplicationContext不能启动
		// Before API 9 the details screen is reached through the old settings activity and its
		// package-name extra.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			// 启动当前app的设置详情界面
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (android.os.Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(intent);
	}

	public static void startManagePermissionsActivity(Context context) {
		Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS");
		intent.putExtra("android.intent.extra.PACKAGE_NAME", context.getPackageName());
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("startManagePermissionsActivity",
					"No app can handle android.intent.action.MANAGE_APP_PERMISSIONS");
		}
	}

	public static boolean checkPermissionDeniedException(Context context, Exception e) {
		// Matches on message text only. A null message counts as not denied.
		return e.getMessage() != null && e.getMessage().contains("Permission denied");
	}

	public static void updateWavDataLength(String wavFileName, int pcmDataSize) {
		RandomAccessFile randomAccessFile = null;
		try {
			Log.e("updateWavDataLength", wavFileName);
			Log.e("updateWavDataLength", "pcmDataSize:" + pcmDataSize);
			randomAccessFile = new RandomAccessFile(wavFileName, "rw");
			// Assumes the plain 44-byte WAV header. The RIFF size field excludes its own 8-byte
			// chunk header, so pcmDataSize 16000 gives fileSize 16036.
			int fileSize = pcmDataSize + 44 - 8; // 整个文件大小(8byte为riff chunk不算在fileSize内)
			Log.e("updateWavDataLength", "fileSize:" + fileSize);
			byte[] fileSizeInt_eachBytes = new byte[] {
					(byte) (fileSize),
					(byte) (fileSize >> 8),
					(byte) (fileSize >> 16),
					(byte) (fileSize >> 24)};

			// Offset 4 is the RIFF chunk size. The bytes are written least significant first, as
			// WAV stores them little-endian.
			randomAccessFile.seek(4); // 表示在文件的这个位置上让后面的（读或写）操作开始
			randomAccessFile.write(fileSizeInt_eachBytes); // fileSize,设置int表示的总大小
			byte[] dataSizeInt_eachBytes = new byte[] {
					(byte) (pcmDataSize),
					(byte) (pcmDataSize >> 8),
					(byte) (pcmDataSize >> 16),
					(byte) (pcmDataSize >> 24)};
			// Offset 40 is the data chunk size, which holds only for the 44-byte header layout
			// used above.
			randomAccessFile.seek(40);
			randomAccessFile.write(dataSizeInt_eachBytes); // dataSize,设置int表示的音频数据大小
			Log.e("updateWavDataLength", "end");
		} catch (IOException e) {
			Log.e("updateWavDataLength", e.getMessage());
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					Log.e("updateWavDataLength", e.getMessage());
				}
			}
		}
	}

	/**
	 * 查询所有的AbsListView
	 * 
	 * @param viewGroup
	 * @return
	 */
	public static ArrayList<View> findAbsListView(ViewGroup viewGroup) {
		ArrayList<View> absListViews = new ArrayList<View>();
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				// Descends depth-first but does not look inside an AbsListView it finds. A null
				// group yields an empty list.
				View childView = viewGroup.getChildAt(i);
				if (childView instanceof AbsListView)
					absListViews.add(childView);
				else if (childView instanceof ViewGroup) {
					ArrayList<View> childAbsListViews = findAbsListView((ViewGroup) childView);
					if (childAbsListViews.size() > 0)
						absListViews.addAll(childAbsListViews);
				}
			}
		}

		return absListViews;
	}

	public static void savePreviewPicture(Context context, String FileName, String PreviewFileName,
			boolean isPreview) {
		File file = new File(FileName);
		if (file.exists()) {
			Bitmap frame = getFirstFrame(FileName);
			if (frame != null) {
				saveBitmapFile(frame, PreviewFileName);
				frame.recycle();
			}
		}
	}

	public static File getRecvAudioDir(Context context, String userName, long userId, int msgType, long fromId) {
		// msgType 1 files by group using fromId. Any other value files by user using userId, so
		// the two kinds never share a folder.
		File file = new File(Config.getAudioPath(context, true), msgType == 1 ? userName + "-group-" + fromId
				: userName + "-user-" + userId);
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	public static File getRecvVideoDir(Context context, String userName, long userId, int msgType, long fromId) {
		File file = new File(Config.getVideoPath(context, true), msgType == 1 ? userName + "-group-" + fromId
				: userName + "-user-" + userId);
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	public static File getRecvFileDir(Context context, String userName, long userId, int msgType, long fromId) {
		File file = new File(Config.getFilePath(context, true), msgType == 1 ? userName + "-group-" + fromId
				: userName + "-user-" + userId);
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	private static DisplayMetrics getRealMetric(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getRealMetrics(metric);
		return metric;
	}

	public static boolean GooglePlayServicesAvailable(Activity activity, boolean showErrorDialog) {
		boolean available = false;
		try {
			// The dex is checked first so Play Services classes are not touched when absent. Error
			// is caught as well because a missing class raises an Error, not an Exception.
			if (DexUtil.isGooglePlayServiceDexExist()) {
				int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
				// A result of 0 is ConnectionResult.SUCCESS. Any other code can be shown as a
				// resolution dialog.
				if (resultCode != 0) {
					if (showErrorDialog) {
						Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0);
						if (errorDialog != null)
							errorDialog.show();
					}
				} else
					available = true;
			}
		} catch (Exception e) {
			Log.e("GooglePlayServicesAvailable", "Exception:" + e.getMessage());
		} catch (Error e) {
			Log.e("GooglePlayServicesAvailable", "Error:" + e.getMessage());
		}

		Log.e("GooglePlayServicesAvailable", "Available:" + available);
		return available;
	}

	public static File getTmpVideoFile(Context context) {
		File file = new File(Config.getPreviewPicturePath(context), "TmpVideo.mp4");
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.d("getTmpPictureFile", "exists:" + file.exists());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
