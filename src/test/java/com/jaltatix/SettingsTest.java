/*
 * Robolectric tests that log Alice into MainView against a local PocServer, open a Settings group
 * by tapping its visible text, change a setting and check its effect. withText and tap find and
 * click rows by their shown text, and settingsPage chains start, login and the two taps. Effects
 * are observed from outside: a second WireClient sees the talk start and end, the shadow tone
 * generator and SoundPool record prompts, and private fields are read by reflection. The server
 * must be running before settingsPage logs in, which the @Before method ensures.
 */
package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaltatix.common.Constant;
import com.jaltatix.manager.FloatWindowManager;
import com.jaltatix.manager.SoundPlayManager;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;

/** Change settings (and their effect), assign hardware keys. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Each test gets a fresh server, and settingsPage logs in to it at 127.0.0.1.
     */
    private PocServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The view showing the text, or null. */
    static View withText(View v, String text) {
        // The search is depth-first in child order, and an invisible view cuts off its whole
        // subtree, so text on hidden rows never matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so styled (spanned) text matches the plain string
        // too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text where a person would: its nearest clickable row. */
    public static void tap(MainView mainView, String text) {
        // The text must sit inside some clickable ancestor; the climb below casts each parent to
        // View and only stops at a clickable one.
        View v = withText(mainView.getWindow().getDecorView(), text);
        assertNotNull(text + " shown", v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Running the looper for 300 ms lets the click's posted work, such as a page switch or a
        // dialog, settle before the next step.
        AppHost.run(300);
    }

    public static MainView settingsPage(String group) {
        MainView mainView = AppHost.start();
        View login = mainView.findViewById(R.id.LoginBtn);
        // The login runs only when the login screen is shown, so the helper serves both a fresh
        // start and one that already shows the main view.
        if (login != null && login.isShown()) AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        // The Settings tab is found by its string resource, then the group by its label, e.g.
        // "Voice", "Display" or "Other".
        tap(mainView, mainView.getString(R.string.setting));
        tap(mainView, group);
        return mainView;
    }

    /** A switch turned on the Settings page shows the same way after the app starts again. */
    @Test
    public void aSettingChangedIsKeptAcrossARestart() {
        MainView mainView = settingsPage("Voice");
        CompoundButton busyAlert = mainView.findViewById(R.id.Switch_busyAlert);
        // The starting state is recorded rather than assumed, so the test holds whichever way the
        // switch starts.
        boolean before = busyAlert.isChecked();
        tap(mainView, "Busy alert");
        assertEquals(!before, busyAlert.isChecked());
        // Finishing and running the looper lets the first activity tear down before the second
        // start reads the saved value.
        mainView.finish();
        AppHost.run(300);

        MainView again = settingsPage("Voice");
        assertTrue(again.findViewById(R.id.Switch_busyAlert).isShown());
        assertEquals(!before, ((CompoundButton) again.findViewById(R.id.Switch_busyAlert)).isChecked());
    }

    /** A key pressed in the "Customize PTT button" dialog becomes the PTT key. */
    @Test
    public void aCustomizedKeyTalks() throws Exception {
        // Bob is a second client logged in over the wire; his received TALKER_START and TALKER_END
        // messages are how these tests see that Alice talks.
        WireClient bob = new WireClient("bob", "bob1");
        try {
            MainView mainView = settingsPage("Other");
            tap(mainView, "Customize PTT button");
            Dialog dialog = ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The key goes to the dialog, which is in front and captures it; the activity only
            // gets F5 after the dialog has closed.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F5));
            AppHost.run(300);
            assertFalse("the dialog closes on the key", dialog.isShowing());

            mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5));
            Object[] talker = bob.await(PocWire.TALKER_START, 5000);
            assertNotNull("the new key talks", talker);
            // Index 2 of the TALKER_START message holds the talker's display name.
            assertEquals("Alice", talker[2]);
            mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F5));
            assertNotNull("its release ends the talk", bob.await(PocWire.TALKER_END, 5000));
        } finally {
            bob.close();
        }
    }

    /** Map = Google, then the Map tab: Play services' renderer is absent here, and the page says so as on such a device. */
    @Test
    public void googleMapWithoutPlayServicesSaysSo() {
        MainView mainView = settingsPage("Display");
        Spinner maps = mainView.findViewById(R.id.Spinner_map);
        // The entry is chosen by its text, so the test does not depend on the spinner's order;
        // without a "Google" entry the selection is left unchanged.
        for (int i = 0; i < maps.getCount(); i++) if ("Google".equals(maps.getItemAtPosition(i))) maps.setSelection(i);
        AppHost.run(300);
        mainView.findViewById(R.id.LinearLayout_tab2).performClick();
        AppHost.run(500);
        assertTrue(mainView.isShowingMap());
        String page = AppHost.texts(mainView.getWindow().getDecorView());
        assertTrue(page, page.contains("won't run without Google Play services"));
    }

    /** The QR code icon (shown where provisioning enables it) shows a code that reads as the account. */
    @Test
    public void myQRCodeReadsAsTheAccount() throws Exception {
        // The flag is saved before the app starts, so the Other page shows the QR code icon.
        AndroidUtil.saveSharedPreferences(RuntimeEnvironment.getApplication(), Constant.EnableQRCode, true);
        MainView mainView = settingsPage("Other");
        mainView.findViewById(R.id.ImageView_qrcode).performClick();
        AppHost.run(300);
        // The dialog's appcompat custom frame holds an ImageView; its bitmap is copied to ARGB
        // pixels and decoded with ZXing's QR reader.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        Bitmap qr = ((BitmapDrawable) ((ImageView) custom.getChildAt(0)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("alice", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
    }

    /** A private field of the object, as the screen shows it (the floating views, the prompt player's last sound). */
    static Object field(Class<?> cls, Object of, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on cls itself, and a null object reads a
        // static field, as screenHeld does.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** Whether the screen is held lit (AndroidUtil's screen wake lock). */
    static boolean screenHeld() throws ReflectiveOperationException {
        android.os.PowerManager.WakeLock lock = (android.os.PowerManager.WakeLock) field(com.jaltatix.util.AndroidUtil.class, null, "ScreenWakeLock");
        // A lock that was never created counts as not held.
        return lock != null && lock.isHeld();
    }

    /** Whether the prompt player's last sound is the raw file; its load completes as on a device, and it plays. */
    static boolean lastPromptIs(int raw) throws ReflectiveOperationException {
        SoundPool pool = (SoundPool) field(SoundPlayManager.class, PocService.Self.getSoundPlayManager(), "onceSoundPool");
        try {
            // The load is completed by hand as a device would do it; either exception means this
            // raw file is not the one the pool loaded, so the answer is false.
            shadowOf(pool).notifyResourceLoaded(raw, true);
        } catch (IllegalArgumentException | NullPointerException notThatSound) {
            return false;
        }
        return shadowOf(pool).wasResourcePlayed(raw);
    }

    static String tones() {
        StringBuilder sb = new StringBuilder();
        // Tone types are joined by spaces, e.g. a single tone of type 2 gives "2".
        for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones()) sb.append(t.type()).append(' ');
        return sb.toString().trim();
    }

    /** Voice page: the chosen start tone, no end tone once "Speech prompting end" is off, and the busy tone once "Busy alert" is on. */
    @Test
    public void theVoicePageSetsTheTalkTonesAndTheBusyAlert() throws Exception {
        ShadowSettings.setCanDrawOverlays(true); // the overlay permission the app asks for, granted: the speaker view floats
        WireClient bob = new WireClient("bob", "bob1");
        try {
            MainView mainView = settingsPage("Voice");
            ((Spinner) mainView.findViewById(R.id.Spinner_StartSendPrompt)).setSelection(2); // "Sound 3"
            ((Spinner) mainView.findViewById(R.id.Spinner_EndSendPrompt)).setSelection(4); // "Sound 5"
            // This tap turns the end prompt off; resetting the recorded tones next makes only this
            // talk's tones count.
            tap(mainView, "Speech prompting end");
            ShadowToneGenerator.reset();
            mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F7));
            assertNotNull(bob.await(PocWire.TALKER_START, 5000));
            AppHost.run(300);
            // Selection index 2 plays as tone type 2; any end tone would add to the string, so it
            // staying "2" after release shows none played.
            assertEquals("Sound 3 at the start", "2", tones());
            mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F7));
            assertNotNull(bob.await(PocWire.TALKER_END, 5000));
            AppHost.run(300);
            assertEquals("no end tone", "2", tones());

            // Bob takes the floor, and with the overlay permission granted the floating speaker
            // view shows his name.
            bob.talkStart();
            assertTrue(AppHost.until(() -> "Bob".equals(AppHost.speakerView()), 3000));
            // Alice presses and releases while Bob holds the floor; the first time no busy sound
            // plays, and after the switch is tapped the same press plays it.
            TalkTest.key(mainView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F7, 0);
            TalkTest.key(mainView, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F7, 0);
            assertFalse("busy alert off by default", lastPromptIs(R.raw.busy));
            tap(mainView, "Busy alert");
            TalkTest.key(mainView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F7, 0);
            TalkTest.key(mainView, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F7, 0);
            assertTrue("the floor refused, the busy tone", lastPromptIs(R.raw.busy));
        } finally {
            bob.close();
        }
    }

    /** Display page: offline members left out of the list; in the background a floating microphone talks, the screen left dark. */
    @Test
    public void theDisplayPageHidesOfflineMembersAndFloatsAMicrophone() throws Exception {
        ShadowSettings.setCanDrawOverlays(true); // the overlay permission the app asks for, granted
        WireClient bob = new WireClient("bob", "bob1");
        try {
            MainView mainView = settingsPage("Display");
            tap(mainView, "Show offline user");
            tap(mainView, "Display microphone");
            tap(mainView, "Bright screen when calling");
            tap(mainView, "Groups");
            GroupTest.tap(mainView, "Operations");
            assertNotNull(GroupTest.row(mainView, "Bob"));
            assertNull("Carol is offline", GroupTest.row(mainView, "Carol"));

            // Pausing the activity stands for the person leaving the app, which makes
            // FloatWindowManager create its floating microphone, read here by reflection.
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(mainView); // the person leaves the app
            AppHost.run(300);
            View mic = (View) field(FloatWindowManager.class, PocService.Self.getFloatWindowManager(), "microphoneView");
            assertNotNull("the microphone floats", mic);
            // A touch down at (1, 1) on the floating view starts a talk just as the Talk button
            // does.
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertNotNull("holding it talks", AppHost.await(bob, PocWire.TALKER_START));
            AppHost.run(300);
            // After "Bright screen when calling" was tapped on the Display page, the call does not
            // take the screen wake lock.
            assertFalse("the screen is not lit for the call", screenHeld());
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            assertNotNull(AppHost.await(bob, PocWire.TALKER_END));
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(mainView);
            AppHost.run(300);
            // Resuming the activity removes the floating microphone, leaving the field null.
            assertNull("back in the app, the microphone goes", field(FloatWindowManager.class, PocService.Self.getFloatWindowManager(), "microphoneView"));
        } finally {
            bob.close();
        }
    }

    /** Other page: "Auto start UI" decides whether the app opens once the device has booted. */
    @Test
    public void autoStartUiOpensTheAppAfterBoot() {
        MainView mainView = settingsPage("Other");
        assertNull("save-power levels are another build's", withText(mainView.getWindow().getDecorView(), "Save power control"));
        Application app = mainView.getApplication();
        // The empty loop drains earlier started-activity intents, so the next read sees only what
        // the boot broadcast started.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.run(300);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("on by default", started);
        assertEquals(MainView.class.getName(), started.getComponent().getClassName());
        // Tapping toggles the setting off, so the second boot broadcast starts no activity.
        tap(mainView, "Auto start UI");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.run(300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** TTSEngine: a device whose engine is Baidu's by default sets it up; its licence refused, prompts go to Android's TTS. */
    @Test
    public void withBaiduTtsRefusedItsLicencePromptsStillSpeak() {
        // The model is set before the app starts, so the TTS setup already sees it; the first
        // TextToSpeech instance is the system one.
        ShadowBuild.setModel("OK DOEL K9");
        MainView mainView = AppHost.start();
        TextToSpeech system = ShadowTextToSpeech.getLastTextToSpeechInstance();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        assertTrue("the group entered is announced", AppHost.until(() -> shadowOf(system).getSpokenTextList().contains("Operations"), 3000));
        // A later instance, Baidu's engine, is created after login; its empty spoken list and the
        // system instance's announcement show prompts going to Android's TTS.
        TextToSpeech baidu = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame("Baidu's engine set up", system, baidu);
        assertTrue(shadowOf(baidu).getSpokenTextList().isEmpty());
    }
}
