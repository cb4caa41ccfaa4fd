package com.jaltatix.util;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bozhou.mode.ModeManager;
import com.jaltatix.MainView;
import com.jaltatix.MyApplication;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.device.handler.MAX11;
import com.jaltatix.entity.MyAlertDialog;
import com.jaltatix.view.MarqueeTextViewInterface;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for launching the app, toasts, notifications, alert dialogs and runtime
 * permissions. All state here is static, so it is shared across the whole process. Permission
 * request codes in use are 0 location, 1 record audio, 3 storage, 4 phone state, 5 camera and 6
 * call phone; a result handler has to tell them apart by these values.
 */
public class AndroidUtil {
    private static String deviceInfo;
    /**
     * Holds the last Notification posted for each id. Cancelling keeps the id as a key mapped to
     * null instead of removing it, so containsKey stays true after a cancel.
     */
    private static HashMap<Integer, Notification> notificationMap = new HashMap<Integer, Notification>();
    /**
     * The last LED colour and timings given with changeLight set. Later calls without changeLight
     * reuse them, but only while lastLedOnMS is above 0.
     */
    private static int lastLedARGB;
    private static int lastLedOnMS;
    private static int lastLedOffMS;
    /**
     * A permission dialog is requested only when this is true and the platform says a rationale
     * should be shown; in every other case a toast is shown.
     */
    private static boolean CanRequestPermission = false;
    /**
     * Dialogs created while their activity had no window focus or was finishing wait here instead
     * of being shown.
     */
    private static ArrayList<MyAlertDialog> UndisplayAlertDialogList = new ArrayList<MyAlertDialog>();

