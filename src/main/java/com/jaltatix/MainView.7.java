package com.jaltatix;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.entity.User;
import com.jaltatix.manager.DetailMessageViewManager;
import com.jaltatix.manager.FangzoushiViewManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.LoginViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.Patrol2Manager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.SimpleLoginViewManager;
import com.jaltatix.manager.SimpleSettingViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.manager.WelcomeViewManager;
import com.jaltatix.manager.ZfyViewManager;
import com.jaltatix.session.VideoSession;
import com.jaltatix.specialview.SpecialViewManager;
import com.jaltatix.update.UpdateFileManager;
import com.jaltatix.update.UpdateManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.DocumentsUtils;
import com.jaltatix.util.Log;
import com.jaltatix.util.MediaFile;
import com.jaltatix.util.UriToFilePath;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Main activity: switches screens, keeps focus, dispatches activity results
 * and starts message, call and video actions.
 */
public class MainView extends FragmentActivity {
	public PocService service;
	public boolean isExiting = false;
	private DataBaseManager dataBaseManager;
	private SettingViewManager settingViewManager;
	private WelcomeViewManager welcomeViewManager;
	private SimpleLoginViewManager simpleLoginViewManager;
	public View ContentView;
	private Handler handler = new Handler();
	private LoginViewManager loginViewManager;
	private ZfyViewManager zfyViewManager;
	private MainViewManager mainViewManager;
	private FangzoushiViewManager fangzoushiViewManager;
	private VideoSessionManager videoSessionManager;
	private DetailMessageViewManager detailMessageViewManager;
	private SimpleSettingViewManager simpleSettingViewManager;
	private GroupViewManager groupViewManager;
	private MapViewManager mapViewManager;
	private UpdateFileManager updateFileManager;
	private UpdateManager updateManager;
	private SpecialViewManager specialViewManager;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SortMessageViewManager sortMessageViewManager;
	private File takePictureFile;
	private long lastClickTime;
	private ArrayList<View> contentViewList = new ArrayList<View>();
	private EditText activeEditText;
	private Patrol2Manager patrol2Manager;

