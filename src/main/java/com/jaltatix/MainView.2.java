package com.jaltatix;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.device.handler.AoYouM5;
import com.jaltatix.device.handler.B5;
import com.jaltatix.device.handler.BaoJie;
import com.jaltatix.device.handler.CtyonGT;
import com.jaltatix.device.handler.D03;
import com.jaltatix.device.handler.DJ010;
import com.jaltatix.device.handler.DJ015;
import com.jaltatix.device.handler.DJ035;
import com.jaltatix.device.handler.DJ083;
import com.jaltatix.device.handler.DeviceHandler;
import com.jaltatix.device.handler.E690;
import com.jaltatix.device.handler.FireControl;
import com.jaltatix.device.handler.Freeme3288T;
import com.jaltatix.device.handler.G715;
import com.jaltatix.device.handler.G720A;
import com.jaltatix.device.handler.G750;
import com.jaltatix.device.handler.GaoDaE320;
import com.jaltatix.device.handler.JJCCN96;
import com.jaltatix.device.handler.LB01;
import com.jaltatix.device.handler.MAX11;
import com.jaltatix.device.handler.MPT320;
import com.jaltatix.device.handler.NFT10;
import com.jaltatix.device.handler.OuBiao;
import com.jaltatix.device.handler.T3801;
import com.jaltatix.device.handler.T5;
import com.jaltatix.device.handler.T522A;
import com.jaltatix.device.handler.T60;
import com.jaltatix.device.handler.TalkpodNoScreenDevice;
import com.jaltatix.device.handler.TalkpodTouchScreenDevice;
import com.jaltatix.device.handler.Tid;
import com.jaltatix.device.handler.UnionHelmet;
import com.jaltatix.device.handler.WLTQ6000;
import com.jaltatix.device.handler.ZfyB350;
import com.jaltatix.device.handler.ZfyBitexing;
import com.jaltatix.device.handler.ZfyDsjP2;
import com.jaltatix.device.handler.ZfyHIKN1A1;
import com.jaltatix.device.handler.ZfyHuadean;
import com.jaltatix.device.handler.ZfyKLXM9;
import com.jaltatix.device.handler.ZfyT11;
import com.jaltatix.device.handler.ZfyTianlongshiji;
import com.jaltatix.device.handler.ZfyV5A1;
import com.jaltatix.device.handler.ZfyVT980;
import com.jaltatix.device.handler.ZfyX300;
import com.jaltatix.device.handler.Ziver;
import com.jaltatix.entity.MyAlertDialog;
import com.jaltatix.log.LogUtils;
import com.jaltatix.manager.DetailMessageViewManager;
import com.jaltatix.manager.GroupViewManager;
import com.jaltatix.manager.LoginViewManager;
import com.jaltatix.manager.MainViewManager;
import com.jaltatix.manager.MapViewManager;
import com.jaltatix.manager.Patrol2Manager;
import com.jaltatix.manager.SettingViewManager;
import com.jaltatix.manager.SimpleSettingViewManager;
import com.jaltatix.manager.VideoSessionManager;
import com.jaltatix.update.UpdateFileManager;
import com.jaltatix.update.UpdateManager;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.NetworkSpeedHandler;
import java.util.Iterator;
import java.util.List;

public class MainView extends FragmentActivity
{
	public static MainView Self;
	public PocService service;

	public View ContentView;
	
	/**
	 * Starts at -1, which matches no state handled by ConstructView. 2 is the state that builds
	 * the main view.
	 */
	private int currentStatus = -1;
	private Handler handler = new Handler();
	/**
	 * Passed to ConstructLoginView when the state is 0.
	 */
	private int lastCode = -1;

	private long lastPauseTime;
	private long lastResumeTime;
	private View lastFocusView;
	private long lastHasWindowFocusTime;
	private boolean isPause = false;
	private boolean isStart = false;
	private GroupViewManager groupViewManager;
	private LoginViewManager loginViewManager;
	private MainViewManager mainViewManager;
	private SettingViewManager settingViewManager;
	private SimpleSettingViewManager simpleSettingViewManager;
	private MapViewManager mapViewManager;
	private DetailMessageViewManager detailMessageViewManager;
	private UpdateManager updateManager;
	private UpdateFileManager updateFileManager;
	private Patrol2Manager patrol2Manager;
	private VideoSessionManager videoSessionManager;
	private NetworkSpeedHandler networkSpeedUtil;
	
