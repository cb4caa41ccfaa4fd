package com.jaltatix;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import com.jaltatix.api.ActionCallbackListener;
import com.jaltatix.api.AppAction;
import com.jaltatix.callback.CallPhoneCallback;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.engine.MyBluetoothBLEManager;
import com.jaltatix.engine.MyBluetoothSPPManager;
import com.jaltatix.entity.ListItem;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.entity.User;
import com.jaltatix.manager.AppListManager;
import com.jaltatix.manager.BlueToothSearchDialogManager;
import com.jaltatix.manager.DetailMessageViewManager;
import com.jaltatix.manager.FangzoushiViewManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.LoginViewManager;
import com.jaltatix.manager.LogoLoginViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.MyFileManager;
import com.jaltatix.manager.Patrol2Manager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.ShowDialogManager;
import com.jaltatix.manager.SimpleLoginViewManager;
import com.jaltatix.manager.SimplePTTViewManager;
import com.jaltatix.manager.SimpleSettingViewManager;
import com.jaltatix.manager.SortMessageViewManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.manager.WatchPositionViewManager;
import com.jaltatix.manager.WelcomeViewManager;
import com.jaltatix.manager.ZfyViewManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.HandlerPost;
import com.jaltatix.util.Log;
import java.util.ArrayList;

public class MainView extends FragmentActivity{

	/**
	 * Starts at -1, which matches neither checked value. Updates need 2, and back cancels login
	 * only at 1.
	 */
	private  int currentStatus=-1;
	public PocService service;
	private boolean isBound=false;
	public static MainView Self;
	private HandlerPost postConnectServiceCallBack;
	public View ContentView;
	private AppListManager appListManager;
	private BlueToothSearchDialogManager blueToothSearchDialogManager;
	private DetailMessageViewManager detailMessageViewManager;
	private FangzoushiViewManager fangzoushiViewManager;
	private GroupViewManager groupViewManager;
	private LoginViewManager loginViewManager;
	private LogoLoginViewManager logoLoginViewManager;
	private MainViewManager mainViewManager;
	private MapViewManager mapViewManager;
	private MyBluetoothBLEManager myBluetoothEngine;
	private MyFileManager myFileManager;
	private Patrol2Manager patrol2Manager;
	private SettingViewManager settingViewManager;
	private SimpleLoginViewManager simpleLoginViewManager;
	private SimplePTTViewManager simplePTTViewManager;
	private SimpleSettingViewManager simpleSettingViewManager;
	private SortMessageViewManager sortMessageViewManager;
	private VideoSessionManager videoSessionManager;
	private WatchPositionViewManager watchPositionViewManager;
	private WelcomeViewManager welcomeViewManager;
	private ZfyViewManager zfyViewManager;
	private Handler handler=new Handler();
	private boolean hasInit=false;
	private boolean isShowWhenLocked=false;
	private boolean hasInitViewNeedService=false;
	private boolean needHandleBackKey=true;