	public void lockAccount() {
		String account = AndroidUtil.loadSharedPreferences(this, "Account", null);
		String password = AndroidUtil.loadSharedPreferences(this, "Password", null);
		// The account is locked only when both a stored account and a stored password are
		// non-empty.
		if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			loginViewManager.lockAccount();
		}
	}

	@Override
	public void setContentView(View view) {
		if(view != null) {
			try {
				// With VersionType 343, every screen except the setting and login screens is
				// replaced by the fangzoushi view, as long as that manager exists.
				if(Config.VersionType == 343 && (settingViewManager == null || view != settingViewManager.getView())
						&& (loginViewManager == null || view != loginViewManager.getView())
						&& fangzoushiViewManager != null) {
					view = fangzoushiViewManager.getView();
				}
				if(Config.VersionType == 202 && loginViewManager != null && view == loginViewManager.getView()) {
					view = welcomeViewManager.getView();
				}
				// The simple login view is ignored unless this is a simple view version. The
				// current screen stays and nothing below runs.
				if(simpleLoginViewManager != null && view == simpleLoginViewManager.getView()
						&& !Config.isSimpleViewVersion()) {
					return;
				}
				// A view can have only one parent, and adding one that is still attached throws
				// IllegalStateException. So it is detached first.
				ViewGroup parent = (ViewGroup) view.getParent();
				Log.e("MainView", "setContentView:parent:" + parent);
				if(parent != null) {
					parent.removeView(view);
				}
				if(view == welcomeViewManager.getView()) {
					Log.e("MainView", "setContentView:setFullScreen");
					setFullScreen();
				} else {
					Log.e("MainView", "setContentView:cancelFullScreen");
					cancelFullScreen();
				}
				// The numbers equal the ActivityInfo SCREEN_ORIENTATION constants of the same
				// names. Only the first matching flag applies, and with none set the orientation
				// is left alone.
				if(Config.isForceLandScape()) {
					setOrientation(0);
				} else if(Config.isForcePortrait()) {
					setOrientation(1);
				} else if(Config.isForceSensorLandScape()) {
					setOrientation(6);
				} else if(Config.isForceReversePortrait()) {
					setOrientation(9);
				}
				// This runs after the full screen choice above and replaces whatever view was
				// picked, so special screens are always full screen.
				if(Config.isSpecialScreen() && specialViewManager != null) {
					setFullScreen();
					view = specialViewManager.getView();
				}
				Log.e("MainView", "setContentView:saveFocus");
				// This runs before super.setContentView, while the last entry of contentViewList
				// is still the outgoing screen, so its focused child is recorded before it is
				// replaced.
				saveFocus();
				Log.e("MainView", "setContentView:" + view);
				super.setContentView(view);
				ContentView = view;
				// A view is added only when it differs from the last entry, so showing the same
				// screen twice in a row adds it once. Nothing in this class removes entries.
				if(contentViewList.size() == 0 || contentViewList.get(contentViewList.size() - 1) != ContentView) {
					contentViewList.add(ContentView);
					for(int i = 0; i < contentViewList.size(); i++) {
						Log.i("MainView", "contentViewList:" + i + ":" + String.valueOf(contentViewList.get(i)));
					}
				}
				// Leaving the chat screen ends a photo session started from a message
				if(view != detailMessageViewManager.getView() && videoSessionManager != null) {
					VideoSession photoSession = videoSessionManager.getVideoSessionByMode(25);
					if(photoSession != null && photoSession.getSceneType() == VideoSession.SceneType_Message) {
						videoSessionManager.endGetPhoto();
					}
				}
				// Leaving the patrol screen ends its photo and video sessions
				if(view != patrol2Manager.getView() && videoSessionManager != null) {
					VideoSession photoSession = videoSessionManager.getVideoSessionByMode(25);
					if(photoSession != null && photoSession.getSceneType() == VideoSession.SceneType_Patrol) {
						videoSessionManager.endGetPhoto();
					}
					// Mode 27 and 28 sessions are ended whatever their scene type.
					VideoSession session27 = videoSessionManager.getVideoSessionByMode(27);
					if(session27 != null) {
						videoSessionManager.endVideoSession(session27, true, true);
					}
					VideoSession session28 = videoSessionManager.getVideoSessionByMode(28);
					if(session28 != null) {
						videoSessionManager.endVideoSession(session28, true, true);
					}
				}
				if(zfyViewManager != null && view == zfyViewManager.getView()) {
					AndroidUtil.requestFocusAfterLayout(zfyViewManager.getGridView());
				} else if(loginViewManager != null && view == loginViewManager.getView()) {
					loginViewManager.refreshLoginNextFocusUpDownId();
				} else if(mainViewManager != null && view == mainViewManager.getView()) {
					mainViewManager.refreshMainNextFocusLeftRightId();
					// Returning to the main view while the message page is showing refreshes the
					// messages.
					if(isShowingSortMessageView()) {
						doOnShowMessage();
					}
				} else if(groupViewManager != null && view == groupViewManager.getView()) {
					doOnShowGroup();
				} else if(sortMessageViewManager != null && view == sortMessageViewManager.getView()) {
					doOnShowMessage();
				} else if(detailMessageViewManager != null && view == detailMessageViewManager.getView()) {
					detailMessageViewManager.notifyShowView();
				} else if(settingViewManager != null && view == settingViewManager.getView()) {
					doOnShowSetting();
				}
				// The map is paused whenever it is not the visible screen.
				if(isShowingMap()) {
					doOnShowMap();
				} else {
					mapViewManager.pauseMap();
				}
			} catch (Exception e) {
				Log.e("setContentView", e.getMessage());
			}
		}
	}

	public void saveFocus() {
		if(contentViewList.size() > 0) {
			View lastView = contentViewList.get(contentViewList.size() - 1);
			// findFocus returns null when nothing in the tree has focus. The tag is then left as
			// it was, so an earlier saved focus survives.
			View focusedView = lastView.findFocus();
			Log.i("MainView", "LastView setTag:" + focusedView);
			if(focusedView != null) {
				lastView.setTag(R.id.tag1, focusedView);
			}
		}
	}

	public void leaveGroup(View v) {
		groupViewManager.dismissPopupWindow();
		if(service.isNotInGroup()) {
			return;
		}
		service.LeaveGroup();
	}

	public void closeApplication(View v) {
		groupViewManager.dismissPopupWindow();
		isExiting = true;
		logout(null);
		// exit runs 3000 ms later on the main thread, after the logout screen has been built.
		// isExiting is already true by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainView.this.exit();
			}
		}, 3000);
	}

	public void logout(View v) {
		groupViewManager.dismissPopupWindow();
		ConstructLogoutingView();
	}

	public void InviteVideo(View v) {
		if(v.getTag() != null) {
			// The tag must hold a Long user id. A null tag does nothing, and any other type throws
			// ClassCastException.
			long userId = (Long) v.getTag();
			String userName = service.getUserName(userId);
			videoSessionManager.InviteVideo(userId, userName, 10, true);
		}
	}

	public void InviteAudioAutoChat(View v) {
		if(v.getTag() != null) {
			long userId = (Long) v.getTag();
			String userName = service.getUserName(userId);
			videoSessionManager.InviteVideo(userId, userName, 16, true);
		}
	}

	public void InviteAudio(View v) {
		// The voice call FEC setting is pushed to the service on every press, even when the view
		// has no tag.
		if(AndroidUtil.loadSharedPreferences(this, Constant.VoiceCallFec, Constant.getDefaultVoiceCallFec()).booleanValue()) {
			service.setVoiceCallFec(true);
		} else {
			service.setVoiceCallFec(false);
		}
		if(v.getTag() != null) {
			long userId = (Long) v.getTag();
			String userName = service.getUserName(userId);
			// The new audio protocol setting chooses mode 26 instead of 11.
			if(AndroidUtil.loadSharedPreferences(this, Constant.EnableNewAudioProtocol,
					Constant.getDefaultEnableNewAudioProtocol()).booleanValue()) {
				videoSessionManager.InviteVideo(userId, userName, 26, true);
			} else {
				videoSessionManager.InviteVideo(userId, userName, 11, true);
			}
		}
	}

	public void NotifyInviteVideo(long userId, String userName, int mode) {
		videoSessionManager.NotifyInviteVideo(userId, userName, mode);
	}

	public void NotifyVideoEnd(long userId, boolean flag) {
		videoSessionManager.NotifyVideoEnd(userId, flag);
	}

	public void NotifyVideoStart(long userId) {
		videoSessionManager.NotifyVideoStart(userId, false);
	}

	public void voiceBroadcast(String text, boolean flag) {
		if(service != null) {
			service.voice(text, flag);
		}
	}

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * With FLAG_FULLSCREEN as the mask, only that bit changes, so this call clears it.
	 */
	private void cancelFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void onNetworkConnectedChanged(boolean isConnected) {
		if(isConnected) {
			// Update checks are retried on reconnect only if the last one did not succeed.
			if(!updateManager.isCheckUpdateSuccess()) {
				checkUpdate(true);
			}
			if(!updateFileManager.isCheckUpdateSuccess()) {
				checkFileUpdate(true);
			}
		}
		// With VersionType 342, losing the network starts a recording only when no mode 21 session
		// exists, so a second one is not started.
		if(!isConnected && Config.VersionType == 342 && videoSessionManager.getVideoSessionByMode(21) == null) {
			recordVideo();
		}
	}
	
	public void showSimpleSetting(View v) {
		setContentView(simpleSettingViewManager.getView());
	}

	public void setCurrentBackMode(int backMode) {
		mainViewManager.setCurrentBackMode(backMode);
	}

	public void OnMessageMoreFunctionsPhoto(View v) {
		if (!checkClickTime()) {
			return;
		}

		try {
			if (Config.EnablePickPhotoOnMessage(this)) {
				boolean enableSendFile = AndroidUtil.loadSharedPreferences(this, Constant.EnableSendFile, Constant
						.getDefaultEnableSendFile());
				// Mode 3 when sending files is enabled, otherwise 2.
				int mode = enableSendFile ? 3 : 2;
				getFileManager().showView(true, 1, mode, false, false);
			} else {
				Intent intent = AndroidUtil.getPickPictureIntent(this);
				if (intent != null) {
					startActivityForResult(intent, 1002);
				}
			}
		} catch (Exception e) {
			Log.e("MainView", "OnMessageMoreFunctionsPhoto:" + e.getMessage());
		}
	}

	public void OnMessageMoreFunctionsfilming(View v) {
		if (!checkClickTime()) {
			return;
		}

		try {
			if (Config.EnableGetPhotoOnMessage(this)) {
				getPhoto(VideoSession.SceneType_Message);
			} else {
				// Kept in a field because the camera app writes to EXTRA_OUTPUT and returns no
				// data. onActivityResult finds the picture through this file.
				takePictureFile = AndroidUtil.getTakePictureFile(this);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = AndroidUtil.getUriFromFile(this, takePictureFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1001);
			}
		} catch (Exception e) {
			Log.e("MainView", "OnMessageMoreFunctionsfilming：" + e.getMessage());
		}

	}

	public void onShowMessageFullPicture(View v) {
		MyMessage message = (MyMessage) v.getTag();
		detailMessageViewManager.onShowMessageFullPicture(message);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("poc", "onActivityResult: requestCode:" + requestCode + " resultCode:" + resultCode + " intent:" + data);
		switch (requestCode) {
			case 1002:
				if (resultCode == RESULT_OK && data != null) {
					Uri uri = data.getData();
					Log.i("GALLERY_REQUEST", "uri:" + uri);
					String path = UriToFilePath.getPath(MainView.this, uri);
					Log.i("GALLERY_REQUEST", "path:" + uri);
					if(path != null) {
						File file = new File(path);
						if (file.exists()) {
							Log.i("GALLERY_REQUEST", "isImageFileType:" + MediaFile.isImageFileType(path));
							sendFile(file);
						}
					}
				}
				break;
			case 1013:
				if (resultCode == RESULT_OK && data != null) {
					Uri uri = data.getData();
					Log.i("FILE_REQUEST", "uri:" + uri);
					String path = UriToFilePath.getPath(MainView.this, uri);
					Log.i("FILE_REQUEST", "path:" + uri);
					if(path != null) {
						File file = new File(path);
						if (file.exists()) {
							int MaxSendLength = AndroidUtil.loadSharedPreferences(this,
									Constant.MaxSendFileLength, Constant.getDefaultMaxSendFileLength());
							// The limit setting is in megabytes. For example, 10 allows files up
							// to 10 * 1024 * 1024 = 10485760 bytes.
							if (file.length() <= MaxSendLength * 1024 * 1024) {
								sendFile(file);
							} else {
								AndroidUtil.showToast(this, getString(R.string.SendFileTooLarge));
							}
						}
					}
				}
				break;
			case 1003:
				LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				break;
			case 1010:
				if (data != null) {
					// The cursor is placed at the end of the inserted text.
					String result = data.getStringExtra("input results");
					View v = getCurrentFocus();
					if (v != null && v instanceof EditText) {
						EditText editText = (EditText) getCurrentFocus();
						editText.setText(result);
						editText.setSelection(result.length());
					}
				}
				break;
			case 1015:
				Log.i("MainView", "REQUEST_CHECK_TTS_DATA:" + resultCode);
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					Log.i("MainView", "REQUEST_CHECK_TTS_DATA:CHECK_VOICE_DATA_PASS");
					ArrayList<String> locations = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);

					for (String location : locations) {
						Log.i("MainView", "REQUEST_CHECK_TTS_DATA:" + location);
					}
				} else {
					Log.i("MainView", "REQUEST_CHECK_TTS_DATA:ERROE");
				}
				break;
			case 1014:
				if(settingViewManager != null) {
					settingViewManager.onFloatPermissionResult();
				}
				Log.i("MainView", "FLOATPERMISSION_REQUEST_CODE");
				break;
			case 1012:
				if(data != null) {
					if(data.getData() != null) {
						Uri uri= data.getData();
						DocumentsUtils.saveTreeUri(this, AndroidUtil.getRemovableSdCardPath(this), uri);
						Log.i("showOpenDocumentTree", "uri:" + uri);
					}
				}
				break;
			case 1016:
				Log.i("MainView", "REQUEST_WRITE_SETTINGS_CODE:" + resultCode);
				if(AndroidUtil.canWriteSettings(this)) {
					AndroidUtil.setMTKBgPowerSave(this, false);
					updateAutomaticRotation(false);
				}
				break;
			case 1017:
				Log.i("MainView", "REQUEST_LOCATION_PERMISSION_CODE:" + resultCode);
				// 1 is Activity.RESULT_FIRST_USER.
				if(resultCode == 1) {
					AndroidUtil.checkLocationPermission(this);
				}
				break;
		}

		// A picture taken with the camera app is sent to the open chat
		if((requestCode == 1001 || requestCode == 1010) && resultCode == RESULT_OK) {
			Log.i("poc", "onActivityResult RESULT_OK");
			if (takePictureFile != null && takePictureFile.exists() && isShowingDetailMessageView()) {
				service.compressAndSendPicture(takePictureFile, detailMessageViewManager.getMessageTag().getId(), detailMessageViewManager.getMessageTag().getType(), true);
			}
		}

		// The patrol manager receives every result, including request codes already handled above.
		if(patrol2Manager != null) {
			patrol2Manager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setActiveEditText(EditText editText) {
		this.activeEditText = editText;
	}

	/**
	 * Clicks less than 300 ms apart are rejected. A rejected click does not move lastClickTime.
	 * For example, clicks at 0, 200 and 350 ms give accept, reject, accept.
	 */
	private boolean checkClickTime() {
		if(System.currentTimeMillis() - lastClickTime > 300) {
			lastClickTime = System.currentTimeMillis();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.i("onConfigurationChanged", config.toString());
		Log.i("onConfigurationChanged", "ScreenWidth:" + AndroidUtil.getScreenWidthPixels(this));
		Log.i("onConfigurationChanged", "ScreenHeight:" + AndroidUtil.getScreenHeightPixels(this));
		// Activity requires the super call here, or it throws SuperNotCalledException.
		super.onConfigurationChanged(config);
		
		if(zfyViewManager != null) {
			zfyViewManager.onConfigurationChanged();
		}
		
		if(videoSessionManager != null) {
			videoSessionManager.onConfigurationChanged();
		}
	}

	public void requestFocus() {
		if(ContentView != null) {
			ContentView.requestFocus();
		}
	}

	public void callAlarm(View v) {
		groupViewManager.dismissPopupWindow();
		// Without network, nothing is stored or sent.
		if(!service.checkNetWork(true)) {
			return;
		}
		// The tag must be a MessageTag, and its id is used as the user id.
		MessageTag messageTag = (MessageTag) v.getTag();
		long userId = messageTag.getId();
		User user = service.getUser(userId);
		if(user != null) {
			MyMessage message = new MyMessage();
			message.setMyId(service.GetId());
			message.setMessage(getString(R.string.CallAlarmContent));
			message.setTime(dateFormat.format(System.currentTimeMillis()));
			message.setType(1);
			message.setData(null);
			message.setContentType(1);
			message.setGroupId(0L);
			message.setOtherId(userId);
			message.setOtherName(user.getName());
			service.playVoice(5);
			// The message is stored first so its database id can be sent with it.
			long messageId = dataBaseManager.addMessage(message);
			service.SendUserMsg(messageId, userId, getString(R.string.CallAlarmContent));
			updateMessageByMessageTag(messageTag, true);
		}
	}

	public void uploadVideo() {
		long dispatcherId = AndroidUtil.loadSharedPreferences(this, "VideoDispatcher", 0L).longValue();
		Log.i("uploadVideo", "VideoDispatcher:" + dispatcherId);
		// 0 is the default and means no dispatcher. An unknown user or one with status 1 falls
		// through to the general upload with mode 17.
		if(dispatcherId > 0) {
			User user = service.getUser(dispatcherId);
			if(user != null && user.getStatus() != 1) {
				videoSessionManager.InviteVideo(dispatcherId, user.getName(), 15, true);
				return;
			}
		}
		videoSessionManager.InviteVideo(4294967295L, getString(R.string.VideoUpload), 17, true);
	}

	public void uploadVideo(View v) {
		uploadVideo();
	}

	public void showDetailMessageView(MessageTag messageTag) {
		// The screen is switched before notifyOpenView, so setContentView's detail-view handling
		// runs before the tag is opened.
		setContentView(detailMessageViewManager.getView());
		detailMessageViewManager.notifyOpenView(messageTag);
		mainViewManager.setCurrentItem(MainViewManager.Page_Message);
	}

	public void showMapView() {
		// Zfy versions show the map as its own screen. Other versions only switch the page, and do
		// nothing if the map page is not present.
		if(Config.IsZfyVersion()) {
			setContentView(mapViewManager.getView());
		} else if(mainViewManager.contains(mapViewManager.getView())) {
			mainViewManager.setCurrentItem(MainViewManager.Page_Map);
		}
	}

	public void returnMainView() {
		Log.i("MainView", "returnMainView");
		if(Config.IsZfyVersion()) {
			setContentView(zfyViewManager.getView());
		} else {
			setContentView(mainViewManager.getView());
		}
	}
}
