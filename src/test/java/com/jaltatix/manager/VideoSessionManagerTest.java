/*
 * Exercises the app's video features against a local PocServer through AppHost: calls and
 * monitoring with a second WireClient user, live upload to a chosen video dispatcher or to the
 * server, body-cam key recording, and the USB camera fallback. setUp starts the server and gives
 * the device pass-through AAC and H.264 codecs, a real-time microphone and free storage. tearDown
 * ends sessions and resets static state, so the next test starts as a new process would. Results
 * are checked through wire frames the other client receives, the server's upload store, visible
 * views and written files. sizeOfFiles and KeyFrameEncoder are also used by SelvoVelManagerTest.
 */
package com.jaltatix.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaCodec;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatix.AppHost;
import com.jaltatix.MainView;
import com.jaltatix.MyDynamicBroadcastReceiver;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Video/voice call with a member, live video to the dispatcher, local recording. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = VideoSessionManagerTest.KeyFrameEncoder.class)
public class VideoSessionManagerTest {
    /**
     * Started per test; upload(id) returns what that user uploaded, and tearDown stops it.
     */
    private PocServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        // the device: AAC and H.264 codecs (pass-through stand-ins), a microphone, and free storage
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        // The microphone source answers every read from the app's AudioRecord.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean isBlocking) {
                // Sleeping size / 16 ms paces reads at 16 bytes per ms, e.g. a 2048-byte read
                // takes 128 ms, about 16000 bytes a second. This is why the polling helpers
                // measure real time.
                try { Thread.sleep(size / 16); } catch (InterruptedException e) { return 0; }
                // A constant non-zero byte, so written audio is never all zeros.
                Arrays.fill(buf, offset, offset + size, (byte) 0x21);
                // Always a full read; an interrupted read returns 0 bytes.
                return size;
            }
        });
        // The app's external files directory reports 1000000 blocks, of which 500000 are free and
        // 500000 available, so storage checks find room.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000000, 500000, 500000);
    }

    @After
    public void tearDown() {
        // one process per test as on a device: sessions end, and the singletons bound to this
        // test's service go with it
        if (PocService.Self != null && PocService.Self.getMainView() != null) {
            // Ending sessions and then running 300 ms lets the end messages go out before the
            // server stops below.
            PocService.Self.getMainView().getVideoSessionManager().endAllVideoSession();
            AppHost.run(300);
        }
        // Cleared so the next test gets a new AudioRecordManager, not one tied to this test's
        // service.
        AudioRecordManager.instance = null;
        PocService.ShowType = 1; // static: a new process starts with the group list
        // ShadowCamera's camera list is static as well, and one test clears it on purpose.
        ShadowCamera.clearCameraInfo();
        // the service registers its broadcast receiver once per process, as Android would see it
        if (PocService.Self != null) MyDynamicBroadcastReceiver.unregister(PocService.Self);
        // Microphone source and codecs are cleared, so each setUp adds them fresh.
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
        server.stop();
    }

    static String screen(MainView mainView) {
        // All texts of the window's views joined by AppHost.texts, so assertions can match a
        // substring anywhere on screen.
        return AppHost.texts(mainView.getWindow().getDecorView());
    }

    static View videoView(MainView mainView, int id) {
        // Searches the whole window, so it returns null once the call screen is removed; the tests
        // use that as their "screen closed" check.
        return mainView.getWindow().getDecorView().findViewById(id);
    }

    /** Shows the active group's members, long-presses the member's row and returns the menu shown. */
    static PopupWindow memberMenu(MainView mainView, String group, String name) {
        ListView list = (ListView) mainView.findViewById(R.id.UserListView);
        View row = row(list, group);
        // When the list shows groups, the group's row exists and a tap opens its members. When
        // members are already listed, no row matches and the tap is skipped.
        if (row != null) { // the group list shows: the active group's row opens its members
            list.performItemClick(row, list.getPositionForView(row), 0);
            AppHost.run(500);
        }
        row = row(list, name);
        assertNotNull(name + " not listed: " + AppHost.texts(list), row);
        int pos = list.getPositionForView(row);
        // The long-click listener is called directly with the row's position and adapter item ID,
        // rather than by simulating a press.
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        // The menu is the application's most recent popup, so nothing else may open a popup
        // between the long press and this call.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the start of the row's name text, so names with extra text after them still
            // match. Only attached child rows are scanned, so rows scrolled out of view are not
            // found.
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().startsWith(name)) return list.getChildAt(i);
        }
        return null;
    }

    /** Runs the app until the condition holds, at most 10 s of real time (the microphone and network run in real time). */
    static void pollUntil(MainView mainView, BooleanSupplier done) {
        // Each pass advances the app by 100 ms until the condition holds or 10000 ms of wall-clock
        // time pass. It never fails on its own; callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) AppHost.run(100);
    }

    @Test
    public void aMemberVideoCallsIAcceptWeSeeAndHearEachOtherAndTheirEndClosesTheCall() throws Exception {
        try (WireClient dispatcher = new WireClient("dispatcher", "dispatch1")) {
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
            // Alice's user ID on the test server; the dispatcher's is 1001, as the other tests
            // show.
            long alice = 1002;

            // Across these tests, control 2 is an invite, 3 a reply (payload 1 accepts, 0 refuses)
            // and 4 an end. Invite payload 10 is a video call, 12 monitoring, 15 an upload to a
            // user and 26 a voice call.
            dispatcher.send(PocWire.VIDEO_CTRL, alice, 2, new byte[]{10});
            pollUntil(mainView, () -> screen(mainView).contains("invites you to a video call"));
            assertTrue(screen(mainView), screen(mainView).contains("Dispatcher"));
            View accept = videoView(mainView, R.id.ImageView_acceptVideo);
            assertEquals(View.VISIBLE, accept.getVisibility());

            accept.performClick();
            // Reply fields: [1] the user ID, [2] the control code, [3] the payload bytes.
            Object[] reply = dispatcher.await(PocWire.VIDEO_CTRL_IN, 5000);
            assertNotNull("the caller gets the answer", reply);
            assertEquals(alice, reply[1]);
            assertEquals(3, reply[2]);
            assertEquals(1, ((byte[]) reply[3])[0]);
            AppHost.run(300);
            assertTrue(screen(mainView), screen(mainView).contains("Video chat"));
            // The first data packet is awaited before any camera frame is fed, because the
            // microphone already runs on its own; video is then fetched through cameraVideo.
            Object[] media = dispatcher.await(PocWire.VIDEO_DATA_IN, 5000);
            assertNotNull("Alice's microphone reaches the caller", media);
            Object[] video = cameraVideo(mainView, () -> video(dispatcher));
            assertNotNull("Alice's camera reaches the caller", video);
            assertEquals(View.GONE, videoView(mainView, R.id.ImageView_muteVideo).getVisibility());
            dispatcher.send(PocWire.VIDEO_DATA, new long[]{alice}, media[2]); // the caller speaks (16-bit output, which the shadow AudioTrack doesn't report)
            pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_muteVideo).getVisibility() == View.VISIBLE);
            assertEquals("the caller's sound plays and can be muted", View.VISIBLE, videoView(mainView, R.id.ImageView_muteVideo).getVisibility());
            dispatcher.send(PocWire.VIDEO_DATA, new long[]{alice}, video[2]); // and shows
            pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_videoCenter).getVisibility() == View.GONE);
            assertEquals("the caller's video takes the place of the icon", View.GONE, videoView(mainView, R.id.ImageView_videoCenter).getVisibility());

            // Control 4 ends the call from the caller's side.
            dispatcher.send(PocWire.VIDEO_CTRL, alice, 4, new byte[]{0});
            pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_acceptVideo) == null);
            assertNull("the call screen closes", videoView(mainView, R.id.ImageView_acceptVideo));
        }
    }

    /** The camera delivers frames, 15 a second, until the receiver has a video packet; what it has, or null. */
    static <T> T cameraVideo(MainView mainView, Supplier<T> received) {
        // Up to 150 rounds of one frame and 70 ms of app time, about 10.5 s in all.
        for (int i = 0; i < 150; i++) {
            // Fetched each round because the recorder opens the camera after the session starts;
            // while it is null the round still runs the app.
            Camera camera = mainView.getVideoRecoderManager().getCamera();
            if (camera != null) {
                Camera.Size preview = camera.getParameters().getPreviewSize();
                // An all-zero buffer of a YUV 4:2:0 frame's size, width × height × 3 / 2; e.g.
                // 1280x720 gives 1382400 bytes.
                shadowOf(camera).invokePreviewCallback(new byte[preview.width * preview.height * 3 / 2]);
            }
            AppHost.run(70);
            T got = received.get();
            if (got != null) return got;
        }
        return null;
    }

    /** The next H.264 packet (first bytes 0, 96) the other client has received, or null. */
    static Object[] video(WireClient other) {
        // read(0) takes frames without waiting. Every frame that is not video is consumed and
        // dropped, so a later await cannot see it.
        for (Object[] f = other.read(0); f != null; f = other.read(0)) {
            // f[0] is the frame type and f[2] the payload. Video payloads start with 0, 96, as the
            // frames these tests send do.
            if ((Integer) f[0] == PocWire.VIDEO_DATA_IN && ((byte[]) f[2])[0] == 0 && ((byte[]) f[2])[1] == 96) return f;
        }
        return null;
    }

    @Test
    public void refusals_theCalledMemberRefusesMyCall_andEndingACallIHaveNotAcceptedRefusesIt() throws Exception {
        try (WireClient dispatcher = new WireClient("dispatcher", "dispatch1")) {
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
            // Starts a call from Alice to the dispatcher through the voice-chat entry of the
            // member menu.
            memberMenu(mainView, "Operations", "Dispatcher").getContentView().findViewById(R.id.Button_usermenu_AudioChat).performClick();
            Object[] invite = dispatcher.await(PocWire.VIDEO_CTRL_IN, 5000);
            assertNotNull("the member is called", invite);
            assertEquals(2, invite[2]);
            assertEquals("a voice call (the new audio protocol by default)", 26, ((byte[]) invite[3])[0]);
            AppHost.run(300);
            assertTrue(screen(mainView), screen(mainView).contains("Waiting for answer"));

            // The dispatcher answers control 3 with payload 0, refusing Alice's call.
            dispatcher.send(PocWire.VIDEO_CTRL, 1002L, 3, new byte[]{0});
            pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_acceptVideo) == null);
            assertNull("the call screen closes", videoView(mainView, R.id.ImageView_acceptVideo));
            assertEquals("Request rejected", ShadowToast.getTextOfLatestToast());

            // A fresh video-call invite, which Alice then ends before accepting.
            dispatcher.send(PocWire.VIDEO_CTRL, 1002L, 2, new byte[]{10});
            pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_endVideo) != null);
            videoView(mainView, R.id.ImageView_endVideo).performClick();
            Object[] answer = dispatcher.await(PocWire.VIDEO_CTRL_IN, 5000);
            assertNotNull("the caller is answered", answer);
            assertEquals("a reply, not an end", 3, answer[2]);
            assertEquals("refused", 0, ((byte[]) answer[3])[0]);
            AppHost.run(300);
            assertNull("the call screen closes", videoView(mainView, R.id.ImageView_endVideo));
        }
    }

    @Test
    public void theDispatcherMonitorsAMemberUntilTheDispatcherEndsIt() throws Exception {
        try (WireClient alice = new WireClient("alice", "alice1")) {
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "dispatcher", "dispatch1");
            PopupWindow menu = memberMenu(mainView, "Operations", "Alice");
            View monitor = menu.getContentView().findViewById(R.id.Button_usermenu_videoMonitor);
            assertEquals(View.VISIBLE, monitor.getVisibility());
            monitor.performClick();
            Object[] invite = alice.await(PocWire.VIDEO_CTRL_IN, 5000);
            assertNotNull("the member's camera is asked for", invite);
            // [1] here carries the dispatcher's ID, 1001, the user asking for her camera.
            assertEquals(1001L, invite[1]);
            assertEquals(12, ((byte[]) invite[3])[0]);

            // Alice accepts with payload 1.
            alice.send(PocWire.VIDEO_CTRL, 1001L, 3, new byte[]{1});
            pollUntil(mainView, () -> screen(mainView).contains("Video monitor"));
            assertTrue(screen(mainView), screen(mainView).contains("Video monitor"));
            alice.send(PocWire.VIDEO_DATA, new long[]{1001L}, new byte[]{0, 96, 0, 0, 0, 0, 0, 0, 0, 1, 0x65, 1, 2, 3}); // her camera's H.264 frame
            // Waits until the decoded frame takes the icon's place, shown by the icon going GONE.
            pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_videoCenter).getVisibility() == View.GONE);
            assertEquals("her video takes the place of the icon", View.GONE, videoView(mainView, R.id.ImageView_videoCenter).getVisibility());

            // The monitoring side ends it, so Alice receives control 4.
            videoView(mainView, R.id.ImageView_endVideo).performClick();
            Object[] end = alice.await(PocWire.VIDEO_CTRL_IN, 5000);
            assertNotNull("the member is told the monitoring ended", end);
            assertEquals(4, end[2]);
            AppHost.run(300);
            assertNull(videoView(mainView, R.id.ImageView_acceptVideo));
        }
    }

    /** A monitored member's frame carries its rotation in an SEI message: the session takes it, and the decoder gets the picture alone. */
    @Test
    public void theRotationInAFramesSeiIsTakenAndThePictureAloneIsDecoded() throws Exception {
        // Copy-on-write, so buffers added in the codec callback are seen by the test's reads
        // without locking.
        java.util.List<byte[]> decoded = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Records each input buffer the decoder is given, then copies it to output as setUp's
        // decoders do.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            decoded.add(b);
            out.put(b);
        }));
        try (WireClient alice = new WireClient("alice", "alice1")) {
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "dispatcher", "dispatch1");
            memberMenu(mainView, "Operations", "Alice").getContentView().findViewById(R.id.Button_usermenu_videoMonitor).performClick();
            assertNotNull(alice.await(PocWire.VIDEO_CTRL_IN, 5000));
            alice.send(PocWire.VIDEO_CTRL, 1001L, 3, new byte[]{1});
            pollUntil(mainView, () -> screen(mainView).contains("Video monitor"));
            byte[] picture = {0, 0, 0, 1, 0x65, 1, 2, 3};
            // H.264 SEI, payload type 96, 4 bytes: rotation 90 (00 00 00 5A, with the emulation-prevention 03 after two zeros)
            byte[] frame = {0, 96, 0, 0, 0, 0, 0, 0, 0, 1, 6, 96, 4, 0, 0, 3, 0, 90, (byte) 0x80, 0, 0, 0, 1, 0x65, 1, 2, 3};
            // Resends the frame, at most 5 times, each followed by a poll of up to 10 s, until the
            // decoder has had some input.
            for (int i = 0; i < 5 && decoded.isEmpty(); i++) {
                alice.send(PocWire.VIDEO_DATA, new long[]{1001L}, frame);
                pollUntil(mainView, () -> !decoded.isEmpty());
            }
            // The decoder gets only the start code and slice: the 0, 96 prefix and the SEI unit
            // are stripped first.
            assertArrayEquals(picture, decoded.get(0));
            // The session is keyed by the monitored member's ID, Alice's 1002.
            assertEquals(90, mainView.getVideoSessionManager().getVideoSession(1002L).getLastOrientation());
        }
    }

    /** The server forbids Carol video monitoring (her video restriction 1): her member menu offers the video call, not the monitor. */
    @Test
    public void videoMonitorIsOfferedOnlyWhereTheServerAllowsIt() throws Exception {
        try (WireClient bob = new WireClient("bob", "bob1")) {
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "carol", "carol1");
            View menu = memberMenu(mainView, "Operations", "Bob").getContentView();
            assertEquals(View.VISIBLE, menu.findViewById(R.id.Button_usermenu_videoCall).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.Button_usermenu_videoMonitor).getVisibility());
        }
    }

    @Test
    public void theDispatcherMonitorsMeMyCameraReachesThemUntilTheyEndIt() throws Exception {
        try (WireClient dispatcher = new WireClient("dispatcher", "dispatch1")) {
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
            // Invite payload 12: the dispatcher asks to monitor Alice.
            dispatcher.send(PocWire.VIDEO_CTRL, 1002L, 2, new byte[]{12});
            pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_acceptVideo) != null);
            videoView(mainView, R.id.ImageView_acceptVideo).performClick();
            Object[] reply = dispatcher.await(PocWire.VIDEO_CTRL_IN, 5000);
            assertNotNull("the dispatcher gets the answer", reply);
            assertEquals(1, ((byte[]) reply[3])[0]);
            // Feeds camera frames until the dispatcher has received a video packet.
            assertNotNull("my camera reaches the dispatcher", cameraVideo(mainView, () -> video(dispatcher)));

            dispatcher.send(PocWire.VIDEO_CTRL, 1002L, 4, new byte[]{0});
            pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_endVideo) == null);
            assertNull("the video screen closes", videoView(mainView, R.id.ImageView_endVideo));
        }
    }

    @Test
    public void theCameraIconUploadsLiveToTheVideoDispatcherChosenInSettings() throws Exception {
        try (WireClient alice = new WireClient("alice", "alice1")) {
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "dispatcher", "dispatch1");
            openSettingsGroup(mainView, "Video");
            Spinner dispatchers = (Spinner) mainView.findViewById(R.id.Spinner_setVideoDispatcher);
            // Every entry naming Alice is selected in turn, so the last match wins.
            for (int i = 0; i < dispatchers.getCount(); i++) {
                if (String.valueOf(dispatchers.getItemAtPosition(i)).contains("Alice")) dispatchers.setSelection(i);
            }
            AppHost.run(300);
            // Back to the first tab, where the camera icon is.
            mainView.findViewById(R.id.LinearLayout_tab1).performClick();
            AppHost.run(300);

            View camera = mainView.findViewById(R.id.ImageView_camera);
            assertEquals(View.VISIBLE, camera.getVisibility());
            camera.performClick();
            Object[] invite = alice.await(PocWire.VIDEO_CTRL_IN, 5000);
            assertNotNull("the video dispatcher is asked to watch", invite);
            assertEquals(2, invite[2]);
            assertEquals("upload to a user", 15, ((byte[]) invite[3])[0]);
            alice.send(PocWire.VIDEO_CTRL, 1001L, 3, new byte[]{1});
            AppHost.run(300);
            assertNotNull("the video screen shows", videoView(mainView, R.id.ImageView_endVideo));
            // The stream's first packet is sound, since the microphone starts without any camera
            // frames.
            assertNotNull("the live stream's sound reaches the video dispatcher", alice.await(PocWire.VIDEO_DATA_IN, 5000));
        }
    }

    @Test
    public void withNoVideoDispatcherTheCameraIconUploadsToTheServerWhichKeepsTheVideo() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        // No video dispatcher is chosen for Alice, so the upload goes to the server.
        mainView.findViewById(R.id.ImageView_camera).performClick();
        pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_endVideo) != null);
        assertTrue(screen(mainView), screen(mainView).contains("Video upload"));
        assertNotNull("the server keeps the camera's video", cameraVideo(mainView,
                () -> server.upload(1002L) == null ? null : server.upload(1002L).stream().filter(p -> p[0] == 0 && p[1] == 96).findFirst().orElse(null)));

        videoView(mainView, R.id.ImageView_endVideo).performClick();
        AppHost.run(300);
        assertNull("the video screen closes", videoView(mainView, R.id.ImageView_endVideo));
    }

    @Test
    public void aCameraThatListsNoSeparateVideoSizesStillUploadsItsVideo() throws Exception {
        MainView mainView = AppHost.start();
        Camera device = Camera.open(0); // a device whose camera records at its preview sizes
        // The parameters are changed before login, so the app's later use of the camera sees them
        // without that key.
        device.getParameters().remove("video-size-values");
        device.release();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        mainView.findViewById(R.id.ImageView_camera).performClick();
        pollUntil(mainView, () -> videoView(mainView, R.id.ImageView_endVideo) != null);
        assertNotNull("the server keeps the camera's video", cameraVideo(mainView,
                () -> server.upload(1002L) == null ? null : server.upload(1002L).stream().filter(p -> p[0] == 0 && p[1] == 96).findFirst().orElse(null)));
    }

    static void openSettingsGroup(MainView mainView, String group) {
        // The fourth tab holds the settings; 500 ms lets them lay out before the search.
        mainView.findViewById(R.id.LinearLayout_tab4).performClick();
        AppHost.run(500);
        View header = find(mainView.getWindow().getDecorView(), group);
        while (!header.hasOnClickListeners()) header = (View) header.getParent();
        header.performClick();
        AppHost.run(500);
    }

    static void broadcast(String action) {
        // An implicit intent with no package, and 300 ms of app time for receivers and the screen
        // to react.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        AppHost.run(300);
    }

    static long sizeOfFiles(String dir) {
        File[] files = new File(dir).listFiles();
        // -1 when the directory is missing or empty, otherwise the sum of file lengths. E.g. files
        // of 100 and 50 bytes give 150, and one empty file gives 0, so "> 0" means some bytes were
        // written.
        long size = files == null || files.length == 0 ? -1 : 0;
        for (File f : files == null ? new File[0] : files) size += f.length();
        return size;
    }

    /** The device's H.264 encoder marks its key frames; the host's codec only copies the input's flags, so here each frame is one. */
    @Implements(MediaCodec.class)
    public static class KeyFrameEncoder extends ShadowMediaCodec {
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // Marks every dequeued output buffer as a sync frame, so each encoded frame counts as
            // a key frame.
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            if (index >= 0) info.flags |= MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            return index;
        }
    }

    @Test
    public void theBodyCamKeysRecordAnAudioFileAndAVideoWithAPhotoTakenMeanwhileAndASecondPressStopsEachRecording() throws Exception {
        ShadowBuild.setModel("DSJ-HIKN1A1"); // a body-cam whose keys come as broadcasts
        MainView mainView = AppHost.start();
        String audioDir = Config.getAudioPath(mainView);

        // The first AUDIO key press starts an audio recording, and the second press stops it.
        broadcast("com.hikvision.keyevent.AUDIO");
        assertTrue(screen(mainView), screen(mainView).contains("Record audio"));
        // Waits until more than 3000 bytes of AAC are on disk; at about 16000 input bytes a second
        // this takes a fraction of a second.
        pollUntil(mainView, () -> sizeOfFiles(audioDir) > 3000);
        broadcast("com.hikvision.keyevent.AUDIO");
        assertNull("a second press ends the recording", videoView(mainView, R.id.ImageView_endVideo));
        long size = sizeOfFiles(audioDir);
        assertTrue("an AAC file was written: " + size, size > 3000);
        // One more second of app time with an unchanged size shows the recorder really stopped.
        AppHost.run(1000);
        assertEquals("nothing more is written", size, sizeOfFiles(audioDir));

        // video: the camera's frames are recorded into an MP4; the photo key saves one as a JPEG
        String videoDir = Config.getVideoPath(mainView), photoDir = Config.getPicturePath(mainView);
        broadcast("com.hikvision.keyevent.RECORD");
        assertNotNull("the video screen shows", videoView(mainView, R.id.ImageView_endVideo));
        AppHost.run(300);
        Camera camera = mainView.getVideoRecoderManager().getCamera();
        Camera.Size preview = camera.getParameters().getPreviewSize();
        broadcast("com.hikvision.keyevent.CAPTURE");
        // At least 20 frames (1.4 s of app time), and up to 100 while no photo exists yet.
        for (int frame = 0; frame < 20 || sizeOfFiles(photoDir) <= 0 && frame < 100; frame++) { // the camera's frames, 15 a second
            shadowOf(camera).invokePreviewCallback(new byte[preview.width * preview.height * 3 / 2]);
            AppHost.run(70);
        }
        assertTrue("a photo was written: " + sizeOfFiles(photoDir), sizeOfFiles(photoDir) > 0);
        broadcast("com.hikvision.keyevent.RECORD");
        assertNull("a second press ends the recording", videoView(mainView, R.id.ImageView_endVideo));
        // The MP4 is completed after the stop, so the size is polled.
        pollUntil(mainView, () -> sizeOfFiles(videoDir) > 0);
        assertTrue("a video was written: " + sizeOfFiles(videoDir), sizeOfFiles(videoDir) > 0);
        // Only the first listed name is checked; each directory is expected to hold one file.
        assertTrue(Arrays.toString(new File(videoDir).list()), new File(videoDir).list()[0].endsWith(".mp4"));
        assertTrue(Arrays.toString(new File(photoDir).list()), new File(photoDir).list()[0].endsWith(".jpg"));
    }

    @Test
    public void withNoCameraTheVideoIconHidesAndTheUsbCameraShowsNotConnected_untilAUsbVideoDeviceIsAttachedWhoseVideoTheIconUploads() throws Exception {
        MainView mainView = AppHost.start();
        // Cleared after start but before login, so the login's icon check finds no camera.
        ShadowCamera.clearCameraInfo(); // a device without a camera of its own
        AppHost.login(mainView, "127.0.0.1", "dispatcher", "dispatch1");
        assertEquals("no camera to upload from", View.GONE, mainView.findViewById(R.id.ImageView_camera).getVisibility());

        openSettingsGroup(mainView, "Video");
        TextView status = (TextView) mainView.findViewById(R.id.TextView_UVCCamera_Status);
        assertTrue(status.isShown());
        assertEquals("Not connected", status.getText().toString());
        // Tapping the USB camera row with nothing attached leaves the status unchanged.
        mainView.findViewById(R.id.RelativeLayout_UVCCamera).performClick();
        AppHost.run(500);
        assertEquals("nothing to ask permission for", "Not connected", status.getText().toString());

        // a USB camera (class 14, video) is plugged in, and the person allows the app to use it
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1234, 0x5678, 14, 1, 0, "Maker", "USB camera", "1.0",
                new UsbConfiguration[0], "C1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "C1";
                    }
                });
        // Added with permission already granted (true), so no request is needed before the status
        // changes.
        shadowOf((UsbManager) mainView.getSystemService(android.content.Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        AppHost.run(500);
        assertEquals("Connected", status.getText().toString());
        mainView.findViewById(R.id.LinearLayout_tab1).performClick();
        AppHost.run(300);
        assertEquals("the USB camera to upload from", View.VISIBLE, mainView.findViewById(R.id.ImageView_camera).getVisibility());
        mainView.findViewById(R.id.ImageView_camera).performClick(); // the upload goes to the server, from the USB camera's frames
        // The upload is kept under the dispatcher's own ID, 1001, and counts once a packet
        // starting 0, 96 arrives.
        BooleanSupplier video = () -> server.upload(1001L) != null && server.upload(1001L).stream().anyMatch(p -> p[0] == 0 && p[1] == 96);
        pollUntil(mainView, video);
        assertTrue("the server keeps the USB camera's video", video.getAsBoolean());
    }

    static View find(View v, String text) {
        // Depth-first search for the first shown TextView whose text equals the given text
        // exactly; null when there is none.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