	/**
	 * Created at most once by InitDeviceHandler and stays null when no branch matches, so every
	 * caller must allow for null.
	 */
	private DeviceHandler deviceHandler;
	
	/**
	 * Branches are tried top to bottom and the first match wins, so a device that fits several
	 * checks gets the earliest one. Moving a branch changes which handler such a device receives.
	 * Nothing happens once a handler exists. When nothing matches, the field stays null and the
	 * whole chain is evaluated again on the next call.
	 */
	public void InitDeviceHandler()
	{
		if (deviceHandler == null)
		{
			Log.e("MainView", "InitDeviceHandler");
			if (Build.BOARD.equals("DJ015"))
			{
				deviceHandler = new DJ015(service);
			}
			else if(Build.BOARD.equals("DJ035"))
			{
				deviceHandler = new DJ035(service);		
			}
			else if (Config.VersionType == 151 || Config.VersionType == 312)
			{
				deviceHandler = new Tid(service);
			}
			else if (Config.VersionType == 148)
			{
				deviceHandler = new BaoJie(service);
			}
			else if (Build.BOARD.equals("DJ010"))
			{
				deviceHandler = new DJ010(service);
			}
			else if (Build.MODEL.equals("D03"))
			{
				deviceHandler = new D03(service);
			}
			else if (Config.VersionType == 163)
			{
				deviceHandler = new T5(service);
			}
			else if (Config.VersionType == 170 || Config.VersionType == 183)
			{
				deviceHandler = new OuBiao(service);
			}
			else if (Build.MODEL.equals("N56A") || Build.MODEL.equals("N57A") || Build.MODEL.equals("N58A") || Build.MODEL.equals("N59A"))
			{
				deviceHandler = new TalkpodTouchScreenDevice(service);
			}
			else if (Build.MODEL.equals("N50A"))
			{
				deviceHandler =new TalkpodNoScreenDevice(service);
			}
			else if (Config.isUnionHelmetDevice())
			{
				deviceHandler =new UnionHelmet(service);
			}
			else if (Build.MODEL.equals("n96"))
			{
				deviceHandler =new JJCCN96(service);
			}
			else if (Build.MODEL.equals("e320"))
			{
				deviceHandler =new GaoDaE320(service);
			}
			else if (Build.MODEL.equals("X300"))
			{
				deviceHandler =new ZfyX300(service);
			}
			else if (Config.VersionType == 219)
			{
				deviceHandler =new ZfyBitexing(service);
			}
			else if (Config.VersionType == 374) //G715
			{
				deviceHandler =new G715(service);
			}
			else if (Config.VersionType == 436) //G720A
			{
				deviceHandler =new G720A(service);
			}
			else if (Build.MODEL.equals("B350")) 
			{
				deviceHandler =new ZfyB350(service);
			}
			else if (Build.MODEL.equals("tvz580"))
			{
				deviceHandler =new ZfyV5A1(service);
			}
			else if (Config.IsT522ADevice())
			{
				deviceHandler =new T522A(service);
			}
			else if (Config.VersionType == 237)
			{
				deviceHandler =new T60(service);
			}
			else if (Config.isTianlongDevice())
			{
				deviceHandler =new ZfyTianlongshiji(service);
			}
			else if (Build.MODEL.equals("MAX11"))
			{
				deviceHandler =new MAX11(service);
			}
			else if (Config.VersionType == 371)
			{
				deviceHandler =new ZfyVT980(service);
			}
			else if (Config.VersionType == 351) //G750
			{
				deviceHandler =new G750(service);
			}
			else if (Config.VersionType == 418) //CtyonGT
			{
				deviceHandler =new CtyonGT(service);
			}
			else if (Config.VersionType == 348) //Huadean
			{
				deviceHandler =new ZfyHuadean(service);
			}
			else if (Build.MODEL.equals("MPT320"))
			{
				deviceHandler =new MPT320(service);
			}
			else if (Build.MODEL.equals("T11"))
			{
				deviceHandler =new ZfyT11(service);
			}
			else if (Config.isKlxM9Device())
			{
				deviceHandler =new ZfyKLXM9(service);
			}
			else if (Config.VersionType == 420) //WLTQ6000
			{
				deviceHandler =new WLTQ6000(service);
			}
			else if (Build.MODEL.equals("T3801"))
			{
				deviceHandler =new T3801(service);
			}
			else if (Build.MODEL.equals("DSJ-HIKN1A1"))
			{
				deviceHandler =new ZfyHIKN1A1(service);
			}
			else if (Build.MODEL.equals("e690"))
			{
				deviceHandler =new E690(service);
			}
			else if (Config.VersionType == 342)
			{
				deviceHandler =new Ziver(service);
			}
			else if (Build.MODEL.equals("LB01"))
			{
				deviceHandler =new LB01(service);
			}
			else if (Build.MODEL.equals("M5"))
			{
				deviceHandler =new AoYouM5(service);
			}
			else if (Build.BOARD.equals("DJ083"))
			{
				deviceHandler =new DJ083(service);
			}
			else if (Build.MODEL.equals("dsj_p2"))
			{
				deviceHandler =new ZfyDsjP2(service);
			}
			else if (Build.MODEL.equals("3288T"))
			{
				deviceHandler =new Freeme3288T(service);
			}
			else if (Config.VersionType == 439)
			{
				deviceHandler =new FireControl(service);
			}
			else if (Build.MODEL.equals("NFT10"))
			{
				deviceHandler =new NFT10(service);
			}
			else if (Config.VersionType == 443)
			{
				deviceHandler =new B5(service);
			}
		}
	}
	
