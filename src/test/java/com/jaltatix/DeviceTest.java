/*
 * Robolectric tests that drive the app through Bluetooth push-to-talk accessories, model-specific
 * device handlers, LED broadcasts and spoken menu prompts. setUp starts the loopback PoC server
 * and a WireClient for bob, and most tests log alice in through the UI. They then inject
 * broadcasts, Bluetooth scan and connection events, or RFCOMM and GATT bytes. Results are read
 * from frames bob receives, from the overlay's speaker text through AppHost.speakerView, and from
 * the broadcasts and speech that Robolectric records. Model tests set Build.MODEL before the app
 * starts, which is when the handler is chosen.
 */
package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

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

/** Bluetooth PTT accessories, device handlers, voice announcements, and the key broadcasts reaching the talk. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private PocServer server;
    /**
     * A second client on the server; it observes what alice's actions send, and in one test it
     * talks itself.
     */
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
        // bob is closed before the server it uses is stopped.
        bob.close();
        server.stop();
    }

    /**
     * Delivers the broadcast to the app's registered receivers, then runs the app for 300 ms so
     * their posted work takes effect.
     */
    static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        AppHost.run(300);
    }

    /**
     * Starts the app with fresh singletons and logs alice in by typing the loopback IP in
     * custom-IP mode.
     */
    static MainView online() {
        MainView mainView = AppHost.start();
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        return mainView;
    }

    /**
     * Checks a whole talk from either trigger. After down, bob must get TALKER_START with Alice at
     * index 2 within 5 s, and the overlay must show Alice. After up, bob must get TALKER_END and
     * the speaker view must leave the overlay.
     */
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
        // The app's own ptt.down and ptt.up actions, the same ones the Bluetooth managers send.
        assertTalkStartsAndEnds(() -> broadcast("com.jaltatix.ptt.down"), () -> broadcast("com.jaltatix.ptt.up"));
    }

    /** On a device without its own handler, the talk LEDs follow the talk: green while another talks, red while I talk, off after. */
    @Test
    public void theTalkLedsFollowTheTalk() throws Exception {
        online();
        // bob talks first; TALK_RESULT confirms the server answered his request, and the 500 ms
        // run lets alice's app show Bob and switch on the green LED.
        bob.talkStart();
        assertNotNull(bob.await(PocWire.TALK_RESULT, 5000));
        AppHost.run(500);
        assertEquals("Bob", AppHost.speakerView());
        assertEquals("com.intent.greenled.on", lastLed());
        bob.talkEnd();
        AppHost.run(500);
        assertEquals("com.intent.greenled.off", lastLed());

        // Then alice talks through the app's PTT broadcast: the red LED goes on while she talks,
        // and after release the last LED broadcast is green off.
        broadcast("com.jaltatix.ptt.down");
        assertNotNull(bob.await(PocWire.TALKER_START, 5000));
        assertEquals("com.intent.redled.on", lastLed());
        broadcast("com.jaltatix.ptt.up");
        assertNotNull(bob.await(PocWire.TALKER_END, 5000));
        assertEquals("com.intent.greenled.off", lastLed());
    }

    /** The last com.intent.*led.on/off broadcast the app sent. */
    static String lastLed() {
        // Walks every broadcast the app sent, in order, and keeps the last action matching the red
        // or green on/off pattern; null if none matched.
        String last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (i.getAction() != null && i.getAction().matches("com\\.intent\\.(red|green)led\\.(on|off)")) last = i.getAction();
        }
        return last;
    }

    /** On an AoYou M5 its handler is chosen and the firmware's PTT key broadcast talks. */
    @Test
    public void onTheM5ItsPttKeyBroadcastTalks() throws Exception {
        // Set before online() so the model is already in place when the app starts and picks its
        // handler.
        ShadowBuild.setModel("M5");
        MainView mainView = online();
        assertTrue(String.valueOf(mainView.GetDeviceHandler()), mainView.GetDeviceHandler() instanceof AoYouM5);
        // The same talk check, driven by the M5 firmware's key actions instead of the app's own.
        assertTalkStartsAndEnds(() -> broadcast("com.aoro.poc.key.down"), () -> broadcast("com.aoro.poc.key.up"));
    }

    /** On a T3801 its handler is chosen, and its menu buttons announce the menu by voice. */
    @Test
    public void onTheT3801TheMenuButtonsSpeak() throws Exception {
        ShadowBuild.setModel("T3801");
        MainView mainView = online();
        assertTrue(String.valueOf(mainView.GetDeviceHandler()), mainView.GetDeviceHandler() instanceof T3801);
        // The TextToSpeech made at start. Each button is a down-then-up broadcast pair, and the
        // spoken prompt is checked after the up.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        broadcast("android.intent.action.MENU_BUTTON_DOWN");
        broadcast("android.intent.action.MENU_BUTTON_UP");
        assertEquals(mainView.getString(R.string.PleaseSelectMenu), shadowOf(tts).getLastSpokenText());
        broadcast("android.intent.action.DOWN_BUTTON_DOWN");
        broadcast("android.intent.action.DOWN_BUTTON_UP");
        assertEquals(mainView.getString(R.string.ChooseGroup), shadowOf(tts).getLastSpokenText());
    }

    /** A paired SPP button connects when its link comes up, and its PTT press and release talk. */
    @Test
    public void aBluetoothSppButtonTalks() throws Exception {
        online();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice button = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(button).setName("PTT-BT");
        // BluetoothClass has no public constructor, so reflection builds one with the audio/video
        // major class.
        Constructor<BluetoothClass> c = BluetoothClass.class.getDeclaredConstructor(int.class);
        c.setAccessible(true);
        shadowOf(button).setBluetoothClass(c.newInstance(BluetoothClass.Device.Major.AUDIO_VIDEO));
        // ACL_CONNECTED carrying the device reports that the link came up; within 3 s the SPP
        // manager must list the button by its name.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, button));
        assertTrue("the button is connected", AppHost.until(() -> MyBluetoothSPPManager.getInstance(PocService.Self).getAlreadyConnectedNames().contains("PTT-BT"), 3000));
        // the button's end of the RFCOMM link
        final OutputStream keys = shadowOf(button.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
        // +PTT=P is the press and +PTT=R the release, each ending in a newline.
        assertTalkStartsAndEnds(() -> send(keys, "+PTT=P\n"), () -> send(keys, "+PTT=R\n"));
    }

    /** With SOS chosen for the Bluetooth button in Settings, a BLE button's press raises SOS; its battery shows in the Bluetooth BLE row. */
    @Test
    public void withSosChosenTheBleButtonRaisesSosAndItsBatteryShows() throws Exception {
        // Enabled before SettingsTest.settingsPage opens the app, so the adapter is on when the
        // app registers its BLE scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainView mainView = SettingsTest.settingsPage(RuntimeEnvironment.getApplication().getString(R.string.BluetoothBLE));
        SettingsTest.tap(mainView, "SOS");
        // the button advertises; the app connects and finds its battery and key characteristics
        BluetoothDevice button = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(button).setName("PTT-BLE");
        // Gives the advert to every registered scan callback; after the 300 ms run, the app's
        // connection shows as the device's first Gatt.
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(button, null, -50, 0));
        }
        AppHost.run(300);
        BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
        // 0x180F is the standard Battery Service and 0x2A19 its Battery Level characteristic; the
        // level byte 57 must show as 57% in the row.
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        battery.setValue(new byte[]{57});
        // The key characteristic only notifies; its value is set later, when the press is
        // simulated.
        BluetoothGattCharacteristic keys = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        gattService.addCharacteristic(battery);
        gattService.addCharacteristic(keys);
        shadowOf(gatt).addDiscoverableService(gattService);
        // The services are made discoverable before the connection comes up, so the app's
        // discovery after connecting finds both characteristics.
        shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppHost.run(300);
        TextView row = mainView.findViewById(R.id.TextView_bluetoothPTTButton);
        assertTrue(row.isShown());
        assertTrue(row.getText().toString(), row.getText().toString().contains("PTT-BLE") && row.getText().toString().contains("57%"));

        keys.setValue("+PTT=P\n".getBytes());
        // The press arrives as a change notification on the key characteristic, called on the
        // app's own Gatt callback.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, keys);
        // AppHost.await keeps the app running while bob waits, because the SOS message goes out
        // asynchronously.
        Object[] chat = AppHost.await(bob, PocWire.CHAT_IN);
        assertNotNull("the press sends SOS to the group", chat);
        assertEquals(1002, chat[5]);
        assertNull("and doesn't talk", AppHost.speakerView());
    }

    /** J29: a BLE button whose connection fails is looked for again 5 s later, for the rescan's whole 10 s. */
    @Test
    public void aBleButtonWhoseConnectionFailsIsFoundByTheRescan() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // No login here; the assert below shows that the app's scan gets the advert and makes one
        // Gatt after start alone.
        AppHost.start();
        BluetoothDevice button = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(button).setName("PTT-BLE");
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(button, null, -50, 0));
        }
        assertEquals(1, shadowOf(button).getBluetoothGatts().size());
        // The failed connection is what schedules the rescan.
        shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        // the rescan started 5 s after the failure and has run for 6 s of its 10
        AppHost.run(11000);
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(button, null, -50, 0));
        }
        // The second Gatt on the device is the reconnection made from the rescan's advert.
        assertEquals("the app connects to the button again", 2, shadowOf(button).getBluetoothGatts().size());
    }

    /**
     * Writes one key line into the RFCOMM feeder, then runs the app for 1 s in ten 100 ms steps;
     * each step also sleeps in real time, which gives the app's reader thread time to read and
     * act.
     */
    static void send(OutputStream out, String msg) {
        try {
            out.write(msg.getBytes());
            out.flush();
        } catch (java.io.IOException e) {
            // Turns the checked IOException into an AssertionError so send can be called inside
            // the Runnable lambdas given to assertTalkStartsAndEnds.
            throw new AssertionError(e);
        }
        for (int i = 0; i < 10; i++) AppHost.run(100);
    }
}
