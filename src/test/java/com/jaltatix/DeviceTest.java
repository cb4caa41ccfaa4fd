package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.jaltatix.device.handler.AoYouM5;
import com.jaltatix.device.handler.T3801;
import com.jaltatix.engine.MyBluetoothSPPManager;
import com.jaltatix.server.PocServer;
import com.jaltatix.server.PocWire;
import com.jaltatix.server.WireClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.UUID;

/** J29 Bluetooth PTT accessories, J32 device handlers, J35 voice announcements, and the key broadcasts reaching the talk. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private PocServer server;
    private WireClient bob;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        bob = new WireClient("bob", "bob1");
        // the overlay permission the app asks for at start (checkFloatPermission), granted: the speaker view floats
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        bob.close();
        server.stop();
    }

    static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        AppHost.run(300);
    }

    static MainView online() {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        return mainView;
    }

    void assertTalkStartsAndEnds(Runnable down, Runnable up) throws Exception {
        down.run();
        Object[] talker = bob.await(PocWire.TALKER_START, 5000);
        assertNotNull("Bob hears Alice", talker);
        assertEquals("Alice", talker[2]);
        assertEquals("Alice", AppHost.speakerView());
        up.run();
        assertNotNull("the talk ends", bob.await(PocWire.TALKER_END, 5000));
        assertNull(AppHost.speakerView());
    }

    /** The app's own PTT broadcasts (sent by the Bluetooth managers) start and end the talk. */
    @Test
    public void theAppsPttBroadcastStartsAndEndsTheTalk() throws Exception {
        online();
        assertTalkStartsAndEnds(() -> broadcast("com.jaltatix.ptt.down"), () -> broadcast("com.jaltatix.ptt.up"));
    }

    /** J32: on a device without its own handler, the talk LEDs follow the talk: green while another talks, red while I talk, off after. */
    @Test
    public void theTalkLedsFollowTheTalk() throws Exception {
        online();
        bob.talkStart();
        assertNotNull(bob.await(PocWire.TALK_RESULT, 5000));
        AppHost.run(500);
        assertEquals("Bob", AppHost.speakerView());
        assertEquals("com.intent.greenled.on", lastLed());
        bob.talkEnd();
        AppHost.run(500);
        assertEquals("com.intent.greenled.off", lastLed());

        broadcast("com.jaltatix.ptt.down");
        assertNotNull(bob.await(PocWire.TALKER_START, 5000));
        assertEquals("com.intent.redled.on", lastLed());
        broadcast("com.jaltatix.ptt.up");
        assertNotNull(bob.await(PocWire.TALKER_END, 5000));
        assertEquals("com.intent.greenled.off", lastLed());
    }

    /** The last com.intent.*led.on/off broadcast the app sent. */
    static String lastLed() {
        String last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (i.getAction() != null && i.getAction().matches("com\\.intent\\.(red|green)led\\.(on|off)")) last = i.getAction();
        }
        return last;
    }

    /** On an AoYou M5 its handler is chosen and the firmware's PTT key broadcast talks. */
    @Test
    public void onTheM5ItsPttKeyBroadcastTalks() throws Exception {
        ShadowBuild.setModel("M5");
        MainView mainView = online();
        assertTrue(String.valueOf(mainView.GetDeviceHandler()), mainView.GetDeviceHandler() instanceof AoYouM5);
        assertTalkStartsAndEnds(() -> broadcast("com.aoro.poc.key.down"), () -> broadcast("com.aoro.poc.key.up"));
    }

    /** On a T3801 its handler is chosen, and its menu buttons announce the menu by voice (J35). */
    @Test
    public void onTheT3801TheMenuButtonsSpeak() throws Exception {
        ShadowBuild.setModel("T3801");
        MainView mainView = online();
        assertTrue(String.valueOf(mainView.GetDeviceHandler()), mainView.GetDeviceHandler() instanceof T3801);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        broadcast("android.intent.action.MENU_BUTTON_DOWN");
        broadcast("android.intent.action.MENU_BUTTON_UP");
        assertEquals(mainView.getString(R.string.PleaseSelectMenu), shadowOf(tts).getLastSpokenText());
        broadcast("android.intent.action.DOWN_BUTTON_DOWN");
        broadcast("android.intent.action.DOWN_BUTTON_UP");
        assertEquals(mainView.getString(R.string.ChooseGroup), shadowOf(tts).getLastSpokenText());
    }

    /** J29: a paired SPP button connects when its link comes up, and its PTT press and release talk. */
    @Test
    public void aBluetoothSppButtonTalks() throws Exception {
        online();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice button = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(button).setName("PTT-BT");
        Constructor<BluetoothClass> c = BluetoothClass.class.getDeclaredConstructor(int.class);
        c.setAccessible(true);
        shadowOf(button).setBluetoothClass(c.newInstance(BluetoothClass.Device.Major.AUDIO_VIDEO));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, button));
        assertTrue("the button is connected", AppHost.until(() -> MyBluetoothSPPManager.getInstance(PocService.Self).getAlreadyConnectedNames().contains("PTT-BT"), 3000));
        // the button's end of the RFCOMM link
        final OutputStream keys = shadowOf(button.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
        assertTalkStartsAndEnds(() -> send(keys, "+PTT=P\n"), () -> send(keys, "+PTT=R\n"));
    }

    static void send(OutputStream out, String msg) {
        try {
            out.write(msg.getBytes());
            out.flush();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < 10; i++) AppHost.run(100);
    }
}
