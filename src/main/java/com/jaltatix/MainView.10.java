package com.jaltatix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import com.baidu.mapapi.SDKInitializer;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.User;
import com.jaltatix.manager.AppListManager;
import com.jaltatix.manager.DetailMessageViewManager;
import com.jaltatix.manager.FangzoushiViewManager;
import com.jaltatix.manager.LoginViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.MyFileManager;
import com.jaltatix.manager.Patrol2Manager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.ShowImageManager;
import com.jaltatix.manager.SimpleLoginViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.VideoRecoderManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.manager.WelcomeViewManager;
import com.jaltatix.session.VideoSession;
import com.jaltatix.specialview.SpecialViewManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.DexUtil;
import com.jaltatix.util.DocumentsUtils;
import com.jaltatix.util.Log;
import com.jaltatix.util.MediaFile;
import com.jaltatix.util.QRCodeUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.mapbox.mapboxsdk.Mapbox;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainView extends FragmentActivity {
	public View ContentView;
	public PocService service;
	private MainViewManager mainViewManager;
	private SpecialViewManager specialViewManager;
	private LoginViewManager loginViewManager;
	private SimpleLoginViewManager simpleLoginViewManager;
	private WelcomeViewManager welcomeViewManager;
	private Patrol2Manager patrol2Manager;
	private SettingViewManager settingViewManager;
	private VideoSessionManager videoSessionManager;
	private MyFileManager myFileManager;
	private MapViewManager mapViewManager;
	private FangzoushiViewManager fangzoushiViewManager;
	private ArrayList<View> contentViewList = new ArrayList<>();
	
	public DetailMessageViewManager getDetailMessageManager() {
		return detailMessageViewManager;
	}
	public SortMessageViewManager getSortMessageManager() {
		return sortMessageViewManager;
	}
	public AppListManager getAppListManager() {
		return appListManager;
	}
	public MapViewManager getMapManager() {
		return mapViewManager;
	}
	public SettingViewManager getSettingManager() {
		return settingViewManager;
	}
	public MyFileManager getFileManager() {
		return myFileManager;
	}
	public SimpleLoginViewManager getSimpleLoignViewManager() {
		return simpleLoginViewManager;
	}
	public MainViewManager getMainViewManager() {
		return mainViewManager;
	}
	public WelcomeViewManager getWelcomeViewManager() {
		return welcomeViewManager;
	}
	public void OnMessageMoreFunctions(View view) {
		if(!checkClickTime())
			return;
		detailMessageViewManager.OnMessageMoreFunctions();
	}
	public void OnMessageCloseFunctions(View view) {
		if(!checkClickTime())
			return;
		detailMessageViewManager.OnMessageCloseFunctions();
	}
	public void selectBegin(View view) {
		mapViewManager.selectBegin();
	}
	public void selectEnd(View view) {
		mapViewManager.selectEnd();
	}
	//Exit
	public void OnExit(View view) {
		buttonTone();
		//Display warning window
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(!isSmallScreen())
			builder.setTitle(getString(R.string.exit));
		builder.setMessage(getString(R.string.sureOper));
		builder.setIcon(R.drawable.alert);
		//Check login status
		int logoutStringId = R.string.CancelLogin;
		// Status 2 labels the button "logout". Any other status, including the initial -1, shows
		// "cancel login". Both call logout.
		if(currentStatus == 2){
			logoutStringId = R.string.logout;
		}
		if(Config.VersionType != 273 && Config.VersionType != 276 && Config.VersionType != 353){
			builder.setNegativeButton(logoutStringId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//Log out
					logout(null);
				}
			});
		}
		if(!isSmallScreen())
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		// The exit button is hidden when AndroidUtil.IsHome reports this app, or for version type
		// 364.
		if(!AndroidUtil.IsHome(this) && Config.VersionType != 364){
			builder.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					closeApplication(null);
				}
			});
		}

		AlertDialog alertDialog = builder.create();
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		// Button and text styling is applied after show(), because the dialog's buttons and text
		// views exist only once it is shown.
		AndroidUtil.setAlertDialogButton(alertDialog);
		AndroidUtil.setAlertDialogTextSize(alertDialog);
	}
	public Patrol2Manager getPatrolManager() {
		return patrol2Manager;
	}
	public LoginViewManager getLoginManager() {
		return loginViewManager;
	}
	public boolean setSeekBarProgress(int value){
		View view = getCurrentFocus();
		if(view != null && view instanceof SeekBar){
			SeekBar seekBar = (SeekBar) view;
			// SeekBar clamps the progress to 0..max, so a negative value steps down. For example,
			// progress 95 with max 100 plus 10 gives 100.
			seekBar.setProgress(seekBar.getProgress() + value);
			return true;
		}
		return false;
	}
	public void openMessageList(View view){
		if(Config.IsZfyVersion()){
			setContentView(getSortMessageManager().getView());
		}
	}
	public void requestSendTypeIFrame(){
		videoRecoderManager.requestSendTypeIFrame();
	}
	public void toAppSetting(View view){
		AndroidUtil.openAppSettingActivity(this);
	}
	public void cancelPhoto(View view){
		videoSessionManager.closeFullPhoto();
		deleteLastTakePicture();
	}
	public void selectPhoto(View view){
		if(lastTakePicturePath != null){
			File file = new File(lastTakePicturePath);
			if(file.exists()){
				VideoSession videoSession = videoSessionManager.getVideoSessionByMode(25);
				if(videoSession != null){
					if(videoSession.getSceneType() == VideoSession.SceneType_Message){
						if(isShowingDetailMessageView()){
							service.compressAndSendPicture(file, detailMessageViewManager.getMessageTag().getId(), detailMessageViewManager.getMessageTag().getType(), true);
						}
					}else if(videoSession.getSceneType() == VideoSession.SceneType_Patrol){
						if(isShowingPatrolView() && patrol2Manager.isShowingRequestView()){
							patrol2Manager.addPatrolUpload(3, file.getAbsolutePath());
						}
					}
				}
			}
			// The path is cleared and the photo view closed whether or not the picture was sent,
			// even when the file is gone or no matching session or screen is showing.
			lastTakePicturePath = null;
			videoSessionManager.closeFullPhoto();
			videoSessionManager.endGetPhoto();
		}
	}
	public boolean isShowingPatrolView(){
		return patrol2Manager != null && ContentView == (View)patrol2Manager.getView();
	}
	public void removeTopContentView() {
		// The bottom view is never removed, so there is always a view to return to. refreshFocus
		// reads the focus target from the new top entry after the old top is dropped.
		if(contentViewList.size() > 1){
			contentViewList.remove(contentViewList.size() - 1);
			for (int i = 0; i < contentViewList.size(); i++) {
				Log.i("MainView", "removeTopContentView:contentViewList:" + i + ":" + contentViewList.get(i));
			}
			View lastView = contentViewList.get(contentViewList.size() - 1);
			refreshFocus();
			setContentView(lastView);
			Log.i("MainView", "removeTopContentView");
		}
	}
	public void refreshFocus() {
		if (contentViewList.size() > 0) {
			View lastView = contentViewList.get(contentViewList.size() - 1);
			// Each content view may store the view that should get focus in its R.id.tag1 tag.
			// With no tag, focus is left as it is.
			Object object = lastView.getTag(R.id.tag1);
			Log.i("MainView", "LastView getTag:" + object);
			if (object != null) {
				View focusView = (View) object;
				AndroidUtil.requestFocusAfterLayout(focusView);
			}
		}
	}
	public void sendFiles(List<File> fileList) {
		for (File f : fileList) {
			sendFile(f);
		}
	}
	public void sendFile(File f) {
		// Files are sent only while a message detail view is open. Otherwise they are dropped
		// without notice. Images go through compression, and other files are sent as they are.
		if(isShowingDetailMessageView()){
			if(MediaFile.isImageFileType(f.getAbsolutePath())){
				service.compressAndSendPicture(f, detailMessageViewManager.getMessageTag().getId(), detailMessageViewManager.getMessageTag().getType(),
						true);
			}else{
				service.sendFile(f, detailMessageViewManager.getMessageTag().getId(), detailMessageViewManager.getMessageTag().getType(),
						true, f.getPath());
			}
		}
	}
	private String lastTakePicturePath;
	public void deleteLastTakePicture(){
		if(lastTakePicturePath != null){
			CommonUtil.deleteFile(this, new File(lastTakePicturePath));
		}
	}
	//Video chat
	public void videoChat(View view){
		videoChat(10);
	}
	public void videoChat(int sessionMode){
		// A stored id of 0 or less, the default when nothing is saved, and an id the service
		// cannot resolve both give the same "no valid object" toast and voice prompt.
		long id = AndroidUtil.loadSharedPreferences(this, "VideoChatObject", 0L);
		Log.i("videoChat", "VideoChatObject:" + id);
		if(id > 0){
			User user = service.getUser(id);
			if(user != null){
				// Status 1 is treated as offline, so no invitation is sent.
				if(user.getStatus() == 1){
					service.ShowToast(getString(R.string.TheOtherPartyNotOnline));
					service.voice(getString(R.string.TheOtherPartyNotOnline));
				}else{
					Log.i("videoChat", "self:" + this + ",videoSessionManager:" + videoSessionManager);
					videoSessionManager.InviteVideo(id, user.getName(), sessionMode, true);
				}
			}else{
				service.ShowToast(getString(R.string.NoValidObjectSet));
				service.voice(getString(R.string.NoValidObjectSet));
			}
		}else{
			service.ShowToast(getString(R.string.NoValidObjectSet));
			service.voice(getString(R.string.NoValidObjectSet));
		}
	}
	public void InviteOrEndVideo(View view){
		// The button toggles: with no two-way video session it starts one, otherwise it ends the
		// first one.
		if(videoSessionManager.getBidirectionalVideoSessionCount() == 0){
			videoChat(null);
		}
		else{
			videoSessionManager.endFirstBidirectionalVideoSession();
		}
	}
	public FangzoushiViewManager getFangzoushiViewManager() {
		return fangzoushiViewManager;
	}
	private ShowImageManager showImageManager;
	public void showCheckIn(){
		settingViewManager.showCheckIn();
	}
	private boolean isSoftShowing(){		
		//Get screen height
		int screenHeight = getWindow().getDecorView().getHeight();		
		//Get visible area
		Rect rect = new Rect();		
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);		
		//Get the difference between height of the screen and the bottom of the visible area
		int heightDifference = screenHeight - rect.bottom;
		Log.i("MainView", "isSoftShowing:bottomHeight" + heightDifference);
		// Any nonzero gap between the decor view's height and the bottom of the visible frame
		// counts as the soft keyboard showing. For example, height 1920 with bottom 1200 gives
		// 720.
		return heightDifference != 0;
	}
	public void setEditText(String text){
		if(activeEditText != null){
			activeEditText.setText(text);
			// One-shot: the target is cleared after use, so later calls do nothing until another
			// EditText is set.
			activeEditText = null;
		}
	}
	public void BackToMainMenu(View view) {
		Log.i("MainView", "BackToMainMenu");
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.HOME.SPRDMAINMENU");
		// The two flags are separate bits, so adding them gives the same value as OR-ing them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	public boolean needShowMap(){
		// Excluded devices and version types never show the map. Otherwise either privilege is
		// enough.
		if(Constant.isSTDevice())
			return false;
		if(Config.isNoScreenDevice())
			return false;
		if(Config.VersionType == 112
			|| Config.VersionType == 179 || Config.VersionType == 322)
			return false;
		boolean specialProjectCongfig = service.hasPrivilege(4096);
		boolean baseProjectCongfig = service.hasPrivilege(32);
		return specialProjectCongfig || baseProjectCongfig;
	}
	public void showOpenDocumentTree() {
		String path = AndroidUtil.getRemovableSdCardPath(this);
		Log.i("showOpenDocumentTree", "RemovableSdCardPath:" + path);
		// Nothing is requested when there is no removable card, or when
		// DocumentsUtils.checkWritableRootPath returns false for its path.
		if(path != null && DocumentsUtils.checkWritableRootPath(this, path)){
			Intent intent = null;
			// On API 24 and up, access to the removable volume is requested through StorageVolume.
			// Otherwise, or when no volume or intent is found, the generic tree picker is used on
			// API 21 and up. Below 21 nothing is launched. The result returns with request code
			// 1012.
			if (Build.VERSION.SDK_INT >= 24) {
				StorageManager mStorageManager = getSystemService(StorageManager.class);
				StorageVolume volume = mStorageManager.getStorageVolume(new File(path));
				Log.i("showOpenDocumentTree", "volume:" + volume);
				if (volume != null) {
					intent = volume.createAccessIntent(null);
					Log.i("showOpenDocumentTree", "intent:" + intent);
				}
			}

			if (intent == null && Build.VERSION.SDK_INT >= 21) {
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			}
			if(intent != null){
				startActivityForResult(intent, 1012);
				Log.i("showOpenDocumentTree", "startActivityForResult");
			}
		}
	}
	public void stopRecordVideo() {
		videoSessionManager.stopRecordVideo();
	}
	public void reloadAccountPwd(View view) {
		service.getAccountByIMEI(false);
	}
	public String getRecordFileName() {
		// The name has one-second resolution, so two calls within the same second return the same
		// name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());// Get current time
		String str = sdf.format(curDate);
		return str;
	}
	public void notifyAudioSaveStop() {
		videoSessionManager.notifyAudioSaveStop();
	}
	public void notifyAudioSaveFilePath(int sceneType, String filePath) {
		if (sceneType == VideoSession.SceneType_Patrol) {
			boolean deleteFlag = true;
			if (isShowingPatrolView()) {
				if (patrol2Manager.isShowingRequestView()) {
					patrol2Manager.addPatrolUpload(4, filePath);
					deleteFlag = false;
				}
			}
			// The recording is kept only when it was handed to the patrol upload list. Otherwise
			// it is deleted. Recordings from other scene types are left untouched.
			if (deleteFlag) {
				CommonUtil.deleteFile(this, new File(filePath));
			}
		}
	}
	public void removePatrolUploadFile(View view) {
		patrol2Manager.removePatrolUploadFile(view);
	}

	private int currentStatus = -1;

	public void notifyPatrolViewChanged() {
		// Leaving the patrol request view ends any patrol photo capture and the sessions of modes
		// 27 and 28, since their results could no longer be attached.
		if (!patrol2Manager.isShowingRequestView()) {
			if (videoSessionManager != null) {
				VideoSession videoSession = videoSessionManager.getVideoSessionByMode(25);
				if (videoSession != null && videoSession.getSceneType() == VideoSession.SceneType_Patrol) {
					videoSessionManager.endGetPhoto();
				}
				
				videoSession = videoSessionManager.getVideoSessionByMode(27);
				if (videoSession != null) {
					videoSessionManager.endVideoSession(videoSession, true, true);
				}
				
				videoSession = videoSessionManager.getVideoSessionByMode(28);
				if (videoSession != null) {
					videoSessionManager.endVideoSession(videoSession, true, true);
				}
			}
		}
	}
	public void initMap() {
		Log.e("MainView", "initMap");
		if(Config.enableBaiduMap(getApplicationContext())){
			try{
				SDKInitializer.initialize(getApplicationContext());
			}catch(Exception e){
				Log.e("Baidu initialize", e.getMessage());
			}
		}
		if(DexUtil.isGooglePlayServiceDexExist()){
			try{
				MapsInitializer.initialize(getApplicationContext());
			}catch(Exception e){
				Log.e("Google initialize", e.getMessage());
			}
		}

		try {
			if(AndroidUtil.isPresentMapbox(getApplicationContext())){
				Mapbox.getInstance(getApplicationContext(), "YOUR_MAPBOX_ACCESS_TOKEN");
			}
		}catch(Exception e){
			Log.e("Mapbox initialize", e.getMessage());
		}
	}
	public MyAdapterViewSelectedListener getAdapterViewSelectedListener() {
		return myAdapterViewSelectedListener;
	}
	private MyAdapterViewSelectedListener myAdapterViewSelectedListener = new MyAdapterViewSelectedListener();
	public SpecialViewManager getSpecialViewManager() {
		return specialViewManager;
	}

	public void restartMediaMuxer(){
		if(getMediaMuxerManager().isSaving()){
			getMediaMuxerManager().restartMediaMuxer();
		}
		if(getPatrolVideoMediaMuxerManager().isSaving()){
			getPatrolVideoMediaMuxerManager().restartMediaMuxer();
			// After the patrol muxer starts a new file, the mode 27 session's connected time is
			// reset along with it.
			VideoSession currentVideoSession = videoSessionManager.getVideoSessionByMode(27);
			if(currentVideoSession != null){
				currentVideoSession.resetConnectedTime();
			}
		}
	}
	public void notifyMediaMuxerFilePath(int sceneType, String filePath) {
		if (sceneType == VideoSession.SceneType_Patrol) {
			boolean deleteFlag = true;
			Log.i("MainView", "notifyMediaMuxerFilePath:isShowingPatrolView:" + isShowingPatrolView());
			if (isShowingPatrolView()) {
				Log.i("MainView", "notifyMediaMuxerFilePath:isShowingRequestView:" + patrol2Manager.isShowingRequestView());
				if (patrol2Manager.isShowingRequestView()) {
					patrol2Manager.addPatrolUpload(5, filePath);
					deleteFlag = false;
				}
			}
			// Same rule as for audio: the file survives only if the patrol request view took it as
			// an upload.
			if (deleteFlag) {
				CommonUtil.deleteFile(this, new File(filePath));
			}
		}
	}
	public void showMyQRCode(View view) {
		String path = Config.getPicturePath(this) + "/MyQRCode.png";
		File file = new File(path);
		// The QR code is square at half the screen width, for example 540x540 on a 1080-pixel-wide
		// screen.
		int width = AndroidUtil.getScreenWidthPixels(this) / 2;
		Log.i("MainView", "showMyQRCode:file:" + file);
		Log.i("MainView", "showMyQRCode:width:" + width);
		Bitmap bitmap = null;
		// A saved image is reused when present. A new one is built from the stored account only
		// when the file is missing.
		if (!file.exists()) {
			bitmap = QRCodeUtil.createQRcodeImage(AndroidUtil.loadSharedPreferences(this, "Account", null), width, width);
			Log.i("MainView", "showMyQRCode:bitmap:" + bitmap);
			if (bitmap != null) {
				AndroidUtil.saveBitmapFile(bitmap, path);
			}
		} else {
			bitmap = AndroidUtil.getBitmap(path, width, width);
			Log.i("MainView", "showMyQRCode:bitmap:" + bitmap);
		}
		// Nothing is shown when neither loading nor generating yields a bitmap.
		if (bitmap != null) {
			showImageManager.setImage(bitmap);
			showImageManager.show();
		}
	}
	/***
	 * Check to see if the software initialization is complete
	 * @return true表示初始化完成
	 */
	public boolean hasInit() {
		return hasInit;
	}
	private boolean hasInit = false;

	private DetailMessageViewManager detailMessageViewManager;
	private SortMessageViewManager sortMessageViewManager;
	private AppListManager appListManager;
	private EditText activeEditText;

	private VideoRecoderManager videoRecoderManager;

	public void showOpenUDiskModeDialog(final CompoundButton button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.InputPassword));
		final View authView = getLayoutInflater().inflate(R.layout.dialog_checkauth, null);
		builder.setView(authView);
		builder.setIcon(R.drawable.alert);
		// The dialog cannot be cancelled by back or outside touch. It closes only on a matching
		// password or on Cancel, which also unchecks the switch.
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.ok, null);

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				button.setChecked(false);
			}
		});

		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		AndroidUtil.setAlertDialogWindow(alertDialog);
		alertDialog.show();
		AndroidUtil.setAlertDialogButton(alertDialog, false);
		// The OK button's listener is attached only after show(), replacing the null one given to
		// the builder. A wrong or empty password therefore leaves the dialog open instead of
		// closing it. getButton returns null before show(), so this must stay after it.
		alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText editText = (EditText) authView.findViewById(R.id.EditText_auth);
				if (TextUtils.isEmpty(editText.getText().toString())) {
					AndroidUtil.showToast(MainView.this, getString(R.string.InputPassword));
					return;
				}
				String password = AndroidUtil.loadSharedPreferences(MainView.this, "Password", null);
				// The typed text is hashed with SHA-1 and compared with the hash stored under
				// "Password". USB storage mode is enabled only on a match, and only when the
				// service is bound.
				if (AndroidUtil.getSha1(editText.getText().toString()).equals(password)) {
					if (service != null) {
						service.setUsbStorageMode(true);
					}
					alertDialog.dismiss();
				} else {
					AndroidUtil.showToast(MainView.this, getString(R.string.IncorrectPassword));
				}
			}
		});
	}

	public void notifyMediaMuxerStart() {
		service.updateLed();
	}
}
