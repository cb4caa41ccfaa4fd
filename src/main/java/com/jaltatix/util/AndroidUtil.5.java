package com.jaltatix.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.entity.MyAlertDialog;
import com.jaltatix.view.MarqueeTextViewInterface;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtil {
    private static ArrayList<MyAlertDialog> UndisplayAlertDialogList = new ArrayList<>();

    public static void alert(final Activity activity, String msg) {
        // When alerts are prohibited the message is dropped, not queued.
        if (Config.isProhibitAlertDialog()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view;
        if (Config.VersionType == 158) {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view_blackwhite, null);
            MarqueeTextViewInterface marqueeTextView_message = (MarqueeTextViewInterface) view.findViewById(R.id.TextView_message);
            marqueeTextView_message.setText(msg);
        } else if (isSmallScreen(activity)) {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view_scroll, null);
            MarqueeTextViewInterface marqueeTextView_message = (MarqueeTextViewInterface) view.findViewById(R.id.TextView_message);
            marqueeTextView_message.setText(msg);
            marqueeTextView_message.setIsFocused(true);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view, null);
            TextView textView_message = (TextView) view.findViewById(R.id.TextView_message);
            textView_message.setText(msg);
        }
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        setAlertDialogWindow(alertDialog);
        Button button_ok = (Button) view.findViewById(R.id.Button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(alertDialog);
            }
        });
        final MyAlertDialog myAlertDialog = new MyAlertDialog(activity, alertDialog, view);
        // A dialog is shown only when the activity has focus and is not finishing; otherwise it is
        // queued in UndisplayAlertDialogList and not shown here.
        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showAlertDialog(activity, alertDialog, view);
        } else {
            addUndisplayAlertDialogList(myAlertDialog);
        }
    }

    //创建通知通道
    public static void createNotificationChannel(Context context, String channelId, String channelName, boolean showLight, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(showLight);
            notificationChannel.setLightColor(color);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //设置锁屏可见 VISIBILITY_PUBLIC=可见
            notificationChannel.setBypassDnd(true);
            notificationChannel.setShowBadge(false);
            // A null sound makes notifications on this channel silent. Below Android O this method
            // does nothing.
            notificationChannel.setSound(null,null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Once a channel id exists, creating it again does not change its lights, sound or
            // visibility; only its name and description can change.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void setTextViewPadding(TextView textView, int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
        // Minimum sizes are cleared so that smaller padding actually shrinks the view.
        textView.setMinHeight(0);
        textView.setMinWidth(0);
    }

    public static void resizePikcer(Context context, FrameLayout tl, int topMargin) {
        ArrayList<View> list = findNumberPicker(tl);
        for (int i = 0; i < list.size(); i++) {
            View child = list.get(i);
            int width;
            if(i==0){
                width = context.getResources().getDimensionPixelOffset(R.dimen.dp40);
            }else{
                width = context.getResources().getDimensionPixelOffset(R.dimen.dp20);
            }

            // Each picker must have MarginLayoutParams, or this cast throws before setViewMargin's
            // own catch applies. The first picker gets dp40 width and the rest dp20. Top and
            // bottom margins are kept and the right margin is zeroed.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            setViewMargin(child, topMargin, params.topMargin, 0, params.bottomMargin);
            updateViewSize(child, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            child.setPadding(0, child.getPaddingTop(), 0, child.getPaddingBottom());
        }
    }

    public static ArrayList<View> findNumberPicker(ViewGroup viewGroup) {
        ArrayList<View> views = new ArrayList<>();
        if (viewGroup != null) {
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                View child = viewGroup.getChildAt(i);
                // NumberPicker is itself a ViewGroup, so it must be tested first; otherwise the
                // search would descend into its internals and never collect the picker.
                if (child instanceof NumberPicker) {
                    views.add((NumberPicker) child);
                } else if (child instanceof ViewGroup) {
                    ArrayList<View> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        views.addAll(result);
                    }
                }
            }
        }
        return views;
    }


    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        try {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(marginLayoutParams);
        } catch (Exception e) {
            Log.e("resizeViewMargins", e.getMessage());
        }
    }

    public static int getNavigationBarHeight(Context context) {
        try {
            // A nonzero identifier only means the framework defines this resource; its boolean
            // value is not read. The method returns 0 when the resource is absent or lookup fails.
            if(context.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0){
                int resourceId = context.getResources().getIdentifier("navigation_bar_height","dimen","android");
                Log.i("getNavigationBarHeight", "resourceId:" + resourceId);
                int height = context.getResources().getDimensionPixelSize(resourceId);
                Log.i("getNavigationBarHeight", "height:" + height);
                return height;
            }
        } catch (Exception e) {
            Log.i("getNavigationBarHeight", e.getMessage());
        }
        return 0;
    }

    public static void requestFocusAfterLayout(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout so focus is requested once. Posting defers the
                // request until the current layout pass has finished.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setFocusable(true);
                        view.requestFocus();
                        Log.i("requestFocusAfterLayout", view.toString());
                    }
                });
            }
        });

    }

    public static void setScaleTypeAfterLayout(final Activity activity, final String path, final ImageView imageView) {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = imageView.getWidth();
                int height = imageView.getHeight();
                Log.e("setScaleTypeAfterLayout", "width:" + width);
                Log.e("setScaleTypeAfterLayout", "height:" + height);
                // The listener stays registered until the view has a nonzero size. After that it
                // is removed even when the image bounds could not be read and no scale type was
                // set.
                if (width > 0 && height > 0) {
                    BitmapFactory.Options options = getBitmapOptions(path);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        Log.e("setScaleTypeAfterLayout", "options.outWidth:" + options.outWidth);
                        Log.e("setScaleTypeAfterLayout", "options.outHeight:" + options.outHeight);
                        // Screen height scaled by the image aspect ratio, with integer division. A
                        // 1080x1920 image on an 800 px high screen gives 800 * 1080 / 1920 = 450.
                        int new_width = AndroidUtil.getScreenHeightPixels(activity) * options.outWidth / options.outHeight;
                        Log.e("setScaleTypeAfterLayout", "new_width:" + new_width);
                        if (Config.needSetCenterCropScaleType(AndroidUtil.getScreenWidthPixels(activity), AndroidUtil.getScreenHeightPixels(activity), new_width)) {
                            Log.e("setScaleTypeAfterLayout", "ScaleType:" + ImageView.ScaleType.CENTER_CROP);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            Log.e("setScaleTypeAfterLayout", "ScaleType:" + ImageView.ScaleType.FIT_CENTER);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    public static void postAfterLayout(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: the runnable is posted after the first layout only.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view.post(runnable);
            }
        });
    }

    public static void setBackgroundResource(final View view, final int id, final boolean removeGlobalOnLayoutListener) {
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int right = 0;
                int width = 0;
                // For a TextView the width comes from the measured text, not the view, and dp20 is
                // added only to the layout width. If the text measures 100 px and dp20 resolves to
                // 40 px, the bitmap is 100 px wide and the view becomes 140 px.
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    TextPaint paint = textView.getPaint();
                    String str = textView.getText().toString();
                    width = (int) paint.measureText(str);
                    right = view.getResources().getDimensionPixelOffset(R.dimen.dp20);
                } else {
                    width = view.getWidth();
                }

                int height = view.getHeight();
                Log.i("setBackgroundResource", "width:" + width);
                Log.i("setBackgroundResource", "height:" + height);
                if (width > 0 && height > 0) {
                    view.setBackground(createBitmapDrawable(view.getContext(), id, width, height));
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // Without removal this listener stays registered and redoes the work on every
                    // layout pass, including the pass its own setLayoutParams call triggers.
                    layoutParams.width = width + right;
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                    if (removeGlobalOnLayoutListener) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Every caller shares this one private preferences file.
        return context.getSharedPreferences("PocSettingFile", context.MODE_PRIVATE);
    }

    /**
     * Returns the live queue itself, so callers that remove entries change what is still pending.
     */
    public static ArrayList<MyAlertDialog> getUndisplayAlertDialogList() {
        return UndisplayAlertDialogList;
    }

    public static void openUniproSetting(Context context) {
        // Opens settings only while the screen is on and unlocked, using the application context.
        if (isScreenOn(context) && !isScreenLocked(context)) {
            startMainActivity(context.getApplicationContext(), "cc.unipro.usettings");
        }
    }

    public static String getProperties(String key, String value) {
        try {
            // SystemProperties is a hidden platform class reached by reflection. On any failure
            // the caller's default is returned unchanged.
            Class<?> classSystemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = classSystemProperties.getMethod("get", String.class, String.class);
            value = (String) methodGet.invoke(classSystemProperties, key, value);
            Log.e("getProperties", key + ":" + value);
        } catch (Exception e) {
            Log.e("getProperties", e.getMessage());
        }
        return value;
    }

    public static String getProperties(String key) {
        try {
            Class<?> classSystemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = classSystemProperties.getMethod("get", String.class);
            String value = (String) methodGet.invoke(classSystemProperties, key);
            Log.e("getProperties", key + ":" + value);
            return value;
        } catch (Exception e) {
            // Unlike the two-argument form, this returns null on failure, so callers must handle
            // null.
            Log.e("getProperties", "Exception: " + e.getMessage());
            return null;
        }
    }

    public static String getProduct() {
        // Returns "" when the property cannot be read.
        return getProperties("ro.build.product", "");
    }

    public static void LogAvailableRAMSize(Context context){
        Log.e("LogAvailableRAMSize", "availableRAMSize:" + MemoryUtil.getAvailableRAMSize(context));
    }

    public static void refreshNextFocusUpDownId(ArrayList<View> focusableViewList) {
        Log.e("refreshNextFocusUpDownId", "focusableViewList:" + focusableViewList.size());
        for (View child : focusableViewList) {
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                Log.e("refreshNextFocusUpDownId", "child:" + child.getId() + textView.getText());
            } else {
                Log.e("refreshNextFocusUpDownId", "child:" + child.getId() + ",class:" + child.getClass().getSimpleName());
            }
        }
        for (int i = 0; i < focusableViewList.size(); i++) {
            View child = focusableViewList.get(i);
            // Links the views into a chain in list order. The first view gets no up target and the
            // last no down target. A view without an id passes View.NO_ID, which leaves default
            // focus search for that direction.
            if (i != 0) {
                View preChild = focusableViewList.get(i - 1);
                child.setNextFocusUpId(preChild.getId());
            }
            if (i < focusableViewList.size() - 1) {
                View nextChild = focusableViewList.get(i + 1);
                child.setNextFocusDownId(nextChild.getId());
            }
        }
    }

    public static void refreshNextFocusLeftRightId(ArrayList<View> focusableViewList) {
        Log.e("refreshNextFocusLeftRightId", "focusableViewList:" + focusableViewList.size());
        for (View child : focusableViewList) {
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                Log.e("refreshNextFocusLeftRightId", "child:" + child.getId() + textView.getText());
            } else {
                Log.e("refreshNextFocusLeftRightId", "child:" + child.getId() + ",class:" + child.getClass().getSimpleName());
            }
        }
        for (int i = 0; i < focusableViewList.size(); i++) {
            View child = focusableViewList.get(i);
            // Same chaining as the up/down version, applied to left and right.
            if (i != 0) {
                View preChild = focusableViewList.get(i - 1);
                child.setNextFocusLeftId(preChild.getId());
            }
            if (i < focusableViewList.size() - 1) {
                View nextChild = focusableViewList.get(i + 1);
                child.setNextFocusRightId(nextChild.getId());
            }
        }
    }

    public static ArrayList<View> findFocusableView(ViewGroup viewGroup) {
        ArrayList<View> focusableViewList = new ArrayList<>();
        if (viewGroup != null) {
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                View child = viewGroup.getChildAt(i);
                // Spinner is a ViewGroup too, so it is matched here before the ViewGroup branch
                // would recurse into it.
                if (child instanceof Spinner) {
                    Log.e("findFocusableView", "Spinner:" + child.toString());
                    Log.e("findFocusableView", "Spinner:" + child.isFocusable());
                    Log.e("findFocusableView", "Spinner:" + child.getVisibility());
                    // contains() skips views already collected, at linear cost per check.
                    if (child.isFocusable() && child.getVisibility() == View.VISIBLE && !focusableViewList.contains(child)) {
                        focusableViewList.add(child);
                    }
                } else if (child instanceof EditText) {
                    Log.e("findFocusableView", "EditText:" + child.toString());
                    Log.e("findFocusableView", "EditText:" + child.isFocusable());
                    Log.e("findFocusableView", "EditText:" + child.getVisibility());
                    if (child.isFocusable() && child.getVisibility() == View.VISIBLE && !focusableViewList.contains(child)) {
                        focusableViewList.add(child);
                    }
                } else if (child instanceof ViewGroup) {
                    ArrayList<View> result = findFocusableView((ViewGroup) child);
                    Log.e("findFocusableView", "childList:" + result.size());
                    for (int j = 0; j < result.size(); j++) {
                        if (!focusableViewList.contains(result.get(j))) {
                            focusableViewList.add(result.get(j));
                        }
                    }
                } else {
                    Log.e("findFocusableView", "child:" + child.toString());
                    Log.e("findFocusableView", "child:" + child.isFocusable());
                    Log.e("findFocusableView", "child:" + child.getVisibility());
                    if (child.isFocusable() && child.getVisibility() == View.VISIBLE) {
                        Log.e("findFocusableView", "child contains:" + focusableViewList.contains(child));
                        if (!focusableViewList.contains(child)) {
                            Log.e("findFocusableView", "child add");
                            focusableViewList.add(child);
                        }
                    }
                }
            }
        }
        return focusableViewList;
    }

    public static void submitTask(Runnable task) {
        ThreadPoolUtil.execute(task);
    }

    public static BitmapDrawable createBitmapDrawable(Context context, int id, int width, int height) {
        Log.d("createBitmapDrawable", "Begin");
        Bitmap bitmap = getBitmap(context.getResources(), id, width, height);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        Log.d("createBitmapDrawable", "finish，BitmapDrawable " + ((null == bitmapDrawable) ? "==null" : "!=null"));
        return bitmapDrawable;
    }

    public static boolean isSmallScreen(Context context) {
        int x = AndroidUtil.getScreenWidthPixels(context);
        int y = AndroidUtil.getScreenHeightPixels(context);
        Log.i("isSmallScreen", "x:" + x + ",y:" + y);
        int ori = AndroidUtil.getOrientation(context);
        Log.i("isSmallScreen", "ori:" + ori);
        // Thresholds are in pixels and swap with orientation. Undefined or square orientation
        // always yields false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (x < 280 || y < 240) {
                Log.i("isSmallScreen", "true");
                return true;
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (x < 240 || y < 280) {
                Log.i("isSmallScreen", "true");
                return true;
            }
        }
        Log.i("isSmallScreen", "false");
        return false;
    }

    public static boolean isBigScreen(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int ori = AndroidUtil.getOrientation(activity);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // Either dimension reaching its threshold is enough. The size comes from the default
            // display of the activity's window manager.
            if (point.x >= 480 || point.y >= 320) {
                return true;
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (point.x >= 320 || point.y >= 480) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLargeBigScreen(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int ori = AndroidUtil.getOrientation(activity);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (point.x >= 1280 || point.y >= 720) {
                return true;
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (point.x >= 720 || point.y >= 1280) {
                return true;
            }
        }
        return false;
    }

    public static int getOrientation(Context context) {
        // This version type always reports landscape, which also steers the screen size checks
        // that use this method.
        if (Config.VersionType == 146) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        int ori = context.getResources().getConfiguration().orientation;
        Log.e("getOrientation", "ori:" + ori);
        return ori;
    }

    public static void LogActivity(Context context, Intent intent) {
        // Failures are silently ignored, since this only logs.
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> result = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            for (ResolveInfo resolveInfo : result) {
                Log.i("LogActivity", resolveInfo.activityInfo.name);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Pre-order list that includes nested containers as well as leaves. A null group throws.
     */
    public static ArrayList<View> getAllChildViews(ViewGroup viewGroup) {
        ArrayList<View> allChildViews = new ArrayList<>();
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            View view = viewGroup.getChildAt(i);
            allChildViews.add(view);
            if (view instanceof ViewGroup) {
                allChildViews.addAll(getAllChildViews((ViewGroup) view));
            }
        }
        return allChildViews;
    }

    public static void startTextToSpeechSettingsActivity(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            // NEW_TASK is required when the context is not an Activity. A missing settings
            // activity is logged rather than thrown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("startTextToSpeechSettingsActivity", e.getMessage());
        }
    }

    public static boolean isPackageExist(Context context, String packageName) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            // Comparison ignores case. From Android 11 on, the list holds only packages visible to
            // this app.
            if (packageInfoList.get(i).packageName.equalsIgnoreCase(packageName)) {
                Log.e("isPackageExist", packageName + ":true");
                return true;
            }
        }
        Log.e("isPackageExist", packageName + ":false");
        return false;
    }

    public static String readFromDevice(String path) {
        File file = new File(path);
        if (!(file.exists() && !file.isDirectory())) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // Lines are joined with no separator, so a file holding "a\nb" reads as "ab". An empty
            // file gives "", while a missing path, a directory or a read error gives null.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String value = buffer.toString();
            Log.e("readFromDevice", path + ":" + value);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the underlying stream also releases the file held by the reader wrapped
            // around it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("readFromDevice", e.getMessage());
                }
            }
        }
        return null;
    }

}