	/**
	 * May return null before InitDeviceHandler runs or when no branch matched.
	 */
	public DeviceHandler GetDeviceHandler()
	{
		return deviceHandler;
	}

	public void initView()
	{
		Log.t(this, "MainView", "initView");
		updateAccountPwdTextView();
		if (Config.needLockAccount())
		{
			lockAccount();
		}
		
		if (Build.BOARD.equals("DJ033")) //该设备需要屏幕常亮
			keepScreenOn(Constant.KeepScreenOnFlag_Force);
	}

	public boolean isSmallScreen() {
		return AndroidUtil.isSmallScreen(this);
	}
	
	public boolean isBigScreen() {
		return AndroidUtil.isBigScreen(this);
	}
	
	public void updateAccountPwdTextView() {
		loginViewManager.updateAccountPwdTextView();
		simpleSettingViewManager.setAccountTextView(AndroidUtil.loadSharedPreferences(this, "Account", getString(R.string.Empty)));
	}

	@Override
    public void onStart() {
		Log.i("MainView", "MainView.onStart():" + this);
		super.onStart();
		isStart = true;
		
		if (videoSessionManager != null)
			videoSessionManager.onStart();
		// doBindService is also called from onRestart and onResume, so it runs more than once on
		// each return to the foreground.
		doBindService();
		
		setVolumeControlStream(Config.getDefaultStreamType());
		
		if (Config.VersionType == 80) {
			if (groupViewManager != null) {
				groupViewManager.selectFirstItem();
			}
		}
		
		if (handler != null) {
			// Forces one redraw 300 ms after start.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ContentView != null) {
						ContentView.invalidate();//强制View重绘
					}
				}
			}, 300);
		}
		
		if (service != null) {
			service.getFloatWindowManager().showBlueCamView();
		}
		
		// Recording starts here for this version type and is stopped in onStop.
		if (Config.VersionType == 439) {
			if (videoSessionManager != null)
				videoSessionManager.recordVideo(false, false);
		}
	}
	
	@Override
	protected void onRestart() {
		Log.i("MainView", "MainView.onRestart():" + this);
		super.onRestart();
		
		doBindService();
		if (mainViewManager != null) {
			mainViewManager.notifyDataSetChanged();
		}
	}

	//程序已经在后台执行，再次点击app的图标，会导致执行此函数
	@Override
    protected void onResume()
	{
		super.onResume();
		Log.i("MainView", "MainView.onResume():" + this);
		
		// A resume that follows a pause by 100 ms or less keeps the previous lastResumeTime.
		// lastPauseTime starts at 0, so the first resume is always recorded.
		if (System.currentTimeMillis() - lastPauseTime > 100) {
			lastResumeTime = System.currentTimeMillis();
		}
		
		isPause = false;
		
		doBindService();
		showFloatView();
		if (isShowingMap()) {
			mapViewManager.resumeMap();
		}
		
		if (mainViewManager != null) {
			mainViewManager.adjustBottomBar();
		}

		if (patrol2Manager != null && isShowingPatrolView() && patrol2Manager.isShowingRequestView()) {
			patrol2Manager.notifyDataSetChangedPatrolUploadFileList();
		}
		
		// Pairs with onPause, which shows the microphone when the state is 2. Version type 104
		// keeps it visible after returning.
		if (service != null && Config.VersionType != 104){
			service.removeMicrophone();
		}
		
		Log.i("onResume", "lastFocusView:" + lastFocusView);
		if (lastFocusView != null) {
			// Restores the focus saved in onPause.
			AndroidUtil.requestFocusAfterLayout(lastFocusView);
		}
		
		View currentFocus = getCurrentFocus();
		Log.i("onResume", "currentFocus:" + currentFocus);
		// Falls back to the group list when nothing holds focus, for example when no focus was
		// saved.
		if (currentFocus == null) {
			if (groupViewManager != null) {
				groupViewManager.listViewRequestFocus();
			}
		}
	}
	
	//应用退出到后台，得执行此函数
	@Override
	protected void onPause()
	{
		Log.i("MainView", "MainView.onPause():" + this);
		isPause = true;
		
		lastPauseTime = System.currentTimeMillis();
		
		if (mapViewManager != null) {
			mapViewManager.pauseMap();
		}
		
		// The microphone is only shown when leaving while the state is 2.
		if (service != null && currentStatus == 2) {
			service.showMicrophone();
		}
		
		// Focus is captured before super.onPause so that onResume can restore it.
		lastFocusView = getCurrentFocus();
		Log.v("MainView", "lastFocusView:" + lastFocusView);
		
		super.onPause();
	}

	@Override
	protected void onStop () {
		Log.i("MainView", "MainView.onStop():" + this);
		isStart = false;
		
		if (videoSessionManager != null)
			videoSessionManager.onStop();
		
		// For this version type, leaving the foreground while a temporary group exists sends the
		// group invite.
		if (Config.VersionType == 80) {
			if (service != null && service.HasTmpGroup()) {
				service.inviteTmpGroup();
			}
		}
		
		if (deviceHandler != null)
		{
			deviceHandler.onStop();
		}
		
		if (Config.VersionType == 439) {
			if (videoSessionManager != null)
				videoSessionManager.stopRecordVideo();
		}
		
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Cleanup runs before super.onDestroy while the views and the service reference are still
		// set.
		destroy();
		
		super.onDestroy();
	}
	
	public void destroy() {
		// An exception at any step is only logged by its message, and every step after it is
		// skipped, including the unbind.
		try
		{
			Log.t(this, "MainView", "MainView.onDestroy:" + this);
			Log.t(this, "MainView", "MainView.onDestroy:Self:" + Self);
			// Only the instance currently held in Self closes the log and stops the infrared
			// timer. Destroying any other instance leaves them running.
			if(Self == this)
			{
				LogUtils.close();
				if (deviceHandler != null)
				{
					deviceHandler.stopInfraredLightTimer();
				}
			 }
	        
			if (videoSessionManager != null)
			{
				videoSessionManager.endAllVideoSession();
			}
			if (mapViewManager !=null) {
				mapViewManager.destroyMap();
			}
			
			if (networkSpeedUtil != null) {
				networkSpeedUtil.stopCalculateSpeed();
			}
			
			dismissPopupWindow();
	        
	        Log.i("MainView", "service：" + service);
	        if (service != null && service.getFloatWindowManager() != null) {
	        	service.getFloatWindowManager().removeAllView();
	        } 
	        
	        List<MyAlertDialog> list = AndroidUtil.getUndisplayAlertDialogList();
	        Iterator<MyAlertDialog> iterator = list.iterator();
	        if (iterator.hasNext()) {
	        	MyAlertDialog myAlertDialog = iterator.next();
	        	AndroidUtil.dismissMyAlertDialog(myAlertDialog);
	        	iterator.remove();
	        } 
	        
	        service.getSoundPlayManager().stopAllLoopPlay();
	        
	        service.getMessageManager().removeAllSOSAlertDialog();
	        service.getDataMessageManager().clearAlertDialog();
	        
	        doUnbindService();
	        
	        if (Config.isTianlongDevice()) {
	        	AndroidUtil.restartApp(getApplicationContext());
	        }
		}
		catch(Exception e)
		{
			Log.i("destroy", "Exception:" + e.getMessage());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Log.i("onWindowFocusChanged", "hasFocus:" + hasFocus);

		if (hasFocus) {

			HasWindowFocusAndService();
			
			// Each entry the loop passes is removed from the pending list. Entries that are
			// dismissed, or that belong to another activity, are dropped without being shown. Only
			// the first entry for this activity is shown, and any entries after it stay for the
			// next focus gain.
			List<MyAlertDialog> list = AndroidUtil.getUndisplayAlertDialogList();
			Iterator<MyAlertDialog> iterator = list.iterator();
			Log.i("onWindowFocusChanged", "this:" + this);
			while (iterator.hasNext()) {
				MyAlertDialog myAlertDialog = iterator.next();
				Log.i("onWindowFocusChanged", "getActivity:" + myAlertDialog.getActivity());
				if (!isFinishing() && !(myAlertDialog.isDismiss()) && myAlertDialog.getActivity() == this) {
					Log.e("MainView", "onWindowFocusChanged:showAlertDialog");
					AndroidUtil.showAlertDialog(this, myAlertDialog.getAlertDialog(), myAlertDialog.getView());
					iterator.remove();
					break;
				} else 
					iterator.remove();
			}
			
			lastHasWindowFocusTime = System.currentTimeMillis();
			
			// Gaining focus while a message view is visible counts as reading, so the unread count
			// is reset.
			if (isShowingSortMessageView()) {
				resetUnreadMessageCount();
			} else if (isShowingDetailMessageView()) {
				detailMessageViewManager.resetUnreadMessageCount();
			}
		}
	}

	/**
	 * Needs both window focus and a bound service. It is called on focus gain and may be called
	 * again once the service arrives, so whichever happens last triggers it.
	 */
	public void HasWindowFocusAndService() {
		
		if (hasWindowFocus()) {
			if (service != null) {
				if (service.isFirstHasWindowFocusAndService())
				{
					Log.e("MainView", "FirstHasWindowFocusAndService");
					// The flag is cleared before the checks run, so the update checks and
					// permission requests happen only once per service.
					service.setFirstHasWindowFocusAndService(false);
					checkUpdate(true);
					checkFileUpdate(true);
					requestPermissions();
				}

				mainViewManager.refreshMainNextFocusLeftRightId();
			}
		}
	}
	
	public void requestPermissions() {
		Log.d("MainView", "requestPermissions");
		
		//未获取到定位权限，请求权限
		if (!AndroidUtil.hasLocationPermission(this) && AndroidUtil.isBigScreen(this)) {
			if (!AndroidUtil.isApkInDebug(this))
				startActivityForResult(new Intent(this, RequestLocationPermissionActivity.class), 1017);
		}
		
		if (AndroidUtil.isMTKBgPowerSave(this))
			AndroidUtil.requestWriteSettings(this);
		
		AndroidUtil.checkFloatPermission(this);
		
		//允许后台运行
		AndroidUtil.requestPermission(this);
		AndroidUtil.requestIgnoringBatteryOptimizations(this);
	}
	
	/**
	 * Manual check from the view, so isAutoCheck is false. The startup check passes true.
	 */
	public void updateVersion(View v)
	{
		checkUpdate(false);
	}
	
	public void checkUpdate(boolean isAutoCheck) {
		// Without storage permission the check is skipped silently.
		if (AndroidUtil.checkStoragePermission(this)) {
			updateManager.checkUpdate(isAutoCheck);
		}
	}
	
	public void checkFileUpdate(boolean isAutoCheck) {
		if (AndroidUtil.checkStoragePermission(this)) {
			updateFileManager.checkUpdate(isAutoCheck);
		}
	}
	
	public void needUpdate(boolean bool, boolean update_flag) {
		settingViewManager.needUpdate(bool, update_flag);
	}
	
	public void updateMqttUrl(View v)
	{
		settingViewManager.setMqttUrl();
	}
	
	/**
	 * 0 builds the login view with lastCode, 1 logging in, 2 main, 3 logging out. Any other state,
	 * or a missing service, leaves the view unchanged.
	 */
	private void ConstructView(int state)
	{
		Log.d("poc", "ConstructView");
		if(service == null)
		{
			return;
		}
		switch (state)
		{
		case 1:
			ConstructLoginingView();
			break;
		case 2:
			ConstructMainView();
			break;
		case 3:
			ConstructLogoutingView();
			break;
		case 0:
			ConstructLoginView(lastCode);
			break;
		default:
			return;
		}
	}
}
