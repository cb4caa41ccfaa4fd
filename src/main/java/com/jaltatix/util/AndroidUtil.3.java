package com.jaltatix.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.listener.MyAudioFocusChange;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AndroidUtil {	
    private static int Dpi;

    
    /**
     * The first non-zero density is cached for the whole process, whatever context later calls
     * pass. A failed or zero read is not cached, so the next call retries.
     */
    public static int getScreenDPI(Context context){
    	try {
    		if(Dpi==0) Dpi= context.getResources().getDisplayMetrics().densityDpi;
    		return Dpi;
		} catch (Exception e) {
			Log.e("getScreenWidthPixels", e.getMessage());
			return 0;
		}
	}  
    
	/**
	 * Returns true when dialogs are prohibited, below M, or when already exempt. Returns false
	 * when the system prompt is launched. The result reflects the state before the prompt, and the
	 * outcome comes back with request code 1013.
	 */
	public static boolean requestIgnoringBatteryOptimizations(Activity activity) {
		
		if(Config.isProhibitAlertDialog()) return  true;
		
		boolean isIgnoring=true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PowerManager pm = (PowerManager) activity.getSystemService(activity.POWER_SERVICE);
				isIgnoring = pm.isIgnoringBatteryOptimizations(activity.getPackageName());
				
				if(!isIgnoring){
					Intent intent=new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + activity.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivityForResult(intent,1013);
				}
			}
		} catch (Exception e) {
			Log.e("requestIgnoringBatteryOptimizations", e.getMessage());			
		}
		
		return isIgnoring;
	}
    
    public static void hideSoftInputFromWindow(Context context,IBinder windowToken){    	
    	InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null)  
		  imm.hideSoftInputFromWindow(windowToken, 0); 
	}
    
    
	public static void sendBroadcast(Context context,String action) {	
		try {
			context.sendBroadcast(new Intent(action));
			 Log.i("sendBroadcast",action);
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}	
	}
	
	
	public static void sendBroadcast(Context context,String action,String name,String value) {
		try {	
			Intent intent=new Intent(action);
			intent.putExtra(name, value);
			// An explicit component delivers the intent only to that receiver. It also reaches a
			// manifest-declared receiver where implicit broadcasts would not.
			if(action.equals("com.gdu.gimbal_control")){
				Log.i("sendBroadcast","setComponent:com.gdu.server");
				intent.setComponent(new ComponentName("com.gdu.server", "com.gdu.server.GimbalControlReceiver"));
			}	 
			context.sendBroadcast(intent);
			
			 Log.i("sendBroadcast",action+":name:"+name+":value:"+value);
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}	
	}
	
	public static void sendBroadcast(Context context,String action,String name,int value) {
		try {
			Intent intent=new Intent(action);
			intent.putExtra(name, value);
			context.sendBroadcast(intent);
			
			 Log.i("sendBroadcast",action+":name:"+name+":value:"+value);
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}
	}
	
	
	/**
	 * values must be at least as long as names. A shorter array throws inside the loop, which is
	 * caught and logged, so nothing is sent.
	 */
	public static void sendBroadcast(Context context,String action,String[] names,long[] values) {
		try {
			Intent intent=new Intent(action);
			for(int i=0;i<names.length;i++)
			{
				intent.putExtra(names[i], values[i]);
			}
			context.sendBroadcast(intent);
			
			Log.i("sendBroadcast",action);
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}	
	}
	
	/**
	 * Same length rule as the long[] overload. The log line lists each name/value pair.
	 */
	public static void sendBroadcast(Context context,String action,String[] names,String[] values) {
		try {
			Intent intent=new Intent(action);
			StringBuffer buffer=new StringBuffer();
			for(int i=0;i<names.length;i++)
			{
				intent.putExtra(names[i], values[i]);
				buffer.append(",name:"+names[i]+",value:"+values[i]);
			}
			context.sendBroadcast(intent);
			
			Log.i("sendBroadcast",action+buffer.toString());
		}
		catch (Exception ex) {
			Log.i("sendBroadcast","Exception:"+ex.getMessage());
		}	
	}

	
	
	/** 
     * get IMEI
     * return IMEI array
     */
	public static String[] getIMEI(Context context){
		
		// Slot 0 falls back from getImei(0) to getDeviceId and then to ANDROID_ID. Slot 1 has no
		// fallback and may stay null. Without phone permission both entries stay null.
		String[] IMEI=new String[2];

		boolean isAuthorized=AndroidUtil.checkPhonePermission(context);
		if (isAuthorized) {		
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			try {
				// Looked up by reflection. If the method is absent, the exception is logged and
				// slot 0 falls through to the fallbacks below.
				Method method =TelephonyManager.class.getDeclaredMethod("getImei",int.class);	
				IMEI[0] = (String)method.invoke(tm, 0);
				IMEI[1]= (String)method.invoke(tm, 1);
								
				Log.i("IMEI0",IMEI[0]);
				Log.i("IMEI1",IMEI[1]); 
			} catch (Exception e) {
				Log.e("getIMEI", e.getMessage());
			}
			
			try {
				if(TextUtils.isEmpty(IMEI[0])){
					IMEI[0] = tm.getDeviceId();
					Log.i("IMEI0:DeviceId:",IMEI[0]);
				}				
			} catch (Exception e) {
				Log.e("getIMEI", e.getMessage());
			}
			
			if(TextUtils.isEmpty(IMEI[0])){
				IMEI[0]=android.provider.Settings.System.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);  
				Log.i("IMEI0:ANDROID_ID:",IMEI[0]);
			}			
		}
		
		return IMEI;
	} 
	
    /**
     * share method for the reflect  
     */
	public static Method[] GetClassMethods(Class<?> clazs){  
	    //get method list (public and private)
		Method[] declaredMethods = clazs.getDeclaredMethods();  
	    
	    // Declared methods only, private ones included. Inherited methods are not listed.
	    for(Method method : declaredMethods){
	    	 Log.i("getClassMethods","方法名："+method.getName());
	         //get the parameters of this method
	        Class<?>[] parameterTypes = method.getParameterTypes();
	        if(parameterTypes.length == 0)
	           Log.i("getClassMethods","此方法无参数");
	        for (Class<?> classz: parameterTypes) {
	        	Log.i("getClassMethods","参数类型："+classz.getName());
	        }
	    }  
	    return declaredMethods;  
	}  
	
	
	/**
	 * get ICCID
	 * catch all exceptions
	 */
	public static String getICCID(Context context) {	
		
		// Never returns null: "" without phone permission, on any exception, or when no ICCID is
		// found.
		String iccid="";
		
		if (AndroidUtil.checkPhonePermission(context)) {	
			try {
				TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				iccid=   telephonyManager. getSimSerialNumber();  
				Log.i("iccid",iccid);	

				// Falls back to the subscription in SIM slot 0 only when the plain call gave
				// nothing and at least one SIM is present.
				if (TextUtils.isEmpty(iccid) && getAvailableSimCardCount(context)>0){
					SubscriptionManager Subscriptionmanager=SubscriptionManager.from(context);  					
					SubscriptionInfo subscribeInfo = Subscriptionmanager.getActiveSubscriptionInfoForSimSlotIndex(0);
					Log.i("iccid",iccid);
					if(subscribeInfo!=null)
						iccid=subscribeInfo.getIccId();
				} 
				
				if (iccid==null) iccid="";
			} catch (Exception e) {
				Log.e("getICCID",e.getMessage());
				return "";
			}
		}
		return iccid;
	}

	
    /**
     * request all permission
     * @param activity
     */
	public static void requestPermission(Activity activity) {
		try {			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {		
				List<String> AllowedMissPermissions=new ArrayList<String>();;								
				int targetSdkVersion = activity.getPackageManager().getPackageInfo(  
						activity.getPackageName(), 0).applicationInfo.targetSdkVersion;  
				
				boolean isAuthorized=false;
				
				if (targetSdkVersion >= Build.VERSION_CODES.M) { 
					for(String permission:PermissionsArray){
					  isAuthorized = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;  
					  
					  if(!isAuthorized){
						  // On large-screen release builds, missing location permissions are not
						  // requested at all.
						  if(AndroidUtil.isBigScreen(activity)&&!AndroidUtil.isApkInDebug(activity)){
							  if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
								  ||permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
							  {  
								  continue;
							  }
						  }
						  AllowedMissPermissions.add(permission);					 
					  }
					}
				} else {     
					for(String permission:PermissionsArray){
						// For apps targeting below M, Context.checkSelfPermission reports
						// install-time grants as granted. PermissionChecker also consults app-ops,
						// so it can see a permission the user turned off.
						isAuthorized =PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
					    if(!isAuthorized) AllowedMissPermissions.add(permission);
					}
				}  
					  
				// Only permissions still missing are requested, all in one call with request code
				// 0. The answer arrives in the activity's onRequestPermissionsResult.
				if(AllowedMissPermissions.size()>0){
					CanRequestPermission=false;
					String[] permissions=AllowedMissPermissions.toArray(new String[0]);
					Log.e("requestPermission",""+permissions.length);
					ActivityCompat.requestPermissions(activity, permissions, 0);		
				}
		    }
		} catch (Exception e) {
			Log.e("requestPermission", e.getMessage());
		}
	}
	

	public static void promptGPS(Activity activity) {
		
		if(Config.isProhibitAlertDialog()) return ;
		
		try {
			final Activity activityp=activity;
	        LocationManager locationManager=(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider is checked. Network location being on still shows the prompt.
			boolean isOpen=locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		
			if(!isOpen){ 
				AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				builder.setMessage(activityp.getString(R.string.opengps));  
				
				builder.setPositiveButton(activityp.getString(R.string.ok),  
						 new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {	
								 Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
								 // If no location settings screen exists, the same intent is
								 // retried with the general settings action and the same request
								 // code 1003.
								 try {
									 activityp.startActivityForResult(intent, 1003); 
								 } catch (ActivityNotFoundException e) {
									 Log.e("promptGPS", e.getMessage());
									 intent.setAction(Settings.ACTION_SETTINGS); 
									 try {
										 activityp.startActivityForResult(intent, 1003); 
									 } catch (Exception ex) {
										 Log.e("promptGPS", ex.getMessage()); 
									 }
								 }
							 }  
				 });
				builder.setNeutralButton(activityp.getString(R.string.cancel),  
						 new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {	
							 }   
				 });
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {				
					@Override
					public void onDismiss(DialogInterface dialog) {
					}  
				});	  
				AlertDialog alertDialog= builder.create(); 
				AndroidUtil.setAlertDialogWindow(alertDialog);
				// AlertDialog creates its buttons only when shown, so getButton returns null
				// before show(). The window is set up before show() and the buttons after it.
				alertDialog.show();	
				AndroidUtil.setAlertDialogButton(alertDialog);
				AndroidUtil.setAlertDialogTextSize(alertDialog);
			}
		} catch (Exception e) {
			Log.e("promptGPS",e.getMessage());
		}		
	}	
	
	
	public static void setAlertDialogWindow(AlertDialog alertDialog){
		setAlertDialogWindow(null,alertDialog,false);
	}
	
	/**
	 * customView's tag, when present, must be a String naming the alert type, or the cast throws.
	 * isBuilder is true only for dialogs with a custom view, which get zero padding and full
	 * width. They get full height too when the full-alert mode applies.
	 */
	public static void setAlertDialogWindow(View customView,AlertDialog alertDialog,boolean isBuilder){
		String alertDialogType=Constant.AlertDialogType_None;
		if(customView!=null&&customView.getTag()!=null)  	alertDialogType=(String)customView.getTag();		
	  	final Window win=  alertDialog.getWindow();		     
	  	if(isBuilder){
		  	win.getDecorView().setPadding(0, 0, 0, 0);
		  	if(!Config.enableFullAlert(alertDialog.getContext(), alertDialogType)){	 
		  		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.WRAP_CONTENT);
		  	}else{
		  		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.MATCH_PARENT);
		  	}
	  	}
	     
	     // Model FG800 always gets the dark background, whatever the alert type.
	     // setAlertDialogButton recolors its texts to match.
	     if(Build.MODEL.equals("FG800"))
		     win.setBackgroundDrawableResource(R.color.colorPrimaryDark);
	     else{
	    	 if(!Config.enableFullAlert(alertDialog.getContext(), alertDialogType))  
		    	 win.setBackgroundDrawableResource(android.R.color.white);
	    	 else 
	    		 win.setBackgroundDrawableResource(R.color.danger); 
	     }
		    	
	}
	
	public static void setAlertDialogButton(AlertDialog alertDialog){	  
		setAlertDialogButton(alertDialog,true);
	}
	
	/**
	 * Must run after show(). getButton and isShown() both need the dialog to be built and
	 * displayed, or no focus chain is set.
	 */
	public static void setAlertDialogButton(AlertDialog alertDialog,boolean hasRequestFocus){  
		Context context=alertDialog.getContext();
		Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);  
	    Button buttonNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL); 
	    Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);    
	    if (buttonYes != null) {
	    	buttonYes.setTextColor(context.getResources().getColor(R.color.info));
	    	setE320OnKeyListener(buttonYes);			    
		}
	    if (buttonNo != null) {
	    	buttonNo.setTextColor(context.getResources().getColor(R.color.info));
	    	setE320OnKeyListener(buttonNo);			    
		} 
	    if (buttonNeutral != null) {
	    	buttonNeutral.setTextColor(context.getResources().getColor(R.color.info));
	    	setE320OnKeyListener(buttonNeutral);			    
		} 
	    
	    if(hasRequestFocus){ 
		    // With all three buttons the up/down focus forms one cycle: down goes Yes, No,
		    // Neutral, Yes. With two buttons, up and down both move to the other button.
		    if (buttonYes != null && buttonNo != null && buttonNeutral != null 
		    		&&buttonYes.isShown()&&buttonNo.isShown()&&buttonNeutral.isShown()) {
		    	buttonNo.setNextFocusUpId(buttonYes.getId());
		    	buttonNo.setNextFocusDownId(buttonNeutral.getId());			    	
		    	
		    	buttonNeutral.setNextFocusUpId(buttonNo.getId());
		    	buttonNeutral.setNextFocusDownId(buttonYes.getId());	
		    	
		    	buttonYes.setNextFocusUpId(buttonNeutral.getId());
		    	buttonYes.setNextFocusDownId(buttonNo.getId());			    	 
		    	
			} else if (buttonYes != null && buttonNo != null
					&&buttonYes.isShown()&&buttonNo.isShown()){
				buttonNo.setNextFocusUpId(buttonYes.getId());
		    	buttonNo.setNextFocusDownId(buttonYes.getId());			    	
		    	
		    	buttonYes.setNextFocusUpId(buttonNo.getId());
		    	buttonYes.setNextFocusDownId(buttonNo.getId());				    
			} else if(buttonYes != null && buttonNeutral != null 
					&&buttonYes.isShown()&&buttonNeutral.isShown()){
				
				buttonNeutral.setNextFocusUpId(buttonYes.getId());
		    	buttonNeutral.setNextFocusDownId(buttonYes.getId());			    	
		    	
		    	buttonYes.setNextFocusUpId(buttonNeutral.getId());
		    	buttonYes.setNextFocusDownId(buttonNeutral.getId());	
			}else if(buttonNo != null && buttonNeutral != null 
					&&buttonNo.isShown()&&buttonNeutral.isShown()){  
				
				buttonNo.setNextFocusUpId(buttonNeutral.getId());
		    	buttonNo.setNextFocusDownId(buttonNeutral.getId());			    	
		    	
		    	buttonNeutral.setNextFocusUpId(buttonNo.getId());
		    	buttonNeutral.setNextFocusDownId(buttonNo.getId());	
			}
	    }
	    
	    // The first matching device rule wins: Ctyon 13, board DJ016 10, enlarged text 25. Zero
	    // leaves the theme size, and setTextSize(float) takes sp.
	    int fontSize=0;
	    if (Config.isCtyonDevice()) {
			 fontSize=13;
		}else if(Build.BOARD.equals("DJ016")){
			fontSize=10;
		}else if(Config.needEnlargeTextSize()){
			fontSize=25;
		} 
	    if (fontSize>0) {
	    	if (buttonYes != null) buttonYes.setTextSize( fontSize);	
		    if (buttonNo != null) buttonNo.setTextSize( fontSize);	
		    if (buttonNeutral != null) buttonNeutral.setTextSize( fontSize);
		}
		    
	    if(Build.MODEL.equals("FG800")){	    	
			ArrayList<TextView> allTextviews=findTextview((ViewGroup) alertDialog.getWindow().getDecorView());
			for(TextView textview:allTextviews){
				textview.setTextColor(alertDialog.getContext().getResources().getColor(R.color.info));
			}	         	
		}
	    

	}
	
	public static int requestAudioFocus(Context context){
		AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Transient focus on the configured stream. The caller compares the result with
        // AUDIOFOCUS_REQUEST_GRANTED.
        int result=audioManager.requestAudioFocus(MyAudioFocusChange.getInstance(), Config.getDefaultStreamType(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		return  result;
	}
	
	public static int abandonAudioFocus(Context context){
		int result=-1;
		AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Focus is released by matching the listener, so this must pass the same singleton that
		// requestAudioFocus registered.
		result=audioManager.abandonAudioFocus(MyAudioFocusChange.getInstance());
		
		return result;
	}


	
	/**
	 * check app type
	 */
	public static int getAppType(Context context) {
		
		try {
			ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
		    boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		    boolean isSystemUpdateApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;

		    if (isSystemApp || isSystemUpdateApp) {		        
			     return 6;
		    } else {
			     return 1;
		    }

		} catch (PackageManager.NameNotFoundException e ) {
			Log.e("getAppType", e.getMessage());
		    return 0;
		}
	}
	
	
	public static boolean isSystemApp(Context con){   
		Log.i("isSystemApp","uid:"+con.getApplicationInfo().uid);
		// 1000 is the Android system uid, shared by apps signed to run as the system user.
		boolean isSystem=con.getApplicationInfo().uid==1000;
		Log.i("isSystemApp",""+isSystem);
       return isSystem;   
	}  
	
	
	/**
	 * 判断Listview已经滑到了底部
	 */
	public static boolean isListViewReachBottomEdge(final ListView listView) {
	    boolean result = false;
	    
	    /**
	     * If the grid is empty(with no data), do nothing.
	     */
	    if (listView.getLastVisiblePosition() == (listView.getCount() - 2)) {
	        final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
	        if (null != bottomChildView) {
	            result = listView.getHeight() >= bottomChildView.getBottom() ? true : false;
	        } else {
	            result = true;
	        }
	    }
	    
	    return result;
	}
	
	public static boolean isServiceRunning(Context context,String className) {

	    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

	        // Matches on class name alone, not on package.
	        if (service.service.getClassName().equals(className)) {

	            return true;
	        }

	    }
	    return false;
	} 
	
	
	/**
	 * UNSPECIFIED lets the view report its natural size. Returns {0, 0} if measuring throws.
	 */
	public static  int[] getMeasuredSize(View view){
		int[] widthHeight={0,0};

		try {
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
			Log.e("getMeasuredSize",w+","+h);
			view.measure(w, h);   
			
			widthHeight[0]=view.getMeasuredWidth();
			widthHeight[1]=view.getMeasuredHeight();
			
			Log.e("getMeasuredSize",view.toString()+":"+widthHeight[0]+","+widthHeight[1]);
		} catch (Exception e) {
			Log.e("getMeasuredSize", e.getMessage());
		}

		return widthHeight;
	}
	
	public static  void showAtLocation(Activity activity,PopupWindow popupWindow, int gravity, int x, int y){
		// A popup needs a live window token. Showing one on a finishing activity's window fails,
		// so the call is dropped.
		if(activity.isFinishing()) return;
		
		if(gravity==Gravity.CENTER){
			// Centered popups are shifted down by half the status bar height.
			y=y+AndroidUtil.getStatusBarHeight(activity)/2; 
			if(Config.VersionType==146){
				gravity=Gravity.TOP;
				int windowHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
				// measure(0, 0) is an UNSPECIFIED measure, because that mode's bits are 0. For
				// example, a 1280 px window and a 400 px popup give y = 440 from the top.
				popupWindow.getContentView().measure(0, 0);
				int popupHeight=popupWindow.getContentView().getMeasuredHeight();
				y=(windowHeight-popupHeight)/2;
			}
		}
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), 
				gravity,  
				x, y);
	}
	
	public static void showAsDropDown(Activity activity,PopupWindow popupWindow,View anchor, int xOff, int yOff) {
		if(activity.isFinishing()) return;
		
		popupWindow.showAsDropDown(anchor, xOff, yOff);
	}
	
	public static String getCacheDir(Context context){
		String dir=null;
		try
		{
			// A missing external cache dir yields null, and the NPE from getPath sends it to
			// internal storage.
			java.io.File externalCacheDir = context.getExternalCacheDir();
			dir=  externalCacheDir.getPath();
		} catch (Exception ex) {
			Log.e("getCacheDir", ex.getMessage());
		}
		if(dir==null){
			java.io.File internalCacheDir = context.getCacheDir();
			dir=internalCacheDir.getPath();	
		}
		return dir;
	}
	
	public static String getFilesDir(Context context){
		File externalFilesDir = null;		
		
		try {
			externalFilesDir = context.getExternalFilesDir(null);
		} catch (Exception ex) {
			Log.e("getFilesDir", ex.getMessage());
		}
		
		File filesDir = null;
		try {
			filesDir = context.getFilesDir();
		} catch (Exception ex) {
			Log.e("getFilesDir", ex.getMessage());
		}
		String path=null;	
		if(externalFilesDir==null){
			path=filesDir.getPath();
		}else{

			long AvailableMemorySize_ExternalFilesDir=MemoryUtil.getAvailableMemorySize(externalFilesDir)/(1024*1024); 
			long AvailableMemorySize_FilesDir=MemoryUtil.getAvailableMemorySize(filesDir)/(1024*1024);
			Log.i("getFilesDir", "AvailableMemorySize_ExternalFilesDir:"+AvailableMemorySize_ExternalFilesDir);
			Log.i("getFilesDir", "AvailableMemorySize_FilesDir:"+AvailableMemorySize_FilesDir);
			
			// Compared in whole MB, so a gap under 1 MB counts as equal, and ties go to external
			// storage. For example, external 500 MB and internal 800 MB pick internal.
			if(AvailableMemorySize_ExternalFilesDir<AvailableMemorySize_FilesDir){
				path=filesDir.getPath();
			}else{
				path=externalFilesDir.getPath();
			}
		}
		Log.i("getFilesDir", "path:"+path);
		
		return path;
	}
	
	private static boolean CanRequestPermission=false;
	
	@SuppressWarnings("unused")
	public static String getSha1(String str){  
		if(TextUtils.isEmpty(str)) return null;
		
	    char hexDigits[]={'0','1','2','3','4','5','6','7','8','9',  
		'a','b','c','d','e','f'};   	            
	    try {
	    	MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
			messagedigest.update(str.getBytes("UTF-8"));
		    byte[] btInput = messagedigest.digest();
		    
		    int j = btInput.length;
		    char str1[] = new char[j*2];
		    int k = 0;  
		    for(byte byte0:btInput){
			    // The byte is sign-extended to int before the shift, so the mask keeps only the
			    // high nibble. For example, byte 0xAB (-85) becomes 0xFFFFFFAB, then 0x0FFFFFFA
			    // after >>> 4, then 0xA after & 0xf, giving "a" and then "b".
			    str1[k++] = hexDigits[byte0 >>> 4 & 0xf]; 
			    str1[k++] = hexDigits[byte0 & 0xf];
		    }
		    String str_sha1=new String(str1);
		    return str_sha1;
		} catch (NoSuchAlgorithmException e) {
			Log.e("getSha1", e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e("getSha1", e.getMessage());
		}  
	    
	    return null;
	} 
	
	/**
	 * Returns true below M and whenever the check throws. Only an explicit denial on M or later
	 * yields false.
	 */
	public static boolean checkPermission(Context context,String permission){
		boolean isAuthorized=true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
				
				int targetSdkVersion = context.getPackageManager().getPackageInfo(  
						context.getPackageName(), 0).applicationInfo.targetSdkVersion; 
				
				if (targetSdkVersion >= Build.VERSION_CODES.M) {     
					isAuthorized=context.checkSelfPermission(
							permission)== PackageManager.PERMISSION_GRANTED;
				} else { 
					isAuthorized =PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED; 
				
				}		        
		    } 
		} catch (Exception ex) {
			Log.e("checkPermission", ex.getMessage());
		}
		
		return isAuthorized;
	}
}
