/*
 * Started with a screen-capture consent result and a device service id. It turns the result into a
 * MediaProjection, binds LCDService and passes the projection through the local binder. It also
 * registers a stop callback that posts an LCDEvent for that service id with mode 0. A non-null
 * projection marks a running session, so later start commands are ignored, and onDestroy unbinds
 * and stops the projection.
 */
package com.selvovel.glass3.core.lcd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selvovel.glxss.common.utils.LogUtil;

/**
 * Foreground service (Q+) holding the screen projection for mirror mode (0): it creates the
 * projection from the consent result and hands it to LCDService; when the projection ends, the
 * device's mirror mode is stopped.
 */
public class ScreenRecorder extends Service {
    private static final String TAG = "ScreenRecorder";
    private static final String CHANNEL_ID = "selvovel_screen_recorder";
    private static final int NOTIFICATION_ID = 0x5e1;

    private MediaProjection projection;
    private ServiceConnection connection;
    /**
     * Device service id from the start intent, 0 when absent; read by the stop callback and the
     * binder call.
     */
    private int serviceId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs first on every start, even ones that return early. A service started in the
        // foreground must call startForeground promptly, and from Android 10 a media projection
        // needs a running media-projection foreground service.
        startForeground();
        if (intent == null || projection != null) {
            return START_NOT_STICKY;
        }
        serviceId = intent.getIntExtra(SyncScreenActivity.KEY_SERVICE_ID, 0);
        // code and data are the result code and result Intent of the capture consent, the two
        // values getMediaProjection needs.
        int code = intent.getIntExtra("code", 0);
        Intent data = intent.getParcelableExtra("data");
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null || data == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        projection = manager.getMediaProjection(code, data);
        if (projection == null) {
            LogUtil.e(TAG, "media projection is null");
            stopSelf();
            return START_NOT_STICKY;
        }
        // The callback runs on the main looper and carries this session's service id.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                EventBus.getInstance().post(new EventMessage(ScreenRecorder.class, LCDService.class,
                        new LCDEvent(serviceId, 0)));
            }
        }, new Handler(Looper.getMainLooper()));
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Guards against a projection already cleared by onDestroy. The cast holds only
                // because LCDService hands back its local LCDBinder in the same process.
                if (projection != null) {
                    ((LCDService.LCDBinder) service).startSyncScreen(serviceId, projection);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, LCDService.class), connection, Context.BIND_AUTO_CREATE);
        // Not sticky: a restart would bring no consent result to rebuild the projection from.
        return START_NOT_STICKY;
    }

    private void startForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 a notification needs a channel; low importance keeps it quiet.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Glasses screen",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_menu_view)
                .setContentTitle("Mirroring the screen to the glasses")
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
        if (projection != null) {
            // Stopping the projection also fires the onStop callback above, which posts the mode-0
            // stop event.
            projection.stop();
            projection = null;
        }
        super.onDestroy();
    }
}
