/*
 * Exercises push-to-talk and voice playback end to end. Alice's app talks to a loopback PoC server
 * while bob, a wire client, starts and ends talks, sends audio and waits for TALKER_START, AUDIO
 * and TALKER_END. Before each test setUp fakes the device: overlay permission granted, storage
 * reported free, and a microphone that gives 0x21 bytes at real-time pace. tearDown removes that
 * microphone source before closing bob and the server. Results are read through the floating
 * speaker view, the latest popup, WAV files in the active group's folder, AudioTrack data caught
 * by a listener, and the chat list.
 */
package com.jaltatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatix.common.Config;
import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/** Talk with the PTT key; receive a talk and replay voices. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
    private PocServer server;
    private WireClient bob;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        // bob connects before alice logs in, in every test here.
        bob = new WireClient("bob", "bob1");
        // the overlay permission the app asks for at start (checkFloatPermission), granted: the speaker view floats
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // a device with 4 GB free (Robolectric's storage reports none, and the app then deletes old recordings)
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20);
        // the microphone: 8 kHz 16-bit samples of 0x2121, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean isBlocking) {
                // 8 kHz of 16-bit samples is 16 bytes a millisecond, so a 1600-byte read sleeps
                // 100 ms, as a real microphone would block; an interrupt ends the read with 0
                // bytes.
                try { Thread.sleep(size / 16); } catch (InterruptedException e) { return 0; }
                // With every byte 0x21, each 16-bit sample is 0x2121 in either byte order.
                Arrays.fill(buf, offset, offset + size, (byte) 0x21);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        bob.close();
        server.stop();
    }

    /**
     * Touches at (1,1), then advances 500 ms so the app and the server react before the caller
     * checks.
     */
    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        AppHost.run(500);
    }

    @Test
    public void holdingThePttButtonSendsTheMicrophoneToTheGroupAndRecordsIt() throws Exception {
        MainView mainView = AppHost.start();
        // Both preferences are set before login, so they are in place when the talk starts and is
        // recorded.
        AndroidUtil.saveSharedPreferences(mainView, "RecordAudio", true);
        AndroidUtil.saveSharedPreferences(mainView, "SaveAudioLocal", true);
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        View ptt = mainView.findViewById(R.id.Button_SpkBtn);

        touch(ptt, MotionEvent.ACTION_DOWN);
        // AppHost.await waits on bob for the given message type; index 2 of TALKER_START carries
        // the talker's name.
        Object[] talker = AppHost.await(bob, PocWire.TALKER_START);
        assertNotNull("Bob hears a talker", talker);
        assertEquals("Alice", talker[2]);
        Object[] audio = AppHost.await(bob, PocWire.AUDIO);
        assertNotNull("Alice's microphone reaches Bob", audio);
        assertEquals("Alice", AppHost.speakerView());
        assertTrue("the screen is lit while calling", SettingsTest.screenHeld());
        // One AUDIO payload is expected to be 1600 bytes, 100 ms at 16 bytes a millisecond, all
        // 0x21 as the fake microphone produces them.
        byte[] mic = new byte[1600];
        Arrays.fill(mic, (byte) 0x21);
        assertArrayEquals(mic, (byte[]) audio[1]);

        // Release must end the talk, remove the speaker view and let the screen turn off again.
        touch(ptt, MotionEvent.ACTION_UP);
        assertNotNull("release ends the talk", bob.await(PocWire.TALKER_END, 5000));
        assertNull(AppHost.speakerView());
        assertFalse(SettingsTest.screenHeld());

        File[] saved = saved(mainView);
        assertTrue("own speech saved", saved != null && saved.length == 1 && saved[0].getName().startsWith("Alice-"));
        byte[] wav = java.nio.file.Files.readAllBytes(saved[0].toPath());
        // The file is a 44-byte WAV header followed by the sound; the first 1600 bytes after the
        // header must equal the first microphone chunk.
        assertTrue(wav.length >= 44 + 1600);
        assertArrayEquals(mic, Arrays.copyOfRange(wav, 44, 44 + 1600));
    }

    /** The voices saved in the active group's folder, once one is there with its sound after the header (bounded wait). */
    static File[] saved(MainView mainView) {
        File dir = new File(Config.getAudioPath(mainView), "alice-group-1");
        // Waits in 100 ms steps, at most 50 of them (5 s), until the folder holds a first file
        // longer than the 44-byte header, then returns whatever is there, which can still be null
        // or empty if the wait ran out.
        for (int t = 0; t < 50 && (dir.list() == null || dir.list().length == 0 || dir.listFiles()[0].length() <= 44); t++) AppHost.run(100);
        return dir.listFiles();
    }

    @Test
    public void aHeldPttEndsAtTheTimeLimit() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        touch(mainView.findViewById(R.id.Button_SpkBtn), MotionEvent.ACTION_DOWN);
        // until reports whether the condition came true within 3 s; the speaker view reading Alice
        // means the floor was granted.
        assertTrue("granted", AppHost.until(() -> "Alice".equals(AppHost.speakerView()), 3000));
        // After 55 s of holding there is no TALKER_END yet; 5 s more reaches 60 s, where the app
        // must end the talk by itself.
        AppHost.run(55000);
        assertNull("still talking after 55 s", bob.await(PocWire.TALKER_END, 100));
        AppHost.run(5000);
        assertNotNull("the default limit is one minute", AppHost.await(bob, PocWire.TALKER_END));
        assertNull(AppHost.speakerView());
    }

    /**
     * Unlike the SOS test's helper, this one takes a repeat count and runs 300 ms of clock after
     * each event.
     */
    static void key(MainView mainView, int action, int keyCode, int repeat) {
        mainView.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, repeat));
        AppHost.run(300);
    }

    @Test
    public void thePttKeyIsRefusedWhileAnotherTalksAndWorksOnceTheFloorIsFree() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        bob.talkStart();
        assertNotNull(bob.await(PocWire.TALK_RESULT, 5000));
        assertTrue(AppHost.until(() -> "Bob".equals(AppHost.speakerView()), 3000));

        // F7 is pressed while bob holds the floor; the refusal text is looked up at ERR_FLOOR_BUSY
        // in the service's PoC strings.
        key(mainView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F7, 0);
        String busy = mainView.getService().getPocStrings()[PocWire.ERR_FLOOR_BUSY];
        assertTrue("the app says someone else talks", AppHost.until(() -> infoShown(busy), 3000));
        assertEquals("Bob keeps the floor", "Bob", AppHost.speakerView());
        key(mainView, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F7, 0);

        bob.talkEnd();
        // Alice presses again only after the speaker view clears, so this request meets a free
        // floor.
        assertTrue(AppHost.until(() -> AppHost.speakerView() == null, 3000));
        key(mainView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F7, 0);
        Object[] talker = bob.await(PocWire.TALKER_START, 5000);
        assertNotNull("the free floor is granted", talker);
        assertEquals("Alice", talker[2]);
        key(mainView, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F7, 0);
        assertNotNull(bob.await(PocWire.TALKER_END, 5000));
    }

    static boolean infoShown(String text) {
        // Looks only at the most recent popup the application shadow recorded, and only while it
        // is still showing.
        android.widget.PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return info != null && info.isShowing() && AppHost.texts(info.getContentView()).contains(text);
    }

    @Test
    public void aTalkHeardShowsTheTalkerIsSavedAndTheMenuKeyHeldReplaysIt() throws Exception {
        MainView mainView = AppHost.start();
        AndroidUtil.saveSharedPreferences(mainView, "RecordAudio", true);
        AndroidUtil.saveSharedPreferences(mainView, "SaveAudioLocal", true);
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Appends every byte any AudioTrack writes; writes here and reads in contains both lock
        // played, because playback may run on another thread.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                synchronized (played) { played.write(data, 0, data.length); }
            }
        });

        byte[] voice = new byte[3200];
        // A ramp of i*7 wrapping at a byte, so a match in the played data cannot come from silence
        // or a constant fill; 3200 bytes is 200 ms.
        for (int i = 0; i < voice.length; i++) voice[i] = (byte) (i * 7);
        bob.talkStart();
        bob.audio(voice);
        assertTrue("the talker is shown", AppHost.until(() -> "Bob".equals(AppHost.speakerView()), 3000));
        bob.talkEnd();
        assertTrue(AppHost.until(() -> AppHost.speakerView() == null, 3000));

        File[] saved = saved(mainView);
        assertTrue("received voice saved", saved != null && saved.length == 1);
        assertTrue(saved[0].getName(), saved[0].getName().startsWith("Bob-"));
        byte[] wav = java.nio.file.Files.readAllBytes(saved[0].toPath());
        // Everything after the 44-byte header must equal bob's 3200 bytes exactly, with nothing
        // added.
        assertArrayEquals(voice, Arrays.copyOfRange(wav, 44, wav.length));

        synchronized (played) { played.reset(); }
        // Six MENU down events with repeat counts 0 to 5, 300 ms apart, make a hold of about 1.8 s
        // before the up event.
        for (int repeat = 0; repeat <= 5; repeat++) key(mainView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, repeat);
        key(mainView, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0);
        // Polls up to 5 s for the whole ramp to appear anywhere in what was played.
        for (int t = 0; t < 50 && !contains(played, voice); t++) AppHost.run(100);
        assertTrue("the last voice is played again", contains(played, voice));
    }

    @Test
    public void aMonitoredGroupsTalkIsHeardUntilMonitoringEnds() throws Exception {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "dispatcher", "dispatch1");
        // bob moves to group 2 while the dispatcher stays in Operations, so bob's talk can reach
        // the dispatcher only through monitoring Patrol.
        bob.enter(2);
        GroupTest.menu(mainView, "Patrol", R.id.Button_monitorGroup); // the dispatcher stays in Operations
        bob.talkStart();
        bob.audio(new byte[3200]);
        assertTrue("Bob's talk in Patrol is heard", AppHost.until(() -> "Bob".equals(AppHost.speakerView()), 3000));
        bob.talkEnd();
        assertTrue(AppHost.until(() -> AppHost.speakerView() == null, 3000));

        // The same menu button a second time turns monitoring off; 2 s after bob's new talk, no
        // speaker is shown.
        GroupTest.menu(mainView, "Patrol", R.id.Button_monitorGroup);
        bob.talkStart();
        bob.audio(new byte[3200]);
        AppHost.run(2000);
        assertNull("no longer monitored", AppHost.speakerView());
    }

    /**
     * Save audio = Database: a talk heard is kept in its group's chat as the codec's stream of
     * it (the replay decodes it to 16-bit samples, which the host's AudioTrack doesn't report).
     */
    @Test
    public void withSaveAudioInTheDatabaseATalkHeardIsKeptCodedInItsGroupsChat() throws Exception {
        // Opens the settings page found by the PTTCall string; spinner item 1 there is Database.
        MainView mainView = SettingsTest.settingsPage(RuntimeEnvironment.getApplication().getString(R.string.PTTCall));
        ((android.widget.Spinner) mainView.findViewById(R.id.Spinner_saveAudio)).setSelection(1); // Database
        AppHost.run(300);
        mainView.findViewById(R.id.LinearLayout_tab1).performClick();
        byte[] voice = new byte[3200];
        // Even bytes stay 0 and odd bytes are 0x21, so each little-endian sample is 0x2100.
        for (int i = 1; i < voice.length; i += 2) voice[i] = 0x21; // samples of 0x2100
        bob.talkStart();
        assertTrue(AppHost.until(() -> "Bob".equals(AppHost.speakerView()), 3000));
        // Audio goes out only once the speaker view shows Bob, so the talk is already under way
        // when it arrives.
        bob.audio(voice);
        AppHost.run(500);
        bob.talkEnd();

        mainView.findViewById(R.id.FrameLayout_tab3).performClick();
        android.widget.ListView chats = mainView.getSortMessageManager().getListView();
        // Tab 3 lists conversations; the first row starting with Operations shows the voice was
        // filed under its group.
        assertTrue("the voice is kept in its group's chat", AppHost.until(() -> AppHost.texts(chats).startsWith("Operations"), 5000));
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        AppHost.run(500);
        android.widget.ListView rows = mainView.findViewById(R.id.ListView_detailMessageList);
        // The last row of the opened chat, the newest message.
        com.jaltatix.entity.MyMessage row = (com.jaltatix.entity.MyMessage) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
        assertEquals(2, row.getContentType());
        byte[] coded = new byte[100]; // 10 bytes a 20 ms frame (EVRC, the default codec): the samples' high bytes
        Arrays.fill(coded, (byte) 0x21);
        // 3200 bytes are 1600 samples, 200 ms, so 10 frames of 20 ms give 10 × 10 = 100 coded
        // bytes, each the samples' high byte 0x21.
        assertArrayEquals(coded, row.getData());
    }

    /**
     * Takes a copy under the lock so the listener can keep writing, then returns true only if
     * voice occurs as one unbroken run somewhere in the copy.
     */
    static boolean contains(ByteArrayOutputStream played, byte[] voice) {
        byte[] all;
        synchronized (played) { all = played.toByteArray(); }
        outer:
        for (int i = 0; i + voice.length <= all.length; i++) {
            // Any byte that differs moves the search to the next start offset.
            for (int j = 0; j < voice.length; j++) if (all[i + j] != voice[j]) continue outer;
            return true;
        }
        return false;
    }
}
