/*
 * Opens Bluetooth Serial Port Profile links to connected accessories and turns the text commands
 * they send into app broadcasts such as PTT down/up, SOS and group switching. One shared instance,
 * bound to a PocService, listens for ACL connections and requests an A2DP proxy. A device gets an
 * RFCOMM socket, a ConnectThread connects it, and a ReadThread then reads and dispatches its
 * messages. Two name lists, guarded by the instance monitor, are shared with these threads, and
 * the service is told when a name starts connecting, connects, and when no attempt remains. A2DP
 * connect, disconnect and priority are invoked through reflection on the proxy.
 */
package com.jaltatix.engine;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.BluetoothUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class MyBluetoothSPPManager{
    private static final String TAG = MyBluetoothSPPManager.class.getSimpleName();
    /**
     * The standard Serial Port Profile UUID, used to open the RFCOMM socket on each device.
     */
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private PocService service;
    /**
     * Set asynchronously by bluetoothProfileListener, so it is null until the proxy arrives and
     * again after the service disconnects; every A2DP method returns early while it is null.
     */
    private BluetoothA2dp mA2dp;

    private static MyBluetoothSPPManager instance;

    /**
     * Names with a connection attempt in progress or established. The ACL receiver uses it to skip
     * duplicates, and its becoming empty triggers the disconnected notification.
     */
    private ArrayList<String> alreadyConnectNames = new ArrayList<>();
    /**
     * Names whose socket connect succeeded; a name is removed again when its connect or read
     * fails.
     */
    private ArrayList<String> alreadyConnectedNames = new ArrayList<>();

    private MyBluetoothSPPManager(PocService service){
        this.service = service;
        // init registers with the given service, so the service must be usable when the first
        // instance is built.
        init();
    }

    /**
     * A new service takes over the existing instance: the receiver and the A2DP proxy move from
     * the old service to it.
     */
    public static MyBluetoothSPPManager getInstance(PocService service) {
        // Later calls with a null service or the same service return the existing instance
        // unchanged.
        if (instance == null) {
            instance = new MyBluetoothSPPManager(service);
        } else if (service != null && instance.service != service) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, for example when init returned early because no
                // adapter exists; that case is only logged.
                instance.service.unregisterReceiver(instance.receiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "getInstance:" + e.getMessage());
            }
            if (instance.mA2dp != null) {
                // The old proxy was bound to the old service; the following init requests a new
                // one for the new service.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP, instance.mA2dp);
                instance.mA2dp = null;
            }
            instance.service = service;
            instance.init();
        }
        return instance;
    }

    private void init(){
        // Without an adapter nothing is registered and mA2dp stays null.
        if(BluetoothAdapter.getDefaultAdapter()==null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        service.registerReceiver(receiver, filter);
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(service, bluetoothProfileListener, BluetoothProfile.A2DP);
    }

    /**
     * Connects the device BluetoothUtil reports. Unlike the ACL receiver, it neither checks
     * alreadyConnectNames nor holds the instance lock.
     */
    public void tryConnectDevice() {
        if(BluetoothAdapter.getDefaultAdapter()==null) {
            return;
        }
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
            return;
        }
        BluetoothDevice connectDevice = BluetoothUtil.getConnecteDevice();
        if(connectDevice==null){
            return;
        }
        connectedDevice(connectDevice);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG,"onReceive:"+action);
            // Only an ACL connection starts an SPP link; the A2DP actions are just logged, and the
            // other registered actions match no branch.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(connectedDevice!=null && connectedDevice.getName()!=null){
                    Log.d(TAG,"Connected Device:"+connectedDevice.getName()+"|"+connectedDevice.getAddress());
                    // The lock is held across the contains check and the add done inside
                    // connectedDevice, so no other thread changes the list between them.
                    synchronized (MyBluetoothSPPManager.this) {
                        if(!alreadyConnectNames.contains(connectedDevice.getName())){
                            connectedDevice(connectedDevice);
                        }
                    }
                }
            }else if(action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)){
                // The default applies when the intent carries no state extra.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                Log.i(TAG,"a2dp state:"+state);
            }else if(action.equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)){
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
                Log.i(TAG,"a2dp play state:"+state);
            }
        }
    };

    private BluetoothProfile.ServiceListener bluetoothProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            Log.i(TAG,"onServiceDisconnected profile="+profile);
            if (profile == BluetoothProfile.A2DP) {
                mA2dp = null;
            }
        }
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.i(TAG,"onServiceConnected profile="+profile);
            if (profile == BluetoothProfile.A2DP) {
                mA2dp = (BluetoothA2dp) proxy;
            }
        }
    };


    /**
     * The name is recorded as connecting before the socket is created, so a failure here can
     * remove it. The blocking connect runs on ConnectThread, off the caller's thread. The device
     * "NJX A8" is logged but never recorded or connected.
     */
    private void connectedDevice(BluetoothDevice connectedDevice){
        Log.d(TAG,"connectedDevice:"+connectedDevice.getName());
        logDeviceType(connectedDevice);
        if(connectedDevice.getName().equals("NJX A8")){
            return;
        }
        addConnectName(connectedDevice.getName());
        BluetoothSocket socket = null;
        try {
            socket = connectedDevice.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
            new ConnectThread(connectedDevice.getName(),socket).start();
        } catch (Exception e) {
            Log.d(TAG, "获取Socket失败:"+connectedDevice.getName()+","+e.getMessage());
            // If this was the only recorded name, the service also receives the disconnected
            // notification.
            removeConnectName(connectedDevice.getName());
            return;
        }
    }

    class ConnectThread extends Thread{
        private String name;
        private BluetoothSocket socket;

        public ConnectThread(String name,BluetoothSocket socket){
            this.name = name;
            this.socket = socket;
        }

        /**
         * socket.connect blocks until the link is up or fails. On success the same socket passes
         * to a ReadThread. On failure the socket is closed and the name leaves both lists.
         */
        public void run() {
            try {
                Log.d("ConnectThread","run");
                socket.connect();
                Log.d(TAG,"连接成功:"+name);
                synchronized (MyBluetoothSPPManager.this) { alreadyConnectedNames.add(name); }
                service.notifyBluetoothSppConnected(name);
                new ReadThread(name,socket).start();
            } catch (IOException e) {
                Log.d(TAG,"连接失败:"+name+","+e.getMessage());
                closeSocket(socket, name);
                removeConnectName(name);
                synchronized (MyBluetoothSPPManager.this) { alreadyConnectedNames.remove(name); }
            }
        }
    }

    class ReadThread extends Thread{
        private String name;
        private BluetoothSocket socket;

        public ReadThread(String name,BluetoothSocket socket){
            this.name = name;
            this.socket = socket;
        }

        public void run() {
            InputStream is;
            try {
                is = socket.getInputStream();
            } catch (Exception e) {
                Log.e(TAG, "获取输入流失败:"+name+","+e.getMessage());
                closeSocket(socket, name);
                removeConnectName(name);
                synchronized (MyBluetoothSPPManager.this) { alreadyConnectedNames.remove(name); }
                return;
            }
            // Each successful read is treated as one whole message: reading the 7 bytes of
            // "C:SOS*" plus a terminator yields "C:SOS*".
            byte[] buffer = new byte[1024];
            int bytes;
            // The loop ends only through IOException, so every exit closes the stream and socket
            // and clears the name.
            while (true) {
                Log.d("ReadThread","run");
                try {
                    bytes = is.read(buffer);
                    // A read of -1 means the stream ended; it is turned into an IOException so it
                    // takes the same cleanup path as a read error.
                    if (bytes < 0) {
                        throw new IOException("end of stream");
                    }
                    if (bytes > 0) {
                        // the last byte read is the message terminator
                        String readMsg = new String(buffer, 0, bytes-1);
                        Log.d(TAG,"读取:"+name+","+readMsg);
                        handleMsg(readMsg);
                    }
                    // A short pause between reads.
                    CommonUtil.sleep(10);
                } catch (IOException e) {
                    Log.d(TAG,"读取异常:"+name+","+e.getMessage());
                    closeInputStream(is, name);
                    closeSocket(socket, name);
                    removeConnectName(name);
                    synchronized (MyBluetoothSPPManager.this) { alreadyConnectedNames.remove(name); }
                    break;
                }
            }
        }

        /**
         * Messages must match a command exactly; any other text is ignored. Press and release each
         * accept three different strings.
         */
        private void handleMsg(String msg){
            if(msg.equals("C:SOS*")){
                AndroidUtil.sendBroadcast(service,"com.android.intent.sos.down");
            }else if(msg.equals("C:VM*")){
                AndroidUtil.sendBroadcast(service,"com.jaltatix.group.previous");
            }else if(msg.equals("C:VP*")){
                AndroidUtil.sendBroadcast(service,"com.jaltatix.group.next");
            }else if(msg.equals("C:BRGIN*") || msg.equals("+PTT=P") || msg.equals("AT+P=P")){
                // Checks the name BluetoothUtil reports, not this thread's device name. For that
                // name a mute voice is played and PTT down is broadcast 300 ms later. With SOS
                // chosen as the button's function in Settings (1), the press raises SOS instead.
                if(AndroidUtil.loadSharedPreferences(service, Constant.BlueToothFunction, 0) == 1){
                    AndroidUtil.sendBroadcast(service,"com.android.intent.sos.down");
                }else if("YY-BT-01P".equals(BluetoothUtil.getConnecteDeviceName())){
                    service.playMuteVoice();
                    service.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtil.sendBroadcast(service,"com.jaltatix.ptt.down");
                        }
                    },300);
                }else{
                    AndroidUtil.sendBroadcast(service,"com.jaltatix.ptt.down");
                }
            }else if(msg.equals("C:END*") || msg.equals("+PTT=R") || msg.equals("AT+R=R")){
                // Release always sends PTT up, even when the Settings option routes presses to
                // SOS.
                AndroidUtil.sendBroadcast(service,"com.jaltatix.ptt.up");
            }
        }
    }

    /**
     * Close errors are only logged, so the cleanup sequence goes on to the socket and the name
     * lists.
     */
    public void closeInputStream(InputStream is, String name){
        try {
            if(is!=null){
                is.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "异常:" + name +","+ e.getMessage());
        }
    }

    public void closeSocket(BluetoothSocket socket, String name){
        try {
            if(socket!=null){
                socket.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "异常:" + name +","+ e.getMessage());
        }
    }

    /**
     * Each added name triggers a connecting notification, including a name already in the list.
     */
    public synchronized void addConnectName(String name){
        alreadyConnectNames.add(name);
        service.notifyBluetoothSppConnecting(name);
    }

    public synchronized void removeConnectName(String name){
        alreadyConnectNames.remove(name);
        // ArrayList.remove drops only one occurrence. Example: with A and B connected, losing A
        // sends nothing, and losing B then sends the disconnected notification.
        if(alreadyConnectNames.size()==0){
            service.notifyBluetoothSppDisConnected();
        }
    }

    /**
     * Returns a snapshot of the list, which connect and read threads also modify.
     */
    public synchronized ArrayList<String> getAlreadyConnectNames(){
        return new ArrayList<>(alreadyConnectNames);
    }

    /**
     * Returns a snapshot copy, for the same reason as getAlreadyConnectNames.
     */
    public synchronized ArrayList<String> getAlreadyConnectedNames(){
        return new ArrayList<>(alreadyConnectedNames);
    }

    /**接 a2dp */
    public void connectA2dp(){
        // Priority 100 is set before the reflective connect call. Any reflection or invocation
        // failure is only logged.
        if(mA2dp==null) return;
        BluetoothDevice connecteDevice = BluetoothUtil.getConnecteDevice();
        Log.i(TAG,"connectA2dp:"+connecteDevice);
        setPriority(connecteDevice,100);
        try{
            Method connect = BluetoothA2dp.class.getMethod("connect",BluetoothDevice.class);
            connect.invoke(mA2dp,connecteDevice);
        }catch (Exception e){
            Log.i(TAG,"connectA2dp:"+e.getMessage());
        }
    }

    /**断开 a2dp */
    public void disConnectA2dp(){
        if(mA2dp==null) return;
        BluetoothDevice connecteDevice = BluetoothUtil.getConnecteDevice();
        // The priority is lowered to 0 before the reflective disconnect.
        setPriority(connecteDevice,0);
        try{
            Method disconnect = BluetoothA2dp.class.getMethod("disconnect",BluetoothDevice.class);
            disconnect.invoke(mA2dp,connecteDevice);
        }catch (Exception e){
            Log.i(TAG,"disConnectA2dp:"+e.getMessage());
        }
    }

    /**设置优先级*/
    public void setPriority(BluetoothDevice device,int priority) {
        if(mA2dp==null) return;
        try{
            // The method is looked up on each call. A missing method or a failed invocation is
            // caught and logged, and nothing is applied.
            Method setPriority = BluetoothA2dp.class.getMethod("setPriority",BluetoothDevice.class,int.class);
            setPriority.invoke(mA2dp,device,priority);
        }catch (Exception e){
            Log.i(TAG,"setPriority:"+e.getMessage());
        }
    }

    /**设备的类型*/
    public void logDeviceType(BluetoothDevice device){
        // Only the major device class is read; it is logged and does not affect whether a
        // connection is made.
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        int deviceType = bluetoothClass.getMajorDeviceClass();
        Log.i(TAG,"name:"+device.getName());
        Log.i(TAG,"type:"+deviceType);
        switch (deviceType){
            case BluetoothClass.Device.Major.COMPUTER:
                Log.i(TAG,"type:平板电脑");
                break;
            case BluetoothClass.Device.Major.PHONE:
                Log.i(TAG,"type:手机");
                break;
            default:
                Log.i(TAG,"type:其他类型");
                break;
        }
    }

}