	private int keyDownRepeatCount;
	private long lastKeyBackTime;
	private boolean isShortPress=false;


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i("onKeyUp", "begin");
		// Until onServiceConnected finishes its first pass, every key-up is left unhandled.
		if (!hasInit) return false;
		if (Constant.isSTDevice() && keyCode == 18)
		{
			OnEndPtt();
			return true;
		}
		// Custom keys are read from preferences on every key-up. The default of -1 matches no
		// Android key code, so an unset entry never fires. These checks run before the fixed key
		// codes below, so a custom binding takes over that key.
		int CustomPTTKeyCode=AndroidUtil.loadSharedPreferences(this, "CustomPTTKeyCode",-1);
		int CustomSOSKeyCode=AndroidUtil.loadSharedPreferences(this, "CustomSOSKeyCode",-1);
		int CustomLastVoiceKeyCode=AndroidUtil.loadSharedPreferences(this, "CustomLastVoiceKeyCode",-1);
		if (keyCode==CustomPTTKeyCode){
			OnEndPtt();
			return true;
		}else if (keyCode==CustomSOSKeyCode){
			if (service!=null)
				service.getSOSManager().remove();
			return true;
		}else if (keyCode==CustomLastVoiceKeyCode){
			if (service!=null)
				service.playLastVoice();
			return true;
		}
		// Other PTT key codes
		if (keyCode == 137 || keyCode == 228
				|| keyCode == 230
				|| keyCode == 260) {
			if (Config.handleOtherPTTKeyCode())
				OnEndPtt();
			return true;
		}
		// On the two listed build types F4 is consumed even when the menu is suppressed. On other
		// build types it falls through and returns false.
		if (keyCode == KeyEvent.KEYCODE_F4) {
			if (Config.VersionType==48||Config.VersionType==135){
				//当长按菜单时不显示menu notwindow，只有短按才弹出下面的窗口
				if (keyDownRepeatCount<5)
				{
					groupViewManager.showMenu();
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			// This works only in the group view with ShowType 2. A missing or non-User tag throws,
			// and the exception is logged and swallowed, so the method falls through to return
			// false. A local contact lookup by name comes first, and the server is asked only when
			// EnableCallPhone is set.
			try {
				if (isShowingGroupView() && PocService.ShowType == 2) {
					View view = groupViewManager.getListView().getSelectedView();
					Log.i("onKeyUp","SelectedView:"+view);
					if (view != null) {
						User user = (User) view.getTag();
						Log.i("onKeyUp","user:"+user);
						String name = user.getName();
						Log.i("onKeyUp","name:"+name);
						String phoneNumber=AndroidUtil.getPhoneNumberByName(this, name);
						if (phoneNumber!=null){
							callPhone(phoneNumber);
						}else{
							AndroidUtil.showToast(this,getString(R.string.PleaseWait));
							if (AndroidUtil.loadSharedPreferences(this, Constant.EnableCallPhone, Constant.getDefaultEnableCallPhone())){
								AppAction.getInstance(this).getTel(user.getId(), new ActionCallbackListener<String>() {
									
									@Override
									public void onSuccess(String data) {
										// A reply of "-1" means no number is available, and
										// nothing is dialled.
										if (data.equals("-1")) return;

										callPhone(data);
									}
									
									@Override
									public void onFailure(String message) {
										AndroidUtil.showToast(MainView.this, message);
									}
								});
							}
						}
					}
				}
			}catch(Exception e)
			{
				Log.i("onKeyUp", "Exception:"+e.getMessage());
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Config.VersionType==227&&!MyDynamicBroadcastReceiver.isShortPress())
			{
				return true;
			}
			// Back key-ups less than 100 ms after the last accepted one are consumed without
			// action, so a doubled event acts only once. The VersionType 227 check above returns
			// before lastKeyBackTime is updated, so events it swallows do not restart this window.
			if (System.currentTimeMillis() - lastKeyBackTime < 100) {
				return true;
			}
			lastKeyBackTime = System.currentTimeMillis();
			// These two devices always go to handleBackKey, bypassing the device, VersionType and
			// needHandleBackKey checks below.
			if (Build.BOARD.equals("DJ008")||Build.MODEL.equals("n96")){
				return handleBackKey(keyCode,event);
			}
			if (!Config.isUniproDevice()&&Config.VersionType!=321&&needHandleBackKey){
				return handleBackKey(keyCode,event);
			}else{
				return false;
			}
		}
		Log.i("onKeyUp", "end");
		return false;
	}


	/**
	 * The number is split on "-". One part is dialled directly, two parts open a chooser, and
	 * three or more parts do nothing. For example, "a-b" lists a and b. An empty string splits to
	 * one empty part and is dialled as is.
	 */
	private void callPhone(String phoneNumber) {
		Log.i("MainView", "callPhone:" + phoneNumber);
		String[] phones = phoneNumber.split("-");
		if (phones.length == 1) {
			Log.i("MainView", "callPhone:" + phones[0]);
			AndroidUtil.callPhone(this, phones[0]);
		} else if (phones.length == 2) {
			final ShowDialogManager showDialog = new ShowDialogManager(this, getString(R.string.Call), R.drawable.answer, null, getString(R.string.cancel));
			showDialog.setNegativeClickCallBack(new Runnable() {

				@Override
				public void run() {
					showDialog.dismissDialog();
				}
			});
			final CallPhoneCallback listItemCallback = new CallPhoneCallback(MainView.this);
			showDialog.setListItemClickCallBack(listItemCallback);
			showDialog.setListItemKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Log.i("MainView", "callPhone:onKey" + event.getKeyCode());
					// Only the key-up of CALL or DPAD_CENTER dials the selected row. Returning
					// false leaves the event to the list.
					if ((event.getKeyCode() == KeyEvent.KEYCODE_CALL || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_UP) {
						View view = ((ListView) v).getSelectedView();
						Log.i("MainView", "callPhone:SelectedView:" + view);
						if (view != null && view.getTag() != null) {
							listItemCallback.setListItem((ListItem) view.getTag());
							listItemCallback.run();
						}
					}
					return false;
				}
			});
			ArrayList<ListItem> listPhone = new ArrayList<ListItem>();
			listPhone.add(new ListItem(phones[0], R.drawable.contact, null));
			listPhone.add(new ListItem(phones[1], R.drawable.contact, null));
			showDialog.setListData(listPhone);
			showDialog.show();
			Log.i("MainView", "callPhone:showDialog");
		}
	}


	private long lastResumeTime;
	private boolean handleBackKey(int keyCode,KeyEvent event){
		Log.i("MainView","handleBackKey");
		long current=System.currentTimeMillis();
		long duration=current-lastResumeTime;
		Log.i("MainView","handleBackKey:duration:"+duration);
		// Back within one second of lastResumeTime is consumed with no action. For example, a
		// resume at t and a back at t+800 ms does nothing.
		if (duration<1000){
			return true;
		}
		if (Config.getFilterType(this)==1&&CutUserListFilter()){
			return true;
		}
		// FLAG_SHOW_WHEN_LOCKED is cleared on every back that gets past the filters above, before
		// the lock state is read. Over a locked keyguard the task is sent back and false is
		// returned, so this method does not consume the key.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		KeyguardManager keyguardManager=(KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		boolean isLocked=keyguardManager.inKeyguardRestrictedInputMode();
		Log.i("MainView","handleBackKey:isLocked:"+isLocked);
		Log.i("MainView","isShowWhenLocked:"+isShowWhenLocked);
		if (isShowWhenLocked&&isLocked){//点击back键处理
			isShowWhenLocked=false;
			moveTaskToBack();
			return false;
		}
		Log.i("MainView","currentStatus:"+currentStatus);
        // With currentStatus 1, back on the login-level view for this build type cancels the
        // login. VersionType 343 consumes the key without cancelling.
        if (currentStatus==1){
        	if (Config.IsZfyVersion()){
        		if (ContentView==zfyViewManager.getView()){
        			CancelLogin();
        			return true;
        		}
        	}else
        	if (Config.isSimpleViewVersion())
        	{
        		if (ContentView==simpleLoginViewManager.getView()){
        			CancelLogin();
        			return true;
        		}
        	}else{
        	if (ContentView==mainViewManager.getView())
        	{
        		if (Config.VersionType==343)
        			return true;
        		CancelLogin();
        		return true;
        		}
        	}
        }
        // Simple-view versions always end in this branch with true and never reach the generic
        // chain below. A null ContentView or a window without focus consumes the key with no
        // action.
        if (Config.isSimpleViewVersion()){
        	if (ContentView==null){
        		return true;
        	}
        	if (!hasWindowFocus())
        		return true;
        	// Leaving a temporary group takes priority over changing ShowType. Otherwise ShowType
        	// 2 returns to 1, and 3 returns to 1 unless friends are hidden. ShowType 1, or 3 with
        	// friends hidden, removes the view.
        	if (ContentView==groupViewManager.getView()){
        		if (service.HasTmpGroup())
        			service.LeaveGroup();
        		else{
        			if (PocService.ShowType==1)
        			{
        				removeTopContentView();
        			}else if (PocService.ShowType==3){
						if (Config.needHideFriend()) {
							removeTopContentView();
						} else {
							service.changeShowType(1);
						}
        			}else if (PocService.ShowType==2){
        				service.changeShowType(1);
        			}
        		}
        	}else if (ContentView==simpleSettingViewManager.getView()||ContentView==sortMessageViewManager.getView()||
        			ContentView==settingViewManager.getView()){
        		removeTopContentView();
        	}else if (ContentView==detailMessageViewManager.getView()){
        		// An open full-screen picture is dismissed first. Only a second back leaves the
        		// detail view and ends the photo fetch.
        		if (detailMessageViewManager.dismissFullScreenPicture()){
        			return true;
        		}else{
        			detailMessageViewManager.handleBackKeyOnMainView();
					if (videoSessionManager!=null) videoSessionManager.endGetPhoto();
        		}
        	}else if (ContentView==patrol2Manager.getView()){
        		patrol2Manager.handleBackKeyOnPatrol2Manager();
        	}else{
        		moveTaskToBack();
        	}
        	return true;
        }
        else if (ContentView==zfyViewManager.getView()){
        	moveTaskToBack();
        }else if (ContentView==groupViewManager.getView()){
        	groupViewManager.handleBackKeyOnGroupView();
        }else if (ContentView==myFileManager.getView()){
        	removeTopContentView();
        }else if (ContentView==mapViewManager.getView()){
        	removeTopContentView();
        }else if (ContentView==sortMessageViewManager.getView()){
        	removeTopContentView();
        }else if (ContentView == detailMessageViewManager.getView()){
        	detailMessageViewManager.handleBackKeyOnMainView();
		}
        else if (ContentView==settingViewManager.getView()){
        	removeTopContentView();
        }
        else if (ContentView==loginViewManager.getView()){
        	loginViewManager.handleBackKeyOnLoginView();
        }
        else if (ContentView==mainViewManager.getView()){
        	mainViewManager.handleBackKeyOnMainView();
        }
        else if (ContentView==appListManager.getView()){
        	removeTopContentView();
        }
        else if (ContentView==fangzoushiViewManager.getView()){
        	fangzoushiViewManager.handleBackKeyOnFangzoushiView();
        }
        else if (ContentView==patrol2Manager.getView()){
        	patrol2Manager.handleBackKeyOnPatrol2Manager();
        }
        else if (ContentView==simplePTTViewManager.getView()){
        	moveTaskToBack();
        }
        else if (ContentView==watchPositionViewManager.getView()){
        	moveTaskToBack();
        }
        else {
        	removeTopContentView();
        }
        return true;
	}

	/**
	 * The offline main-view flag is cleared before cancelling, then the login view is shown with
	 * code -1.
	 */
	public void CancelLogin() {
		service.setNeedShowMainViewWhenOffline(false);
		service.CancelLogin();
		ConstructLoginView(-1);
	}

	public void OnLogin() {
		loginViewManager.OnLogin();	
	} 

	public void OnStartPtt() {
		service.OnStartPtt();
	}

	public void OnEndPtt() {
		// Does nothing while no service is bound.
		if (service!=null) service.OnEndPtt();
	}

	public void UpdateName(String name) {
		if (currentStatus == 2) {
			settingViewManager.setNameTextView(getString(R.string.name) + ":" + service.GetSelfName());
			zfyViewManager.UpdateName();
			UpdateGroup();
		}
	}

	public void UpdateGroup() {
		if (currentStatus == 2) {
			updateTitle();
			UpdateUserList();
			// hasTmpGroup holds the previous state, so dismissing the popup and changing the
			// screen-on flag happen only on a transition. A series of updates while in a temporary
			// group dismisses the popup once.
			if (service.HasTmpGroup()){
				if (hasTmpGroup==false){
					groupViewManager.dismissPopupWindow();
					if (Config.VersionType==80)//当有临时组呼时，屏幕常量。
						keepScreenOn(Constant.KeepScreenOnFlag_TmpGroup);
				}
				hasTmpGroup=true;
			}else{
				if (hasTmpGroup==true){
					if (Config.VersionType==80)
						cancelKeepScreenOn(Constant.KeepScreenOnFlag_TmpGroup);
				}
				hasTmpGroup=false;
			}
		}
	}
	private boolean hasTmpGroup=false;
	public void updateTitle(){
		simpleLoginViewManager.updateTitle();
		zfyViewManager.updateTitle();
		groupViewManager.updateTitle();
		simplePTTViewManager.updateTitle();
	}

	public void UpdateUserList() {
		Log.i("poc", "UpdateUserList");
		groupViewManager.notifyDataSetChanged();
		mapViewManager.updateSpinnerUser();
		updateSpecialViewContent(null);
		if (isShowingDetailMessageView())
			detailMessageViewManager.updateTitle();
		if (Config.IsSimplePTTViewVersion()) simplePTTViewManager.notifyDataSetChanged();
	}

	public void SetTalker(long from, String groupName, boolean talking) {
		if (currentStatus == 2) {
			showTalker(from, groupName);
		}
	}

	public void SetInfo(int errorCode) {
		if (currentStatus == 2) {
			// Only indices 1 to length-1 show a string. With 10 strings, 9 shows an entry, while 0
			// and 10 show null.
			if (errorCode > 0 && errorCode < service.getPocStrings().length) {
				showInfo(service.getPocStrings()[errorCode]);
			} else {
				showInfo(null);
			}
		}
	}

	/**
	 * The title is dropped on small screens, and the exit button is added only when the app may
	 * exit. Buttons and text are styled after show(), since an AlertDialog creates its buttons
	 * only then.
	 */
	public void OnLogout(View view) {
		buttonTone();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if (!isSmallScreen()) {
			dialog.setTitle(getString(R.string.logout));
		}
		dialog.setMessage(getString(R.string.sureOper));
		dialog.setIcon(R.drawable.alert);
		dialog.setNeutralButton(R.string.logout, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				logout(null);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		if (Config.canExitApp(this)) {
		    dialog.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					closeApplication(null);
				}
			});
		}
		AlertDialog alert = dialog.create();
		AndroidUtil.setAlertDialogWindow(alert);
		alert.show();
		AndroidUtil.setAlertDialogButton(alert);
		AndroidUtil.setAlertDialogTextSize(alert);
	}

	public void OnCheckIn(View v) {
		pushCard("", 1);
	}

	public void onServiceConnected(PocService service) {
		Log.i("MainView", "onServiceConnected");
		// This stops the retry loop, because the service arrived either through binding or through
		// PocService.Self. initData and initView run only once, but ConstructView runs on every
		// call. hasInit is set last, so key handling stays off until setup completes.
		handler.removeCallbacks(postConnectServiceCallBack);
		this.service = service;
		service.setMainView(this);
		Log.e("MainView", "onServiceConnected,hasInit:" + hasInit);
		if (!hasInit) {
			initData();
			initView();
		}
		int state = 0;
		try {
			state = service.GetCurrentState();
		} catch (UnsatisfiedLinkError e) {
			Log.e("GetCurrentState", e.getMessage());
		}
		Log.e("MainView", "onServiceConnected,state:" + state);
		ConstructView(state);
		initViewNeedService();
		HasWindowFocusAndService();
		InitDeviceHandler();
		hasInit = true;
	}

	public void initViewNeedService() {
		// The flag is set before the work starts, so a re-entrant call does not initialise twice.
		if (!hasInitViewNeedService) {
			hasInitViewNeedService = true;
			Log.e("MainView", "initViewNeedService");
			loginViewManager.initViewNeedService();
			logoLoginViewManager.initViewNeedService();
			settingViewManager.initViewNeedService();
			simpleSettingViewManager.initViewNeedService();
			updateSettingChecked();
			MyBluetoothSPPManager.getInstance(service).tryConnectDevice();
			updateSoundModeDisplay();
			service.getFloatWindowManager().showBlueCamView();
			myBluetoothEngine = service.getBluetoothEngine();
		}
	}

	public void onBlueToothStateChange() {
		blueToothSearchDialogManager.onBlueToothStateChange();
	}

	public void init() {
		startService(new Intent(this, PocService.class));
		doBindService();
	}

	void doBindService() {
		// No binding happens while the welcome view shows or a binding already exists. isBound is
		// set when the bind is requested, not when it connects. The retry covers the gap while
		// service is still null.
		if (!isBound && !welcomeViewManager.isShowing()) {
			Log.i("MainView", "bindService");
			bindService(new Intent(this, PocService.class), mConnection, Context.BIND_AUTO_CREATE);
			isBound = true;
			if (service == null) {
				postConnectServiceCallBack();
			}
		}
	}

	// Retries every second until the service is available; restarts the app after the fifth try.
	public void postConnectServiceCallBack() {
		Log.i("MainView", "postConnectServiceCallBack");
		// One HandlerPost is created and reused, so every call re-posts the same callback after
		// 1000 ms.
		if (postConnectServiceCallBack == null) {
			postConnectServiceCallBack = new HandlerPost(handler, 1000, 5, new HandlerPost.HandlerCallBack() {

				@Override
				public void run() {
					Log.i("MainView", "postConnectServiceCallBack:CurrentRunTime" + postConnectServiceCallBack.getCurrentRunTime());
					if (PocService.Self != null) {
						Log.i("MainView", "postConnectServiceCallBack:onServiceConnected");
						onServiceConnected(PocService.Self);
					} else if (postConnectServiceCallBack.getCurrentRunTime() == 5) {
						Log.i("MainView", "postConnectServiceCallBack:restartApp");
						AndroidUtil.restartApp(getApplicationContext());
					}
				}

				@Override
				public void onEnd() {

				}
			});
		}
		postConnectServiceCallBack.postDelayed(1000);
	}

	void doUnbindService() {
		// Unbinding happens only after a bind request, matching doBindService.
		if (isBound) {
			unbindService(mConnection);
			isBound = false;
		}
	}

	/**
	 * The UI_ methods log, then delegate to the method of the same purpose.
	 */
	public void UI_ShowUserListView() {
		Log.i("poc", "UI_ShowUserListView:");
		ConstructMainView();
	}

	public void UI_ShowLogoutView() {
		Log.i("poc", "UI_ShowLogoutView:");
		ConstructLogoutingView();
	}

	public void UI_ShowLoginView(int lastCode) {
		Log.i("poc", "UI_ShowLoginView:");
		ConstructLoginView(lastCode);
	}

	public void UI_ShowLoginingView() {
		Log.i("poc", "UI_ShowLoginingView:");
		ConstructLoginingView();
	}

	public void UI_UpdateUserList() {
		Log.i("poc", "UI_UpdateUserList:");
		UpdateUserList();
	}

	public void UI_SetTalker(long from, String groupName, boolean talking) {
		Log.i("poc", "UI_SetTalker:" + groupName);
		SetTalker(from, groupName, talking);
	}

	public void UI_SetInfo(int errorCode) {
		Log.i("poc", "UI_SetInfo:");
		SetInfo(errorCode);
	}

	public void UI_UpdateGroup() {
		Log.i("poc", "UI_UpdateGroup:");
		UpdateGroup();
	}

	public void UI_UpdateName(String name) {
		Log.i("poc", "UI_UpdateName:");
		UpdateName(name);
	}

	public void UI_UpdateMonitor(long monitorId) {
		Log.i("poc", "UI_UpdateMonitor:");
		UpdateMonitor((int) monitorId);
	}

	public void UI_NotifyMsg(MyMessage msg) {
		Log.i("poc", "UI_NotifyMsg:");
		NotifyMsg(msg);
	}
}
