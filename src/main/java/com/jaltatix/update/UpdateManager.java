/*
 * checkUpdate fetches and parses the version file on a new thread, then posts handleVersion to
 * MainView's handler. handleVersion reports the result through needUpdate and, when there is a
 * newer version, asks the user. On OK, downloadApk shows a progress dialog, downloads on another
 * thread and installs from the main thread. The checking and downloading flags stop a new check
 * while either step is running. The static helpers parseXml, parseInt and download are shared with
 * UpdateFileManager.
 */
package com.jaltatix.update;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.api.Api;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * App update: reads the version file of the server (Api.getServerVersion), an XML document whose
 * elements version (version code), name (apk file name) and url (apk download address) describe
 * the latest apk. When its version code is above the installed one the user is asked, then the
 * apk is downloaded and installed (device installer, silent install with INSTALL_PACKAGES, or
 * the system installer).
 */
public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();
    private MainView mainView;
    /**
     * Set once a reply with a usable version and url arrives; this class never resets it to false.
     */
    private boolean checkUpdateSuccess = false;
    /**
     * Both this flag and downloading are cleared only on the main thread, and while either one is
     * set, checkUpdate returns at once.
     */
    private boolean checking = false;
    private boolean downloading = false;

    public UpdateManager(MainView mainView) {
        this.mainView = mainView;
    }

    public boolean isCheckUpdateSuccess() {
        return checkUpdateSuccess;
    }

    public void checkUpdate(final boolean isAutoCheck) {
        if (checking || downloading) {
            return;
        }
        checking = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xml = Api.getInstance(mainView).getServerVersion();
                final HashMap<String, String> info = parseXml(xml);
                mainView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        checking = false;
                        handleVersion(info, isAutoCheck);
                    }
                });
            }
        }).start();
    }

    private void handleVersion(HashMap<String, String> info, boolean isAutoCheck) {
        int serverVersion = parseInt(info.get("version"));
        final String url = info.get("url");
        // A value of -1 from parseInt marks a missing or non-numeric version.
        if (serverVersion < 0 || TextUtils.isEmpty(url)) {
            Log.e(TAG, "handleVersion:no version info");
            if (!isAutoCheck) {
                AndroidUtil.showToast(mainView, mainView.getString(R.string.operationFailed));
            }
            return;
        }
        checkUpdateSuccess = true;
        int localVersion = AndroidUtil.getVersionCode(mainView);
        Log.i(TAG, "handleVersion:server:" + serverVersion + ",local:" + localVersion);
        // needUpdate is told the outcome in both branches, and only a strictly higher server
        // version goes on to ask the user. For example, server 42 and local 42 report that no
        // update is needed.
        if (serverVersion <= localVersion) {
            mainView.needUpdate(isAutoCheck, false);
            return;
        }
        mainView.needUpdate(isAutoCheck, true);
        String name = info.get("name");
        if (TextUtils.isEmpty(name)) {
            name = url.substring(url.lastIndexOf('/') + 1);
        }
        final File apkFile = new File(mainView.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        // Only the OK button starts the download. Cancel does nothing further, so the next check
        // asks again.
        AndroidUtil.alert(mainView, mainView.getString(R.string.findNew), mainView.getString(R.string.findNew) + ": " + name,
                0, null,
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(url, apkFile);
                    }
                },
                R.string.cancel, null, null);
    }

    private void downloadApk(final String url, final File apkFile) {
        // Set before the dialog shows, so any check started in the meantime is ignored until the
        // download ends.
        downloading = true;
        final ProgressDialog progressDialog = new ProgressDialog(mainView);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(mainView.getString(R.string.Loading));
        // The dialog cannot be cancelled, and its maximum of 100 matches the percent values that
        // download reports.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = download(url, apkFile, progressDialog);
                mainView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared together with the dialog dismissal on the main thread, before
                        // the install or the failure toast.
                        downloading = false;
                        progressDialog.dismiss();
                        if (success) {
                            installApk(apkFile.getAbsolutePath());
                        } else {
                            AndroidUtil.showToast(mainView, mainView.getString(R.string.operationFailed));
                        }
                    }
                });
            }
        }).start();
    }

    private void installApk(String path) {
        Log.i(TAG, "installApk:" + path);
        // Install order: first the device handler, if it reports that it took the apk; then a
        // silent install when INSTALL_PACKAGES is held; then the system installer when install
        // permission is granted. With none of these, nothing happens.
        if (mainView.GetDeviceHandler() != null && mainView.GetDeviceHandler().installApk(path)) {
            return;
        }
        if (AndroidUtil.checkPermission(mainView, Manifest.permission.INSTALL_PACKAGES)) {
            AndroidUtil.installSilently(mainView.getPackageName(), path);
        } else if (AndroidUtil.checkHasInstallPermissionWithO(mainView)) {
            AndroidUtil.installApk(mainView, path);
        }
    }

    /**
     * Text of each element of the document by tag name; empty for a null or broken document.
     */
    static HashMap<String, String> parseXml(String xml) {
        HashMap<String, String> info = new HashMap<String, String>();
        if (TextUtils.isEmpty(xml)) {
            return info;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml.trim()));
            // tag holds the element currently open and is cleared at each end tag, so text that
            // follows a closed element is not filed under it.
            String tag = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
                    // Whitespace-only text is skipped and values are trimmed, and a repeated tag
                    // keeps its last value; for example, a version element holding " 7 " is stored
                    // as version=7.
                    info.put(tag, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A parse error keeps whatever entries were read before it.
            Log.e(TAG, "parseXml:" + e.getMessage());
        }
        return info;
    }

    /**
     * Null, empty or non-numeric input gives -1, which callers treat as no version, and
     * surrounding spaces are trimmed first.
     */
    static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Saves the url to the file, reporting percent done to the dialog when the size is known.
     */
    static boolean download(String url, File file, ProgressDialog progressDialog) {
        HttpURLConnection connection = null;
        // Data goes to a .tmp file next to the target and is renamed only when complete, so an
        // interrupted download does not replace the target.
        File tempFile = new File(file.getAbsolutePath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting times out after 10 s, and each read after 30 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download:" + url + " code:" + connection.getResponseCode());
                return false;
            }
            // The value is -1 when the server sends no length, and both the progress reports and
            // the completeness check are then skipped.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0 && progressDialog != null) {
                        // Computed in long before the division; for example, 4,000 of 10,000 bytes
                        // gives 40.
                        progressDialog.setProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A body shorter or longer than the announced length counts as a failure.
            if (total > 0 && done != total) {
                Log.e(TAG, "download:incomplete " + done + "/" + total);
                return false;
            }
            file.delete();
            return tempFile.renameTo(file);
        } catch (Exception e) {
            Log.e(TAG, "download:" + url + " " + e.toString());
            return false;
        } finally {
            // Runs on every path: after a successful rename the temp file no longer exists, and
            // otherwise the partial file is removed.
            tempFile.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
