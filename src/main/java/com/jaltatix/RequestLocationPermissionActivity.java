/*
 * Asks for location permission at runtime and finishes at once with a result code, so the caller
 * only has to read the result of the activity it started; no content view is set.
 */
package com.jaltatix;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.jaltatix.util.Log;

//请求定位权限：同意返回RESULT_OK，拒绝返回1（MainView再检查一次）
public class RequestLocationPermissionActivity extends Activity {

    private static final String TAG = RequestLocationPermissionActivity.class.getSimpleName();
    private static final int REQUEST_CODE = 1017;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Android 6.0 permissions are granted at install; from then on only the coarse
        // permission is checked, so holding it alone skips the prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = false;
        // Any one granted entry counts, so granting only fine or only coarse still gives
        // RESULT_OK; an empty array, as when the dialog is dismissed, leaves granted false.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }
        Log.i(TAG, "onRequestPermissionsResult:" + granted);
        setResult(granted ? RESULT_OK : RESULT_FIRST_USER);
        finish();
    }
}
