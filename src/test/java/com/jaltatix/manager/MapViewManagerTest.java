/*
 * Each test logs in through AppHost and connects a second account over the wire protocol.
 * Positions reach the server either as location fixes given to the app or as GPS messages from the
 * wire clients. The server's record is read back by positionsForBob, a raw POST to port 7777,
 * whose entries begin with user id and latitude, as in "1002:31.2304". The map is checked on the
 * Mapbox map of the Map tab, through markers titled by user id and the polylines a track request
 * draws. AppHost.until polling is used wherever uploads, refreshes or track answers arrive later.
 */
package com.jaltatix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import com.jaltatix.AppHost;
import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Report my position, members' positions on the map and its online/offline filter, a member's track. */
@RunWith(RobolectricTestRunner.class)
public class MapViewManagerTest {
    private PocServer server;
    /**
     * Created only by loggedIn, so tearDown closes it only when set.
     */
    private WireClient bob;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        if (bob != null) bob.close();
        server.stop();
    }

    private MainView loggedIn() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        // The service must report state 2 before the second client connects.
        assertEquals(2, mainView.getService().GetCurrentState());
        bob = new WireClient("bob", "bob1");
        return mainView;
    }

    /** What the GPS server tells bob about the members' last positions. */
    private static String positionsForBob() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7777/").openConnection();
            // Method and UserId go as request headers with an empty body; 1003 is the id whose
            // marker carries the bob client's fixes in the map tests.
            c.setRequestMethod("POST");
            c.setRequestProperty("Method", "GetLatLngV2");
            c.setRequestProperty("UserId", "1003");
            c.setDoOutput(true);
            c.getOutputStream().close();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Reads until read returns 0 or -1, then decodes the whole answer as UTF-8.
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any failure, such as a refused connection or an error status, gives "", so polling
            // callers keep waiting; callers cannot tell this from an empty answer.
            return "";
        }
    }

    /** The Mapbox map the Map page shows. */
    private static MapboxMap map(MainView mainView) {
        MapView view = mainView.findViewById(R.id.mapboxView);
        assertNotNull("Mapbox view on the Map page", view);
        final MapboxMap[] map = new MapboxMap[1];
        // The callback stores the map in a one-element array because a lambda can only capture an
        // effectively final variable; the 200 ms run lets it arrive, otherwise null is returned.
        view.getMapAsync(m -> map[0] = m);
        AppHost.run(200);
        return map[0];
    }

    private static Marker marker(MapboxMap map, String title) {
        // The first marker whose title matches wins; null means that member has no marker.
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    @Test
    public void myFixFromTheLocationManagerGoesToTheServer() throws Exception {
        MainView mainView = loggedIn();
        AppHost.fix(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
        // The message argument is read once, before waiting; until then retries for up to 5 s
        // until the first entry starts with 1002 and the fix's latitude.
        assertTrue(positionsForBob(), AppHost.until(() -> positionsForBob().startsWith("1002:31.2304"), 5000));
    }

    @Test
    public void networkFixesAreUploadedOnlyWhenAllowedAndGpsIsSilent() throws Exception {
        // A new process: no GPS fix has come yet.
        com.jaltatix.listener.MyGpsLocationListener.setLastLocationTime(0);
        MainView mainView = loggedIn();
        // "Upload GPS only" is on by default: a network fix is kept but not uploaded.
        AppHost.fix(LocationManager.NETWORK_PROVIDER, 22.5, 114.05);
        // 22.5 is exact as a float, so the == comparison with the stored value holds.
        assertTrue(AppHost.until(() -> mainView.getService().getLastNetworkLocationLat() == 22.5f, 2000));
        AppHost.run(5000);
        // The 5 s run gives an upload time to happen; "" also matches a failed request, as
        // positionsForBob returns "" for both.
        assertEquals("", positionsForBob());

        com.jaltatix.util.AndroidUtil.saveSharedPreferences(mainView, "UploadGPSOnly", false);
        AppHost.fix(LocationManager.NETWORK_PROVIDER, 22.6, 114.06);
        AppHost.run(5000);
        // After the preference change, until keeps polling for up to 5 s more for the 22.6 entry.
        assertTrue(positionsForBob(), AppHost.until(() -> positionsForBob().startsWith("1002:22.6"), 5000));

        // Once GPS gives fixes, network fixes no longer replace them.
        AppHost.fix(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
        assertTrue(positionsForBob(), AppHost.until(() -> positionsForBob().startsWith("1002:31.2304"), 5000));
        // After a GPS fix, this network fix must leave the stored entry at the GPS latitude.
        AppHost.fix(LocationManager.NETWORK_PROVIDER, 22.7, 114.07);
        AppHost.run(5000);
        assertTrue(positionsForBob(), positionsForBob().startsWith("1002:31.2304"));
    }

    @Test
    public void mapPageShowsMembersPositionsAndTrack() throws Exception {
        MainView mainView = loggedIn();
        // Three GPS messages from the second client; the last, 31.2320, 121.4720, is what the
        // server entry and the marker should show.
        bob.send(PocWire.GPS, 31.2300, 121.4700);
        bob.send(PocWire.GPS, 31.2310, 121.4710);
        bob.send(PocWire.GPS, 31.2320, 121.4720);
        // The result is not asserted; if the last fix never arrives, the marker checks below fail
        // instead.
        AppHost.until(() -> positionsForBob().contains("1003:31.232"), 3000);

        mainView.findViewById(R.id.LinearLayout_tab2).performClick();
        AppHost.run(500);
        assertTrue(mainView.isShowingMap());
        MapboxMap map = map(mainView);
        assertNotNull(map);
        // The positions come with the service's timed task, on the device's wake-up alarm.
        assertTrue(AppHost.until(() -> {
            // Each round sends the wake-up broadcast to the app's own package and runs 300 ms,
            // repeating until the 1003 marker appears or 6 s pass.
            mainView.sendBroadcast(new android.content.Intent("com.jaltatix.wakeup").setPackage(mainView.getPackageName()));
            AppHost.run(300);
            return marker(map, "1003") != null;
        }, 6000));
        Marker bobMarker = marker(map, "1003");
        // The marker holds the latest of the three fixes, compared within 1e-9.
        assertEquals(31.232, bobMarker.getPosition().getLatitude(), 1e-9);
        assertEquals(121.472, bobMarker.getPosition().getLongitude(), 1e-9);
        assertTrue(bobMarker.getSnippet(), bobMarker.getSnippet().contains("Bob"));

        // Pick Bob in the member spinner and ask for his track of the last hour.
        android.widget.Spinner users = mainView.findViewById(R.id.Spinner_user);
        // Stays -1 if the id is not in UserList.
        int bobIdx = -1;
        for (int i = 0; i < com.jaltatix.PocService.UserList.size(); i++) {
            if (com.jaltatix.PocService.UserList.get(i).getId() == bob.userId) bobIdx = i;
        }
        users.setSelection(bobIdx);
        AppHost.run(300);
        // The window ends at a whole minute: the person moves its end past the current minute.
        mainView.findViewById(R.id.TextView_end).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar end = java.util.Calendar.getInstance();
        // For example at 10:59 the end becomes 11:01; Calendar rolls the date fields too, so the
        // date picker is set from the same Calendar.
        end.add(java.util.Calendar.MINUTE, 2);
        ((android.widget.DatePicker) picker.findViewById(R.id.DatePicker_selecttime))
                .updateDate(end.get(java.util.Calendar.YEAR), end.get(java.util.Calendar.MONTH), end.get(java.util.Calendar.DAY_OF_MONTH));
        android.widget.TimePicker time = picker.findViewById(R.id.TimePicker_selecttime);
        time.setCurrentHour(end.get(java.util.Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(end.get(java.util.Calendar.MINUTE));
        ((android.support.v7.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        mainView.findViewById(R.id.TextView_getTrack).performClick();
        assertTrue(AppHost.until(() -> map.getPolylines().size() == 1, 5000));
        // All three fixes come back as points, and the first is 31.2320, the latest fix, so the
        // points run newest first.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(31.2320, map.getPolylines().get(0).getPoints().get(0).getLatitude(), 1e-9);

        // Carol has no fixes: the old track goes and the person is told there is none.
        AppHost.run(2100);
        for (int i = 0; i < com.jaltatix.PocService.UserList.size(); i++) {
            // 1004 has sent no positions in this test; the loop selects the last entry with that
            // id.
            if (com.jaltatix.PocService.UserList.get(i).getId() == 1004L) users.setSelection(i);
        }
        AppHost.run(300);
        mainView.findViewById(R.id.TextView_getTrack).performClick();
        assertTrue(AppHost.until(() -> mainView.getString(R.string.noTrack).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        // The earlier polyline is removed even though nothing new is drawn.
        assertEquals(0, map.getPolylines().size());
    }

    /** Picks the entry of the map's "show" spinner the person reads, and lets the positions refresh. */
    private static void show(MainView mainView, String label) {
        android.widget.Spinner spinner = mainView.findViewById(R.id.Spinner_showType);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Compared with equals, so the label must match the adapter item exactly; with no
            // match the selection stays as it was.
            if (label.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        AppHost.run(1000);
    }

    @Test
    public void mapShowsOnlineOrOfflineMembersAsPicked() throws Exception {
        MainView mainView = loggedIn();
        WireClient carol = new WireClient("carol", "carol1");
        carol.send(PocWire.GPS, 31.2400, 121.4800);
        bob.send(PocWire.GPS, 31.2300, 121.4700);
        // Both entries must be on the server before the carol client closes; closing it is what
        // leaves 1004 offline.
        assertTrue(AppHost.until(() -> positionsForBob().contains("1004:") && positionsForBob().contains("1003:"), 3000));
        carol.close();

        mainView.findViewById(R.id.LinearLayout_tab2).performClick();
        AppHost.run(500);
        MapboxMap map = map(mainView);
        show(mainView, "All");
        // "All" is polled, since it may take a refresh; the "Online" and "Offline" checks run
        // right after show's 1 s wait.
        assertTrue(AppHost.until(() -> marker(map, "1003") != null && marker(map, "1004") != null, 5000));
        show(mainView, "Online");
        // 1003 still has its client connected, while 1004 closed its own.
        assertTrue(marker(map, "1003") != null && marker(map, "1004") == null);
        show(mainView, "Offline");
        assertTrue(marker(map, "1003") == null && marker(map, "1004") != null);
    }
}
