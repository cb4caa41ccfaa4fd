package com.jaltatix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.jaltatix.AppHost;
import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.SettingsTest;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.server.PocServer;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

/** The version file's rule, the update found, downloaded and offered from Settings, and the file update at the start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private PocServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Whether a dialog shows the text. */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void theVersionFileGivesVersionNameAndUrlAndABrokenOneGivesNothing() {
        HashMap<String, String> info = UpdateManager.parseXml(
                "\n<update>\n  <version> 125 </version>\n  <name>RadioTrunk.apk</name>\n  <url>http://h/RadioTrunk.apk</url>\n</update>\n");
        assertEquals(125, UpdateManager.parseInt(info.get("version")));
        assertEquals("RadioTrunk.apk", info.get("name"));
        assertEquals("http://h/RadioTrunk.apk", info.get("url"));

        assertTrue(UpdateManager.parseXml(null).isEmpty());
        assertEquals("no version: not newer than any", -1, UpdateManager.parseInt(UpdateManager.parseXml("<html><body>Not Found").get("version")));
        assertEquals(-1, UpdateManager.parseInt("12a"));
    }

    /**
     * Settings, Version update: the update host's newer version is downloaded and offered to the
     * installer through the FileProvider; once it is installed, the same version is the latest.
     */
    @Test
    public void versionUpdateDownloadsTheNewerVersionAndOffersItToTheInstaller() throws Exception {
        MainView mainView = SettingsTest.settingsPage("Other");
        Application app = mainView.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the person allows storage
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);       // and installs from this app
        SettingsTest.tap(mainView, "Version update");
        assertTrue(AppHost.until(() -> dialogShows("RadioTrunk-9.5.9.apk"), 5000));
        while (shadowOf(mainView).getNextStartedActivity() != null) { } // the first focus's requests
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.until(() -> shadowOf(mainView).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(mainView).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.radiotrunk.provider", install.getData().getAuthority());
        try (ZipInputStream apk = new ZipInputStream(app.getContentResolver().openInputStream(install.getData()))) {
            assertEquals("version", apk.getNextEntry().getName());
            assertEquals("959", new String(apk.readAllBytes(), "UTF-8"));
        }

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 959; // installed
        SettingsTest.tap(mainView, "Version update");
        assertTrue(AppHost.until(() -> dialogShows(mainView.getString(R.string.isNew)), 5000));
        assertNull(shadowOf(mainView).getNextStartedActivity());
    }

    /**
     * The first check could not run (storage not yet allowed); once storage is allowed, Android
     * reporting the network lost does not check, and reporting it back checks again and finds 959.
     */
    @Test
    public void aFailedCheckRunsAgainWhenTheNetworkComesBack() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        assertFalse("first focus: the check is skipped", dialogShows("RadioTrunk-9.5.9.apk"));
        Application app = mainView.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.run(2000);
        assertFalse("network lost: no check", dialogShows("RadioTrunk-9.5.9.apk"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.until(() -> dialogShows("RadioTrunk-9.5.9.apk"), 5000));
    }

    /**
     * The file update at the first focus: the update hosts' newer file lands in the Document folder
     * and its version is kept; the next start, with the same version, downloads nothing.
     */
    @Test
    public void theFirstFocusDownloadsTheNewerFileAndTheNextStartNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // storage allowed
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        File file = new File(Config.getDocumentPath(mainView), "Handbook.txt");
        assertTrue(AppHost.until(() -> AndroidUtil.loadSharedPreferences(mainView, Constant.FileVersion, 0) == 3, 5000));
        assertEquals("3", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        file.delete();
        mainView.finish();
        MainView again = AppHost.start();
        assertFalse(AppHost.until(file::exists, 3000));
        assertEquals(3, (int) AndroidUtil.loadSharedPreferences(again, Constant.FileVersion, 0));
    }
}