    /**
     * Cached in pixels. 0 means not looked up yet or not found, so the lookup runs again on the
     * next call.
     */
    private static int statusBarHeight;
    /**
     * With neglectType false, version types 139, 168, 80 and 439 never launch. On a MAX11 in
     * either private mode, nothing launches even with neglectType true. After a launch attempt,
     * moveToFront and ScreenOn run whether or not the launch succeeded.
     */
    public static void startMainActivity(Context context, String packageName,
                                         boolean neglectType) {

        // Some version types only start the activity when explicitly requested
        boolean needStartActivity = neglectType || Config.VersionType != 139
                && Config.VersionType != 168
                && Config.VersionType != 80
                && Config.VersionType != 439;
        // This check runs after the neglectType check, so these modes override it.
        if (Build.MODEL.equals("MAX11")) {
            if (MAX11.getCurrentMode() == ModeManager.Mode.SINGLE_PRIVATE
                    || MAX11.getCurrentMode() == ModeManager.Mode.MULTI_PRIVATE) {
                needStartActivity = false;
            }
        }
        Log.e("startActivity", "needStartActivity:" + needStartActivity);
        if (!needStartActivity)
            return;
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher activity.
            // addFlags then throws, the exception is caught and logged, and the method still goes
            // on to moveToFront.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // Needed because context may be a service or application context, and starting an
            // activity outside an activity task requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            Log.e("startMainActivity", e.getMessage());
        }
        moveToFront(context, packageName);
        ScreenOn(context);
        Log.i("startMainActivity", "finish");

    }

    /**
     * One Toast is shared by every call. A new message replaces the text of the current toast
     * rather than queuing a second one.
     */
    private static Toast toast;

    /**
     * A null context is ignored. On a locked screen the message goes to MainView.showInfo instead
     * of a toast. If the matching Self instance is null, the message is dropped. Both paths post
     * to a handler, so callers on any thread are accepted.
     */
    public static void showToast(final Context context, final String message) {
        if (context == null) {
            return;
        }

        if (isScreenLocked(context)) {
            if (MainView.Self != null) {
                MainView.Self.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        MainView.Self.showInfo(message);
                    }
                });
            }
        } else {
            if (PocService.Self != null) {
                PocService.Self.getHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        if (toast == null) {
                            // Built on the application context, so the shared toast does not keep
                            // the caller's context alive.
                            toast = Toast.makeText(MyApplication.getContext(),
                                    message, Toast.LENGTH_LONG);
                        } else {
                            toast.setText(message);
                        }
                        // 0 means keep the toast's default text size.
                        int textSize = 0;
                        if (Config.needEnlargeTextSize()) {
                            textSize = 25;
                        } else if (Build.BOARD.equals("DJ016")
                                || Config.VersionType == 391) {
                            textSize = 13;
                        }
                        if (textSize > 0) {
                            try {
                                // This relies on the toast's view being a LinearLayout whose first
                                // child is the TextView. On any other layout, or a null view, the
                                // exception is logged and the default size stays.
                                LinearLayout linearLayout = (LinearLayout) toast
                                        .getView();

                                TextView messageTextView = (TextView) linearLayout
                                        .getChildAt(0);
                                messageTextView.setTextSize(25);
                            } catch (Exception e) {
                                Log.e("showToast setTextSize", e.getMessage());
                            }
                        }

                        Log.i("showToast", message);
                        toast.show();
                    }
                });
            }
        }
    }

    /**
     * Posts an ongoing notification that the user cannot swipe away. Nothing is posted below API
     * 16 or when Config says notifications are not needed. With changeLight set, the given LED
     * values are stored for later calls. Without it, the stored values are applied again.
     */
    public static void NotifyNotification(Context context, int index,
                                          int notificationId, String contentTitle, String contentText,
                                          String tickerText, Bitmap largeIcon, int iconId,
                                          String channelId, int ledARGB, int ledOnMS, int ledOffMS,
                                          boolean changeLight) {

        boolean result = Config.noNeedNotifyNotification();
        Log.i("NotifyNotification", "noNeedNotifyNotification:" + result);
        if (result)
            return;
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                Notification.Builder builder = new Notification.Builder(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    // From API 26 a notification needs a channel, so the channel-less builder is
                    // replaced before anything is set on it.
                    builder = new Notification.Builder(context, channelId);
                }
                builder.setContentTitle(contentTitle).setContentText(contentText)
                        .setTicker(tickerText).setWhen(System.currentTimeMillis())
                        .setSmallIcon(iconId).setOngoing(true).setLargeIcon(largeIcon)
                        .setAutoCancel(false).setPriority(Notification.PRIORITY_HIGH);

                Notification prot = builder.build();
                // Set on the built object because the LED fields below are also written directly
                // onto it.
                prot.flags |= Notification.FLAG_SHOW_LIGHTS;
                Log.i("NotifyNotification", "updateLed:" + changeLight + ",ledARGB:"
                        + ledARGB + ",ledOnMS:" + ledOnMS + ",ledOffMS:" + ledOffMS);
                if (changeLight) {
                    // An ledOnMS of 0 or less leaves the light fields unset on this notification.
                    if (ledOnMS > 0) {
                        prot.ledARGB = ledARGB;
                        prot.ledOnMS = ledOnMS;
                        prot.ledOffMS = ledOffMS;
                        builder.setLights(ledARGB, ledOnMS, ledOffMS);
                    }
                    // Stored even when ledOnMS is 0 or less. That value makes later calls without
                    // changeLight skip the light.
                    lastLedARGB = ledARGB;
                    lastLedOnMS = ledOnMS;
                    lastLedOffMS = ledOffMS;
                } else {
                    if (lastLedOnMS > 0) {
                        prot.ledARGB = lastLedARGB;
                        prot.ledOnMS = lastLedOnMS;
                        prot.ledOffMS = lastLedOffMS;
                        builder.setLights(lastLedARGB, lastLedOnMS, lastLedOffMS);
                    }
                }

                Intent notificationIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // Request code 0 with the launcher intent, so a tap brings up the app's launch
                // activity.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, 0);

                prot.contentIntent = contentIntent;
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(notificationId, prot);
                // Recorded only after notify returns. A failure above leaves the map unchanged.
                notificationMap.put(notificationId, prot);
                Log.i("NotifyNotification", "ledARGB:" + ledARGB + ",ledOnMS:" + ledOnMS
                        + ",ledOffMS:" + ledOffMS);
            }
        } catch (Exception e) {
            Log.e("NotifyNotification", e.getMessage());
        }
    }

    /**
     * Cancels by id. The id stays in notificationMap, mapped to null.
     */
    public static void CancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationId);
        notificationMap.put(notificationId, null);
    }


    /**
     * Stops Bluetooth SCO first because nothing runs after killProcess. str is only logged.
     */
    public static void exit(String str, Context context) {
        BluetoothUtil.stopBluetoothSco(context);
        Log.i("exit", "killProcess:" + str);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public static int getStatusBarHeight(Context context) {
        try {
            // Looked up once through the platform "status_bar_height" dimen. If that resource does
            // not exist, 0 is returned.
            if (statusBarHeight == 0) {
                int resourceId = context.getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources()
                            .getDimensionPixelSize(resourceId);
                    Log.e("getStatusBarHeight", "statusBarHeight:" + statusBarHeight);
                }
            }
            return statusBarHeight;
        } catch (Exception e) {
            Log.e("getStatusBarHeight", e.getMessage());
        }
        return 0;
    }

    /**
     * Adds every static field of Build through reflection, keyed by field name, next to
     * versionName and versionCode. A field whose value is null or cannot be read is skipped
     * silently.
     */
    public static HashMap<String, String> getDeviceInfoMap(Context context) {

        HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("versionName", getVersionName(context));

        infos.put("versionCode", "" + getVersionCode(context));

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
            }
        }
        return infos;
    }

    public static String getDeviceInfo(Context context) {
        // Built on the first call and kept for the life of the process, so context is used only
        // then. Line order follows HashMap iteration and is not fixed.
        if (deviceInfo == null) {
            StringBuffer sb = new StringBuffer();
            HashMap<String, String> deviceInfoMap = AndroidUtil
                    .getDeviceInfoMap(context);
            Set<String> deviceInfoSet = deviceInfoMap.keySet();
            for (String object : deviceInfoSet) {
                sb.append(object + "=" + deviceInfoMap.get(object) + "\n");
            }
            deviceInfo = sb.toString();
        }
        return deviceInfo;
    }


    /**
     * A button is added only when its string resource id is above 0. The title and icon are
     * dropped on small screens or when title is null. When dialogs are prohibited, nothing is
     * shown or queued.
     */
    public static void alert(Activity activity, String title, String message,
                             int neutralButtonStringRid,
                             DialogInterface.OnClickListener neutralListener,
                             int posButtonStringRid,
                             DialogInterface.OnClickListener posiListener,
                             int negButtonStringRid,
                             DialogInterface.OnClickListener negListener,
                             DialogInterface.OnDismissListener dismissListener) {

        if (Config.isProhibitAlertDialog()) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        if (!isSmallScreen(activity) && title != null) {
            alertDialog.setTitle(title);
            alertDialog.setIcon(R.drawable.alert);
        }
        alertDialog.setMessage(message);
        if (negButtonStringRid > 0) {
            alertDialog.setNegativeButton(negButtonStringRid, negListener);
        }
        if (posButtonStringRid > 0) {
            alertDialog.setPositiveButton(posButtonStringRid, posiListener);
        }
        if (neutralButtonStringRid > 0) {
            alertDialog.setNeutralButton(neutralButtonStringRid, neutralListener);
        }
        AlertDialog dialog = alertDialog.create();
        setAlertDialogWindow(dialog);
        if (dismissListener != null)
            dialog.setOnDismissListener(dismissListener);
        // Showing a dialog on an activity without focus or that is finishing can fail with a bad
        // window token, so the dialog is queued instead.
        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showAlertDialog(activity, dialog, null);
        } else {
            addUndisplayAlertDialogList(new MyAlertDialog(activity, dialog, null));
        }
    }

    private static void addUndisplayAlertDialogList(MyAlertDialog myAlertDialog) {
        UndisplayAlertDialogList.add(myAlertDialog);
    }

    /**
     * Called when the dialog is dismissed and also when it is cancelled.
     */
    static public interface AlertCallBack {

        public void Callback();

    }

    public static void alert(final Activity activity, String title,
                             String message, int color,
                             final AlertCallBack callback,
                             DialogInterface.OnKeyListener onKeyListener) {
        // Uses the normal window size.
        alert(activity, title, message, color, callback, onKeyListener, false);
    }

    public static void alert(final Activity activity, String title,
                             String message, int color,
                             final AlertCallBack callback,
                             DialogInterface.OnKeyListener onKeyListener, boolean needFullWindow) {
        // Uses a visible OK button and no tag.
        alert(activity, title, message, color, callback, onKeyListener, needFullWindow, true, null);
    }

    /**
     * Returns null when dialogs are prohibited. Otherwise it returns the wrapper whether the
     * dialog was shown or queued. Every layout chosen here must contain TextView_message and
     * Button_ok, or the lookups below fail with a null view. A null title still gets the generic
     * prompt title unless the screen is small.
     */
    public static MyAlertDialog alert(final Activity activity, String title,
                                      String message, int color,
                                      final AlertCallBack callback,
                                      DialogInterface.OnKeyListener onKeyListener, boolean needFullWindow,
                                      boolean makeOkButtonVisable, String tag) {

        if (Config.isProhibitAlertDialog()) {
            return null;
        }
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        if (!isSmallScreen(activity)) {
            if (title != null) {
                alertDialog.setTitle(title);
            } else if (!isSmallScreen(activity)) {
                alertDialog.setTitle(activity.getString(R.string.prompt));

            }
            alertDialog.setIcon(R.drawable.alert);
        }

        View view;
        // The order matters: the full alert layout wins over version 158's black-and-white layout,
        // and both win over the small-screen scrolling layout.
        if (Config.enableFullAlert(activity, tag)) {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view,
                    null);
            TextView textView = (TextView) view.findViewById(
                    R.id.TextView_message);
            textView.setText(message);
        } else if (Config.VersionType == 158) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.alert_view_blackwhite, null);
            MarqueeTextViewInterface messageTextView = (MarqueeTextViewInterface) view
                    .findViewById(R.id.TextView_message);
            messageTextView.setText(message);
        } else if (isSmallScreen(activity)) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.alert_view_scroll, null);
            MarqueeTextViewInterface messageTextView = (MarqueeTextViewInterface) view
                    .findViewById(R.id.TextView_message);
            messageTextView.setText(message);
            messageTextView.setIsFocused(true);

        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.alert_view,
                    null);
            TextView textView = (TextView) view.findViewById(
                    R.id.TextView_message);
            textView.setText(message);
        }
        view.setTag(tag);
        alertDialog.setView(view);
        // create() comes before the listeners are attached, so they are set on this dialog and not
        // on the builder.
        final AlertDialog dialog = alertDialog.create();
        setAlertDialogWindow(view, dialog, needFullWindow);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i("alert", "onDismiss:" + dialog);
                if (callback != null) {
                    callback.Callback();
                }

            }
        });
        // A cancel is followed by a dismiss, so one cancel can reach the callback twice.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i("alert", "OnCancelListener:" + dialog);
                if (callback != null) {
                    callback.Callback();
                }
            }
        });
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }

        Button okButton = (Button) view.findViewById(
                R.id.Button_ok);
        okButton.setBackgroundColor(color);
        // Closes through dismissDialog, which in turn fires the dismiss listener and so the
        // callback.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(dialog);
            }
        });
        if (!makeOkButtonVisable) {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            okButton.setVisibility(View.GONE);

        }
        MyAlertDialog myDialog = new MyAlertDialog(activity, dialog, view);

        Log.i("alert", "hasWindowFocus:" + activity.hasWindowFocus());

        if (activity.hasWindowFocus() && !activity.isFinishing()) {
            showAlertDialog(activity, dialog, view);
        } else {
            addUndisplayAlertDialogList(myDialog);
        }
        return myDialog;
    }

    /**
     * Returns the first child of the window's content frame. Returns null if the dialog has no
     * window or content yet, or if the lookup throws.
     */
    public static View getAlertDialogRootView(AlertDialog dialog) {
        View view = null;
        try {
            view = ((ViewGroup) dialog.getWindow().getDecorView()
                    .findViewById(android.R.id.content)).getChildAt(0);
        } catch (Exception e) {
            Log.e("getAlertDialogRootView", "Exception:" + e.getMessage());
        }

        Log.e("getAlertDialogRootView", "view:" + view);
        return view;
    }


    /**
     * Always true below API 23. For an app targeting below 23, PermissionChecker is used because
     * checkSelfPermission reports legacy apps as granted even when the permission is turned off.
     * The return value is the state before any request, not the request's outcome.
     */
    public static boolean checkRecordPermission(Activity activity) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(activity,
                            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                }

                Log.e("checkRecordPermission", "Permission_RECORD_AUDIO:" + enabled);
                if (!enabled) {
                    // The rationale flag is false both on the very first request and after "don't
                    // ask again", so those cases get the toast.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.RECORD_AUDIO) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                1);
                    } else {

                        AndroidUtil.showToast(activity, activity.getString(R.string.needRecordPermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkRecordPermission", "Exception" + e.getMessage());
        }

        return enabled;
    }

    /**
     * Same rules as checkRecordPermission. With a non-Activity context it only checks, with no
     * request and no toast.
     */
    public static boolean checkPhonePermission(Context context) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(context,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                }

                if (!enabled && context instanceof Activity) {
                    Activity activity = (Activity) context;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.READ_PHONE_STATE) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                4);
                    } else {

                        AndroidUtil.showToast(context, context.getString(R.string.needPhonePermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkPhonePermission", "Exception" + e.getMessage());
        }

        return enabled;
    }

    /**
     * Uses the same needPhonePermission text as checkPhonePermission but request code 6.
     */
    public static boolean checkCallPhonePermission(Context context) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = context.checkSelfPermission(Manifest.permission.CALL_PHONE
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(context,
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                }

                if (!enabled && context instanceof Activity) {
                    Activity activity = (Activity) context;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CALL_PHONE) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CALL_PHONE},
                                6);
                    } else {

                        AndroidUtil.showToast(context, context.getString(R.string.needPhonePermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkCallPhonePermission", "Exception" + e.getMessage());
        }

        return enabled;
    }


    /**
     * Requests every missing location permission in one dialog with request code 0. It shows no
     * rationale check and no toast. Nothing is returned; the result arrives through the activity's
     * permission callback.
     */
    public static void checkLocationPermission(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                List<String> PermissionList = new ArrayList<>();
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    String[] Permissions = new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    };

                    for (String permission : Permissions) {
                        boolean enabled = activity.checkSelfPermission(permission
                        ) == PackageManager.PERMISSION_GRANTED;
                        if (!enabled) {
                            PermissionList.add(permission);
                        }
                    }
                } else {
                    for (String permission : PermissionsArray) {
                        boolean enabled = PermissionChecker.checkSelfPermission(activity,
                                permission) == PackageManager.PERMISSION_GRANTED;
                        if (!enabled) {
                            PermissionList.add(permission);
                        }
                    }
                }
                if (PermissionList.size() > 0) {

                    String[] temps = PermissionList.toArray(new String[0]);
                    Log.e("checkLocationPermission", "" + temps.length);
                    // The list is non-empty here, so an empty request is never sent.
                    ActivityCompat.requestPermissions(activity, temps, 0);
                }

            }

        } catch (Exception e) {
            Log.e("checkLocationPermission", e.getMessage());

        }
    }


    /**
     * Checks only coarse location and never requests it. Always true below API 23. Errors are
     * logged under the checkLocationPermission tag.
     */
    public static boolean hasLocationPermission(Activity activity) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);
                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                }
            }
        } catch (Exception e) {
            Log.e("checkLocationPermission", "Exception" + e.getMessage());
        }
        return enabled;
    }

    /**
     * Same flow as checkRecordPermission, with request code 3.
     */
    public static boolean checkStoragePermission(Activity activity) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }

                if (!enabled) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3);
                    } else {

                        AndroidUtil.showToast(activity, activity.getString(R.string.needStoragePermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkStoragePermission", "Exception" + e.getMessage());
        }

        return enabled;
    }


    /**
     * Same flow as checkRecordPermission, with request code 5.
     */
    public static boolean checkCameraPermission(Activity activity) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);

                if (packageInfo.applicationInfo.targetSdkVersion >= 23) {
                    enabled = activity.checkSelfPermission(Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED;
                } else {
                    enabled = PermissionChecker.checkSelfPermission(activity,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                }

                if (!enabled) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CAMERA) && CanRequestPermission) {

                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                5);
                    } else {

                        AndroidUtil.showToast(activity, activity.getString(R.string.needCameraPermission));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkCameraPermission", "Exception" + e.getMessage());
        }

        return enabled;
    }

    public static int getScreenWidthPixels(Context context) {
        return getRealMetric(context).widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return getRealMetric(context).heightPixels;
    }

}
