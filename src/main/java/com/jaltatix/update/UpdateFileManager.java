/*
 * The fetch and the download run on a new thread, and the results are applied through MainView's
 * handler on the main thread. The checking flag is set on the caller's thread and cleared on the
 * main thread, so overlapping calls are dropped. Parsing and downloading reuse UpdateManager's
 * static helpers. The stored version changes only after a successful download, and
 * isCheckUpdateSuccess reports the outcome of the last finished check.
 */
package com.jaltatix.update;

import android.text.TextUtils;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.api.Api;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * File update: reads the file version document of the server (Api.getFileVersion; elements
 * version, name and url as for UpdateManager) and, when its version is above the one saved
 * under Constant.FileVersion, downloads the file into the Document folder and saves the new
 * version.
 */
public class UpdateFileManager {
    private static final String TAG = UpdateFileManager.class.getSimpleName();
    private MainView mainView;
    /**
     * Holds the outcome of the last finished check; it is false until a check succeeds.
     */
    private boolean checkUpdateSuccess = false;
    private boolean checking = false;

    public UpdateFileManager(MainView mainView) {
        this.mainView = mainView;
    }

    public boolean isCheckUpdateSuccess() {
        return checkUpdateSuccess;
    }

    /**
     * A call made while a check is still running returns at once and shows no toast.
     */
    public void checkUpdate(final boolean isAutoCheck) {
        if (checking) {
            return;
        }
        checking = true;
        // Read before the thread starts. It is 0 when no version was saved, so any server version
        // of 1 or more triggers a download.
        final int localVersion = AndroidUtil.loadSharedPreferences(mainView, Constant.FileVersion, 0);
        final String dirPath = Config.getDocumentPath(mainView);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xml = Api.getInstance(mainView).getFileVersion();
                HashMap<String, String> info = UpdateManager.parseXml(xml);
                final int serverVersion = UpdateManager.parseInt(info.get("version"));
                String url = info.get("url");
                boolean success = false;
                boolean updated = false;
                // A missing or non-numeric version parses to -1 and fails here, as does a missing
                // url, so success stays false.
                if (serverVersion >= 0 && !TextUtils.isEmpty(url)) {
                    success = true;
                    Log.i(TAG, "checkUpdate:server:" + serverVersion + ",local:" + localVersion);
                    // Equal versions count as a successful check with nothing to download; for
                    // example, server 3 and local 3 give success true and updated false.
                    if (serverVersion > localVersion) {
                        String name = info.get("name");
                        if (TextUtils.isEmpty(name)) {
                            // Without a name, the last url path segment is used, so a url ending
                            // in /docs/a.pdf saves as a.pdf.
                            name = url.substring(url.lastIndexOf('/') + 1);
                        }
                        File file = new File(dirPath, name);
                        updated = UpdateManager.download(url, file, null);
                        // A failed download turns the whole check into a failure.
                        success = updated;
                        Log.i(TAG, "checkUpdate:download " + file + ":" + updated);
                    }
                }
                final boolean checkSuccess = success;
                final boolean fileUpdated = updated;
                mainView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        checking = false;
                        checkUpdateSuccess = checkSuccess;
                        if (fileUpdated) {
                            // The version is saved only after a successful download, so a failed
                            // one is tried again on the next check.
                            AndroidUtil.saveSharedPreferences(mainView, Constant.FileVersion, serverVersion);
                        }
                        // Only a manual check shows the failure toast; automatic checks fail
                        // silently.
                        if (!checkSuccess && !isAutoCheck) {
                            AndroidUtil.showToast(mainView, mainView.getString(R.string.operationFailed));
                        }
                    }
                });
            }
        }).start();
    }
}
