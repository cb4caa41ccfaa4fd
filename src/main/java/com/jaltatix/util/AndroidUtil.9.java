package com.jaltatix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.serenegiant.usb.Size;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for list sizing, visibility checks, launcher and package queries, resource lookup
 * by name, SIM counting and media picker intents. The only state is the cached CPU check and the
 * permission flag, both shared by the whole process.
 */
public class AndroidUtil {
	/**
	 * Null means not checked yet. The first call to isMSM8909Cpu sets it, and a read error leaves
	 * it false with no retry.
	 */
	private static Boolean IsMSM8909Cpu=null;

	/**
	 * Sizes the list to show every row, or only maxVisibleSize rows when there are more. With no
	 * adapter the list is left as is. The list must sit in a LinearLayout, because its layout
	 * params are cast to that type.
	 */
	public static void setListViewHeight(ListView listView,int totalSize,int maxVisibleSize,View itemView,int linearLayoutPadding) {
		ListAdapter adapter=listView.getAdapter();   
	    if (adapter == null) {   
	        return;   
	    }	   
	    Log.i("setListViewHeight", "totalCount:" + totalSize);    
	    Log.i("setListViewHeight", "maxCount:" + maxVisibleSize); 	 
	    
	    int itemViewHeight = 0;
	    if (totalSize > 0) {
	    	
    		if (itemView == null) {
    		    // Without a template view, the first adapter row is measured and taken as the
    		    // height of every row.
    		    itemViewHeight = AndroidUtil.getMeasuredSize(adapter.getView(0, null, listView))[1];
    		}else {
    		    itemViewHeight = AndroidUtil.getMeasuredSize(itemView)[1];
    		}
    		Log.i("setListViewHeight", "itemHeightOffSet:" + linearLayoutPadding); 	    		
    		Log.i("setListViewHeight", "itemHeight:" + itemViewHeight); 	

    		// The extra padding counts once per row, not once per list.
    		itemViewHeight = itemViewHeight + linearLayoutPadding;
    		int listViewHeight;
    		if (totalSize <= maxVisibleSize) {
    			listViewHeight = itemViewHeight * totalSize;
    		}else {
    		    if (totalSize > maxVisibleSize) {
    		    	listViewHeight = itemViewHeight * maxVisibleSize;
    		    }else {
    		    	listViewHeight = 0;
    		    }
    		}   
	    	// Example: row 40 + padding 4 = 44, with totalSize 5 and maxVisibleSize 3, gives 132,
	    	// plus 4 dividers, plus the list's top and bottom padding.
	    	int height = listViewHeight + listView.getDividerHeight() * (totalSize - 1 )+listView.getPaddingTop()+listView.getPaddingBottom();
	    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		    params.height = height;   
		    listView.setLayoutParams(params);
		    Log.i("setListViewHeight", "height:" + height);
	    }else {
	    	// Empty list: this replaces the params outright with full width and zero height.
	    	listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)); 
	    	Log.i("setListViewHeight", "height:" +0);
		}
	}
	
	/**
	 * True when the view has no visible part at all, or when its visible rect is narrower or
	 * shorter than its measured size, meaning it is clipped or covered.
	 */
	public static boolean isCover(View view) {
		Rect rect = new Rect();
        boolean isCover=!view.getGlobalVisibleRect(rect);
	    if (!isCover) {
	    	int[] measuredSize = AndroidUtil.getMeasuredSize(view);
	    	int MeasuredWidth = measuredSize[0];
	        int MeasuredHeight = measuredSize[1];
	        Log.i("isCover", view.toString());
	        Log.i("isCover", "MeasuredWidth:" + MeasuredWidth + ",MeasuredHeight:" + MeasuredHeight);
	        Log.i("isCover", "rect.width:" + rect.width() + ",rect.height:" + rect.height());
	        isCover=rect.width()<MeasuredWidth || rect.height()<MeasuredHeight;
	    }
	    Log.i("isCover", ""+isCover);
		return isCover;
	}
	
	public static boolean isVerticalCover(View view) {
		Rect rect = new Rect();
        boolean isCover = !view.getGlobalVisibleRect( rect);
	    if (!isCover) {
	    	int[] measuredSize = AndroidUtil.getMeasuredSize(view);
	    	int MeasuredWidth = measuredSize[0];
	        int MeasuredHeight = measuredSize[1];
	        Log.i("isCover", view.toString());
	        Log.i("isCover", "MeasuredWidth:" + MeasuredWidth + ",MeasuredHeight:" + MeasuredHeight);
	        Log.i("isCover", "rect.width:" + rect.width() + ",rect.height:" + rect.height());
	        // Only height counts, with 5px of slack. Measured 100 gives not covered at visible 95
	        // and covered at 94.
	        isCover=rect.height()<MeasuredHeight-5;
	    }
	    Log.i("isCover", ""+isCover);
		return isCover;
	}
	
	/**
	 * Lists home-screen apps once per package. The first resolve entry of each package is kept, in
	 * package manager order.
	 */
	public static ArrayList<ApplicationInfo> getAllHomeLauncherApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN,null);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(intent,0);
		ArrayList<String> pkList = new ArrayList<String>();
		ArrayList<ApplicationInfo> applicationInfoList = new ArrayList<>();
		//判断应用程序的包名是否相同，这里只显示包名不同的launcher应用程序
		for (ResolveInfo resolveInfo : resolveinfoList){
			Log.i("getAllHomeLauncherApp", "packageName:" + resolveInfo.activityInfo.applicationInfo.packageName);
			if (pkList.contains(resolveInfo.activityInfo.applicationInfo.packageName)) {
				continue;
			}else {
				pkList.add(resolveInfo.activityInfo.applicationInfo.packageName);
				applicationInfoList.add(resolveInfo.activityInfo.applicationInfo);
			}
   	    }
		return applicationInfoList;
	}
	
	/**
	 * Returns the first home activity whose package name contains "launcher" (case-sensitive), or
	 * null.
	 */
	public static ActivityInfo getDefaultHomeLauncherApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN,null);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(intent,0);
		for (ResolveInfo resolveInfo : resolveinfoList){
			if(resolveInfo.activityInfo.applicationInfo.packageName.contains("launcher")){
				Log.i("getDefaultHomeLauncherApp", "packageName:" + resolveInfo.activityInfo.applicationInfo.packageName);
				return resolveInfo.activityInfo;
			}
   	    }
		return null;
	}
	
	/**
	 * Below API 26 this returns true without checking. On 26 and up, when installs are not
	 * allowed, it opens the settings screen and returns false. The context must then be an
	 * Activity.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static boolean checkHasInstallPermissionWithO(Context context){
		boolean hasInstallPermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
			 if (!hasInstallPermission) {
				 Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
				 ((Activity)context).startActivity(intent);
			}
		}
		return hasInstallPermission;
	}

	/**
	 * Whole file, one newline per line. Returns empty when the file is absent, and only the lines
	 * read so far if reading fails partway.
	 */
	public static String getCpuInfo() {
		String str1 = "/proc/cpuinfo";
		String str2 = "";
		StringBuffer  sb=new StringBuffer();
		if (new File(str1).exists()) {
			try {
				FileReader fr = new FileReader(new File(str1));
				BufferedReader localBufferedReader = new BufferedReader(fr);
				while ((str2 = localBufferedReader.readLine()) != null) {
					sb.append(str2 + "\n");
				}
				localBufferedReader.close();
			} catch (IOException e) {
				Log.i("getCpuInfo", "Exception:" + e.getMessage());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Scans cpuinfo only once per process; later calls return the cached result.
	 */
	public static boolean isMSM8909Cpu() {
		if (IsMSM8909Cpu==null) {
			IsMSM8909Cpu=false;
			String str1 = "/proc/cpuinfo";
			String str2 = "";			
			if (new File(str1).exists()) {
				try {
					FileReader fr = new FileReader(new File(str1));
					BufferedReader localBufferedReader = new BufferedReader(fr);
					while ((str2 = localBufferedReader.readLine()) != null) {
						if (str2.contains("MSM8909")) {
							IsMSM8909Cpu=true;
							break;
						} 
					}
					localBufferedReader.close();
				} catch (Exception e) {
					Log.i("isMSM8909Cpu", "Exception:" + e.getMessage());
				}
			}
		}
		return IsMSM8909Cpu;
		
	}
	
	/**
	 * Looks up the drawable id by field name through reflection. An unknown name or a null view
	 * leaves the image unchanged.
	 */
	public static void setImageResource(ImageView imageView,String fieldName){
		if (imageView!=null) {
			try {
				boolean hasField=CommonUtil.hasField(R.drawable.class, fieldName);
				Log.i("setImageResource", "hasField:" + "fieldname:" + fieldName);
				if (hasField) {
					imageView.setImageResource(R.drawable.class.getField(fieldName).getInt(null));
				}
			} catch (Exception e) {
				Log.i("setImageResource", "Exception:" + e.getMessage());
			}		
		}
	}
	
	public static int getDrawableResourceId(String fieldName){
		try {
			boolean hasField=CommonUtil.hasField(R.drawable.class, fieldName);
			Log.i("getDrawableResourceId", "hasField:" + "fieldname:" + fieldName+","+hasField);
			if (hasField) {
				return R.drawable.class.getField(fieldName).getInt(null);
			}
		} catch (Exception e) {
			Log.i("getDrawableResourceId", "Exception:" + e.getMessage());
		}	
		// Fallback image for any name not found.
		return R.drawable.noimage;
	}
	
	public static int getRawResourceId(String fieldName){
		try {
			boolean hasField=CommonUtil.hasField(R.raw.class, fieldName);
			Log.i("getRawResourceId", "hasField:" + "fieldname:" + fieldName+","+hasField);
			if (hasField) {
				return R.raw.class.getField(fieldName).getInt(null);
			}
		} catch (Exception e) {
			Log.i("getRawResourceId", "Exception:" + e.getMessage());
		}	
		// Fallback sound for any name not found.
		return R.raw.error;
	}
	
	/**
	 * Error is caught as well because a missing native library throws UnsatisfiedLinkError, which
	 * is not an Exception.
	 */
	public static boolean loadLibrary(String libraryName){
		 boolean existed = true; 
		 try {  
			 System.loadLibrary(libraryName);
			 Log.i("loadLibrary", "libraryName:" + libraryName);
		 }catch (Exception e) {
			 Log.i("loadLibrary", "Exception:" + e.getMessage());
			 existed = false;          
	     }catch (Error e) {
	    	 Log.i("loadLibrary", "Error:" + e.getMessage());
			 existed = false;          
	     }
		return existed;
	}
	
    public static boolean isBaiduMapLibraryExist() {
        // The version is part of the library name, so a renamed library makes this return false.
        return loadLibrary("BaiduMapSDK_base_v7_1_0");        
    }
    
    /**
     * Depth-first, in child order. TextView subclasses count as TextViews and are not descended
     * into.
     */
    public static ArrayList<TextView> findTextview(ViewGroup layout){
    	ArrayList<TextView> viewList=new ArrayList<>();
    	if (layout!=null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof TextView) {
                	viewList.add((TextView)child); 
                } else if (child instanceof ViewGroup) {
                	ArrayList<TextView> viewList1=findTextview((ViewGroup)child);
                	if (viewList1.size()>0) {
                		viewList.addAll(viewList1);
					}
                }
            }
		}
		return viewList;
	}
    
    /**
     * Counts slots that hold an active subscription. If getSimCardCount fails, the loop never runs
     * and the result is 0. An exception partway returns the count reached so far.
     */
    public static int getAvailableSimCardCount(Context context) {
        int count = 0;
        try {
            SubscriptionManager localSubscriptionManager = SubscriptionManager.from(context);
            // getSimCardCount is called again on every pass of the loop.
            for (int i = 0; i < getSimCardCount(context); i++) {
                SubscriptionInfo  sir = localSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);
                Log.i("getAvailableSimCardCount", "sir:" + sir);
                if (sir!=null) {
					count++;
				}
            }
            
            Log.i("getAvailableSimCardCount", "count:" + count);
		} catch (Exception e) {
			 Log.i("getAvailableSimCardCount", "Exception:" + count);
			
		} catch (Error e) {
			 Log.i("getAvailableSimCardCount", "Exception:" + count);
		}
		return count;
    }
    
	/**
	 * getSimCount is reached through reflection. Any failure leaves the count at 0.
	 */
	public static int getSimCardCount(Context context) {
		int count = 0;
		try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	        
	        Class<?> telephonyManagerClazz = telephonyManager.getClass();	        
	        Method method_getSimCount = telephonyManagerClazz.getMethod("getSimCount");
	        method_getSimCount.setAccessible(true);
	        Object result_getSimCount = method_getSimCount.invoke(telephonyManager);
	        count = (Integer) result_getSimCount;                
	        Log.i("getSimCardCount", "count:" + count);
		} catch (Exception e) {
			Log.i("getSimCardCount", "Exception:" + e.getMessage());	
		} catch (Error e) {
			Log.i("getSimCardCount", "Exception:" + count);
		}	
		return count;
	}
	
    public static String getPhotoPath(Context context) {    	
    	  // The timestamp has one-second resolution, so two calls within the same second give the
    	  // same path.
    	  SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    	  Date date=new Date();
    	  String time= simpleDateFormat.format(date);        
          String path = Config.getPicturePath(context) + "/" + time + ".jpg";
          Log.i("getPhotoPath", "path:" + path);
        return path;
    }
    
    /**
     * The array needs at least three elements, since element 2 is logged before the command runs.
     * The process is not waited on.
     */
    public static void exec(final String[] strings) {    	
		try {	
			Log.i("exec", strings[2]);
			Runtime.getRuntime().exec(strings);
		} catch (IOException e) {
			 Log.i("exec", e.getMessage());
		}
	}  
    
    /**
     * Calls the hidden SystemProperties.set through reflection. Returns false on any failure,
     * including a call the platform refuses.
     */
    public static boolean setSystemProperty(String key,String value) {    	
    	boolean result=true;		
    	try {  
    		final String SYSTEM_PROPERTIES_CLASS="android.os.SystemProperties";	                    
            Class SystemProperties = Class.forName(SYSTEM_PROPERTIES_CLASS); 
            Method set = SystemProperties.getMethod("set", new Class[] { String.class,
                    String.class });
            set.invoke(SystemProperties, new Object[] { key, value });
            Log.e("setProperty", key+":"+value);    
	   } catch (  final Exception e) {	       
	       Log.e("setProperty", e.getMessage());
	       result=false;
	   }
		return result;
		
	}
    
    /**
     * Defaults to false and holds for the process lifetime.
     */
    private static boolean CanRequestPermission=false;
    public static boolean isCanRequestPermission() {
		return CanRequestPermission;
	}

	public static void setCanRequestPermission(boolean canRequestPermission) {
		CanRequestPermission = canRequestPermission;
	}
	
	public static String[] getPermissionsarray() {
		return PermissionsArray;
	}
    
    /**
     * Tried in order: the named file manager whenever its package is installed, returned even when
     * no activity matches; then ACTION_PICK, only when there is no removable SD card and a handler
     * exists; then ACTION_GET_CONTENT. Null when nothing can handle the request.
     */
    public static Intent getPickPictureIntent(Context context) {	
		if (isPackageExist(context, "com.dahuatech.filemanager")) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intent.setComponent(new ComponentName("com.dahuatech.filemanager", "com.dahuatech.filemanager.ui.OtherMediaFilesActivity"));
			Log.i("getPickPictureIntent", "OtherMediaFilesActivity:" + AndroidUtil.hasActivity(context, intent));
			return intent;
		}else if (AndroidUtil.getRemovableSdCardPath(context) == null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			boolean result= AndroidUtil.hasActivity(context, intent);
			Log.i("getPickPictureIntent", "ACTION_PICK:" + result);
			if (result) {
				return intent;
			}
		}  
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			boolean result= AndroidUtil.hasActivity(context, intent);
			Log.i("getPickPictureIntent", "ACTION_GET_CONTENT:" + result);
			if (result) {
				return intent;
			}					
		}	
        return null;
    }    
    
    /**
     * Same order of fallbacks as getPickPictureIntent.
     */
    public static Intent getPickVideoIntent(Context context) {	
		if (isPackageExist(context, "com.dahuatech.filemanager")) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
			intent.setComponent(new ComponentName("com.dahuatech.filemanager", "com.dahuatech.filemanager.ui.OtherMediaFilesActivity"));
			Log.i("getPickVideoIntent", "OtherMediaFilesActivity:" + AndroidUtil.hasActivity(context, intent));
			return intent;
		}else if (AndroidUtil.getRemovableSdCardPath(context) == null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
			boolean result= AndroidUtil.hasActivity(context, intent);
			Log.i("getPickVideoIntent", "ACTION_PICK:" + result);
			if (result) {
				return intent;
			}
		}
		{			
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			boolean result= AndroidUtil.hasActivity(context, intent);
			Log.i("getPickVideoIntent", "ACTION_GET_CONTENT:" + result);
			if (result) {
				return intent;
			}				
		} 
        return null;
    }
    
    public static Intent getPickAudioIntent(Context context) {
    	// No audio picker is offered on this model.
    	if (Build.MODEL.equals("MPT320")) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		if (AndroidUtil.hasActivity(context, intent)) {
			return intent;
		}
        return null;
    }
    
    public static void showAlertDialog(final Activity activity, AlertDialog alertDialog,
    		final View t1InfoMessageView){
        try {
			// The dialog must be shown first, because its buttons and text views do not exist
			// until then.
			alertDialog.show();
			AndroidUtil.setAlertDialogButton(alertDialog);
			AndroidUtil.setAlertDialogTextSize(alertDialog);
			if (t1InfoMessageView != null) {
				// The view's tag must be a String, since it is cast before being passed to the
				// config check.
				if (t1InfoMessageView.getTag()!=null && Config.enableFullAlert(activity, (String)	t1InfoMessageView.getTag())) {
		           	t1InfoMessageView.setBackgroundResource(R.color.danger);
		           	t1InfoMessageView.setBackgroundResource(R.color.danger);
		           	((TextView) t1InfoMessageView.findViewById(R.id.TextView_message)).setTextColor(activity.getResources().getColor(R.color.white));
		           		           	
		           	final View rootView=AndroidUtil.getAlertDialogRootView(alertDialog); 
		           	rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {				
					@Override
					public void onGlobalLayout() {
						int Width=rootView.getWidth();
						int Height=rootView.getHeight();
						if (Width>0&&Height>0) {
							// The listener is removed after the first layout with a real size, so
							// the padding below is applied only once even though it triggers
							// another layout.
							rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							  // center the dialog content vertically within its parent
							  int top=(((View)rootView.getParent()).getHeight()-rootView.getHeight())/2;
							  // Example: parent 800, dialog 300, gives top padding 250.
							  rootView.setPadding(0, top, 0, 0);
						}
					}
		           });	           	
	           }
	        }
		} catch (Exception e) {
			Log.e("showAlertDialog", "Exception\uff1a" + e.getMessage());
		}

    }
    
    public static void chmodPath(final String path) {    	
		try {
			// The process is not waited on, so the outcome of chmod is never known here.
			String[] command  =new String[]{"chmod", "777", path};
			Runtime.getRuntime().exec(command);
			
		} catch (IOException e) {
			Log.e("chmodPath", "Exception\uff1a" + e.getMessage());
		}catch (Error e) {
			Log.e("chmodPath", "Exception\uff1a" + e.getMessage());
		}
		
	}
    
    /**
     * Reads the system font scale through a hidden API. Returns 0 on failure, so callers must not
     * use the result as a divisor unchecked.
     */
    public static float getFontSize(){
    	float fontSize = 0f;
    	try {    		
    		Configuration localConfiguration = new Configuration();
    		localConfiguration.updateFrom(ActivityManagerNative.getDefault().getConfiguration());
    		fontSize = localConfiguration.fontScale;
    	} catch (Exception e) {
    		Log.e("getFontSize", "Exception:" + e.getMessage());			
    	}
    	Log.i("getFontSize", "fontSize:" + fontSize);	
    	return fontSize;
    }
    
    public static void setTextSize(final TextView textView,int textSize) {
		if (textView!=null) {
			// The size is taken in sp, the default unit of setTextSize.
			textView.setTextSize(textSize);
		}
	}
    
    public static boolean isRunningForeground(Context context,String packageName) {    	
    	Log.e("isRunningForeground", "packageName:"+packageName);
        ActivityManager localActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and compares its top activity's package.
        List<ActivityManager.RunningTaskInfo> localList = localActivityManager.getRunningTasks(1);
        Log.e("isRunningForeground", "runningTaskInfos:" + localList);
        if(localList != null && localList.isEmpty() == false) {
            ActivityManager.RunningTaskInfo localRunningTaskInfo = localList.get(0);
            ComponentName localComponentName = localRunningTaskInfo.topActivity;
            String str = localComponentName.getPackageName();	        
	        Log.e("isRunningForeground", "runningTaskInfos:PackageName:" + str);
	        if(packageName.equals(str)) {	        	
				return true;				
			}
		}    	
		return false;
	}
    
    public static boolean isMediaCodecSizeSupported(int width,int height) {		
    	Log.e("isMediaCodecSizeSupported", width+","+height+":"+true);
		return true;
	}
    
    public static List<Camera.Size> getMediacodecSupportedPreviewSizes(List<Camera.Size> sizeList,int rotateDegree) {
    	List<Camera.Size> listSize=new ArrayList<>();
		for (Camera.Size size : sizeList) {
			int width=size.width,height=size.height;
			// At 90 or 270 degrees the frame reaches the encoder with its sides swapped, so it is
			// checked that way. The returned entries keep their original width and height.
			if (rotateDegree ==90 || rotateDegree ==270) {
				width=size.height;
			    height=size.width;
			}
			if (isMediaCodecSizeSupported(width,height)) {
				listSize.add(size);	
				}
		}
		for (Camera.Size size : listSize) {
			Log.e("getMediacodecSupportedPreviewSizes", size.width+","+size.height);
		}
		return listSize;
	}
    
    public static List<Size> getMediacodecSupportedUVCPreviewSizes(List<Size> sizeList,int rotateDegree) {
    	List<Size> listSize=new ArrayList<>();
		for (Size size : sizeList) {
			int width=size.width,height=size.height;
			// Same rotation swap as for camera sizes.
			if (rotateDegree ==90 || rotateDegree ==270) {
				width=size.height;
			    height=size.width;
			}
			if (isMediaCodecSizeSupported(width,height)) {
				listSize.add(size);	
				}
		}
		for (Size size : listSize) {
			Log.e("getMediacodecSupportedUVCPreviewSizes", size.width+","+size.height);
		}
		return listSize;
	}
    
    public static List<com.selvovel.glass3.library.camera.entity.Size> getMediacodecSupportedSelvoVelPreviewSizes(List<com.selvovel.glass3.library.camera.entity.Size> sizeList,int rotateDegree) {
    	List<com.selvovel.glass3.library.camera.entity.Size> listSize=new ArrayList<>();
		for (com.selvovel.glass3.library.camera.entity.Size size : sizeList) {
			int width=size.width,height=size.height;
			// Same rotation swap as for camera sizes.
			if (rotateDegree ==90 || rotateDegree ==270) {
				width=size.height;
			    height=size.width;
			}
			if (isMediaCodecSizeSupported(width,height)) {
				listSize.add(size);	
				}
		}
		for (com.selvovel.glass3.library.camera.entity.Size size : listSize) {
			Log.e("getMediacodecSupportedSelvoVelPreviewSizes", size.width+","+size.height);
		}
		return listSize;
	}
 }
