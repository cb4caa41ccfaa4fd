package com.jaltatix.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Keeps the document-tree grant for a removable card so its files can be written.
 */
public class DocumentsUtils {
    private static final String PREFERENCES_NAME = "DocumentsUtils";

    /**
     * Stores the granted tree for rootPath and keeps the permission across restarts.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void saveTreeUri(Context context, String rootPath, Uri uri) {
        if (rootPath == null || uri == null) {
            return;
        }
        try {
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            Log.e("DocumentsUtils", "saveTreeUri:" + e.getMessage());
        }
        getPreferences(context).edit().putString(rootPath, uri.toString()).apply();
    }

    /**
     * True when rootPath can't be written directly and no granted tree covers it, so access has
     * to be requested.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkWritableRootPath(Context context, String rootPath) {
        if (new File(rootPath).canWrite()) {
            return false;
        }
        String uriString = getPreferences(context).getString(rootPath, null);
        if (uriString == null) {
            return true;
        }
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().toString().equals(uriString) && permission.isWritePermission()) {
                return false;
            }
        }
        return true;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
