/*
 * Short-lived activity that asks the user for screen-capture consent, hands the result to a
 * service, then finishes. onCreate reads the service id and opens the consent prompt. When
 * BuildCheck.isAndroidQ() is true, onActivityResult forwards the raw result to the ScreenRecorder
 * foreground service. Otherwise it builds a MediaProjection itself, keeps it in a static field and
 * binds LCDService, whose binder receives the projection in ServiceConnector. onDestroy unbinds
 * that connection.
 */
package com.selvovel.glass3.core.lcd;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.support.uvc.utils.BuildCheck;

import java.util.ArrayList;
import java.util.List;

public class SyncScreenActivity extends Activity {

    protected static final String KEY_SERVICE_ID = "serviceId";
    private int serviceId;
    private MediaProjectionManager projectionManager;
    private ServiceConnector connection;

    /**
     * Static so the projection outlives this activity instance; clear() drops it.
     */
    private static MediaProjection projection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing, the value GlassDisplay treats as no session.
        serviceId = getIntent().getIntExtra(KEY_SERVICE_ID, 0);

        requestCapturePermission();
    }

    public synchronized static void clear() {
        projection = null;
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            unbindService(connection);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result Intent there is nothing to build a projection from, so the activity just
        // closes.
        if (data == null) {
            finish();
            return;
        }

        if (BuildCheck.isAndroidQ()) {
            Intent intent = new Intent(this, ScreenRecorder.class);
            intent.putExtra(KEY_SERVICE_ID, serviceId);
            // The keys "code" and "data" carry the raw consent result to ScreenRecorder.
            intent.putExtra("code", resultCode);
            intent.putExtra("data", data);
            // startForegroundService exists only from API 26; below that the intent is not
            // started, but the activity still finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            }
            finish();
            return;
        }

        MediaProjection media = projectionManager.getMediaProjection(resultCode, data);
        if (media == null) {
            LogUtil.e(SyncScreenActivity.class.getSimpleName(), "media projection is null");
            this.finish();
            return;
        }
        projection = media;
        if (projection != null) {
            connection = new ServiceConnector(this, serviceId);
            connection.setProjection(projection);
            // BIND_AUTO_CREATE creates LCDService if it is not running. The projection reaches it
            // in onServiceConnected, after which the activity finishes.
            bindService(new Intent(this, LCDService.class), connection, Context.BIND_AUTO_CREATE);
        } else {
            LogUtil.e(SyncScreenActivity.class.getSimpleName(), "Can't create a instance of MediaProjection");
        }
    }

    private void requestCapturePermission() {
        // Runtime permission checks exist only from API 23; earlier versions grant these at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!missing.isEmpty()) {
                // Request code 102 is not handled in this class, and the capture prompt below
                // starts without waiting for the permission answer.
                requestPermissions(missing.toArray(new String[0]), 102);
            }
        }

        projectionManager = (MediaProjectionManager) getApplication().getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null) {
            // Request code 1 comes back through onActivityResult, the only path onward from here.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
        }
    }

    /**
     * Static nested class, so it reaches the activity only through its explicit field.
     */
    private static class ServiceConnector implements ServiceConnection {

        private int serviceId;
        private SyncScreenActivity activity;
        private MediaProjection projection;
        private LCDService.LCDBinder binder;

        public ServiceConnector(SyncScreenActivity activity, int serviceId) {
            this.activity = activity;
            this.serviceId = serviceId;
        }

        public void setProjection(MediaProjection projection) {
            this.projection = projection;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            this.binder = (LCDService.LCDBinder) service;
            if (projection != null) {
                // Hands the projection to the service under the id taken from the launching
                // Intent.
                binder.startSyncScreen(serviceId, projection);
            }
            if (activity != null) {
                // Finishing triggers onDestroy, which unbinds this same connection.
                activity.finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
