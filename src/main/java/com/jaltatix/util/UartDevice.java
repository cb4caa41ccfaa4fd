/*
 * Runs a configuration exchange with a peer on a local UART bridge socket. The peer can read the
 * device's settings or write new ones. UartDevice opens the socket and sends the baud index. A
 * DataReceiveThread then polls it and posts each chunk to the service handler. There, a state
 * machine driven by currentStatus and currentType runs handshake, then credential check, then
 * either readData or parsing of a length-prefixed key=value payload. That payload is applied to
 * preferences, Wi-Fi, APN and account, and mirrored into files that readData later sends back.
 * openUartDevice must run first: it resets the shared state and starts the thread.
 */
package com.jaltatix.util;

import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaltatix.MyApplication;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.ApnNode;
import com.jaltatix.entity.UserPassword;
import com.jaltatix.entity.WifiData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One instance owns one socket connection. Its protocol state is shared between the caller of
 * openUartDevice and the handler callbacks posted by the receive thread.
 */
public class UartDevice {
    private final String TAG = UartDevice.class.getSimpleName();

    /**
     * Provides the handler for posted work, string resources, voice prompts, the files directory
     * and system services used throughout.
     */
    private PocService service;
    /**
     * Built from the same service and used only by addWIFI to register networks.
     */
    private WifiAdmin wifiAdmin;

    /**
     * Only stores collaborators; no socket is opened until openUartDevice is called.
     */
    public UartDevice(PocService service) {
        this.service = service;
        wifiAdmin = new WifiAdmin(service);
    }

    /**
     * Polls rather than blocks: it reads only when bytes are reported available. Otherwise it
     * sleeps a second, and it exits once isConnected turns false.
     */
    class DataReceiveThread extends Thread {
        public void run() {
            // A single read takes at most 1024 bytes, so a larger write payload arrives over
            // several chunks that pendingWrite stitches together.
            byte[] data = new byte[1024];
            while (isConnected) {
                try {
                    // A negative result from an IOException in availableReadUartDevicedata counts
                    // like zero here and leads to the one-second sleep.
                    if (availableReadUartDevicedata() > 0) {
                        final int read = m_socketIn.read(data);
                        Log.e(TAG, "read: " + read);
                        // The chunk is copied out because data is reused by the next read while
                        // the posted Runnable may run later.
                        byte[] newData = new byte[read];
                        System.arraycopy(data, 0, newData, 0, read);
                        // All protocol state is read and changed inside this Runnable on the
                        // service handler, not on the socket thread.
                        service.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Any exactly two-byte chunk that arrives while no partial write
                                // is buffered is taken as a handshake, whatever currentStatus is
                                // at the time.
                                if (read == 2 && pendingWrite.length == 0) {
                                    byte head1 = newData[0];
                                    byte head2 = newData[1];
                                    Log.e(TAG, "head1: " + head1);
                                    Log.e(TAG, "head2: " + head2);
                                    if (head1 == 0x59 && head2 == 0x02) {//读取数据指令
                                        // The reply byte goes out before the 32-byte credential
                                        // block, so the peer sees the handshake answer first and
                                        // then the data to check.
                                        handshakeSuccess();
                                        verify();
                                        // currentType records which branch runs once the peer
                                        // accepts verification.
                                        currentStatus = Status_HandshakeSuccess;
                                        currentType = Type_Read;
                                        Log.e(TAG, "Type_Read");
                                    } else if (head1 == 0x59 && head2 == 0x03) {//写入数据指令
                                        handshakeSuccess();
                                        verify();
                                        currentStatus = Status_HandshakeSuccess;
                                        currentType = Type_Write;
                                        Log.e(TAG, "Type_Write");
                                    } else {
                                        // Unknown two-byte headers get the single byte 0x4E back,
                                        // and the state becomes HandshakeFailed, which no later
                                        // branch handles.
                                        handshakeFailed();
                                        currentStatus = Status_HandshakeFailed;
                                    }
                                } else {
                                    // After a handshake, only the first byte of the next chunk
                                    // matters; any other first byte leaves the state unchanged so
                                    // a later chunk can still decide.
                                    if (currentStatus == Status_HandshakeSuccess) {//验证
                                        byte head1 = newData[0];
                                        Log.e(TAG, "head1: " + head1);
                                        if (head1 == 0x4F) {//O
                                            currentStatus = Status_VerifySuccess;
                                            Log.e(TAG, "VerifySuccess");
                                            // Read mode finishes here by sending the settings at
                                            // once. Write mode waits for the payload chunks that
                                            // the VerifySuccess branch handles.
                                            if (currentType == Type_Read) {//读取操作
                                                readData();
                                            }
                                        } else if (head1 == 0x45) {//E
                                            // VerifyFailed has no handler below, so the session
                                            // stalls until a new handshake resets it.
                                            currentStatus = Status_VerifyFailed;
                                            Log.e(TAG, "VerifyFailed");
                                        }
                                    } else if (currentStatus == Status_VerifySuccess) {//验证成功后
                                        if (currentType == Type_Write) {//写入操作
                                            // Buffered bytes come first and the new chunk follows,
                                            // which restores the payload in arrival order.
                                            byte[] packet = new byte[pendingWrite.length + read];
                                            System.arraycopy(pendingWrite, 0, packet, 0, pendingWrite.length);
                                            System.arraycopy(newData, 0, packet, pendingWrite.length, read);
                                            // The first four bytes give the body length. Take a
                                            // 10-byte packet whose header says 20: 10 - 4 = 6 is
                                            // less than 20, so it is stashed. When more bytes make
                                            // the body at least 20, processing continues.
                                            if (packet.length < 4 || packet.length - 4 < ByteUtil.bytes2Int(packet, 0)) {
                                                pendingWrite = packet;
                                                return;
                                            }
                                            // Clearing the buffer here lets the next two-byte
                                            // chunk be read as a handshake again.
                                            pendingWrite = new byte[0];
                                            byte[] sizeValue = new byte[4];
                                            // The body is everything after the header, so bytes
                                            // past the declared size are kept and parsed too; size
                                            // itself is only logged.
                                            byte[] content = new byte[packet.length - 4];
                                            System.arraycopy(packet, 0, sizeValue, 0, 4);
                                            System.arraycopy(packet, 4, content, 0, content.length);
                                            int size = ByteUtil.bytes2Int(sizeValue, 0);

                                            // Decoded with the platform default charset, matching
                                            // getBytes in readData.
                                            String contentValue = new String(content);
                                            Log.e(TAG, "size: " + size);
                                            // Both CRLF and bare LF end a line, so the peer may
                                            // use either.
                                            String[] lines = contentValue.split("\\r?\\n");

                                            String url = null;
                                            String dis_user = null;
                                            String dis_pwd = null;
                                            // Settings are collected first and applied only after
                                            // every line is parsed. A repeated key therefore keeps
                                            // its last value.
                                            UserPassword up = new UserPassword();

                                            // Five fixed slots match the key suffixes 0 to 4 and
                                            // the wifi0.txt to wifi4.txt files.
                                            WifiData wifiData0 = new WifiData();
                                            WifiData wifiData1 = new WifiData();
                                            WifiData wifiData2 = new WifiData();
                                            WifiData wifiData3 = new WifiData();
                                            WifiData wifiData4 = new WifiData();

                                            TelephonyManager tm = (TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE);
                                            // The node starts from a fixed string and the SIM
                                            // operator; the apn_ lines below fill the rest.
                                            ApnNode apnNode = new ApnNode("APN", tm.getSimOperator());
                                            for(String line:lines){
                                                // Only the first '=' splits, so a value such as a
                                                // password may itself contain '='. Trimming drops
                                                // the trailing carriage return and surrounding
                                                // spaces.
                                                String[] fields = line.trim().split("=", 2);//=号
                                                String field = fields[0];
                                                Log.e(TAG, "line: " + field);
                                                // A line without '=' gives an empty value rather
                                                // than being skipped, so a bare "url" line sets url
                                                // to "".
                                                String value = "";
                                                if (fields.length == 2) {
                                                    value = fields[1];
                                                }
                                                // Keys that match no branch, such as IMEI from
                                                // readData's output, are ignored.
                                                if (field.equals("user")) {
                                                    up.setUser(value);
                                                } else if (field.equals("pwd")) {
                                                    up.setPwd(value);
                                                } else if (field.equals("url")) {//服务器地址
                                                    url = value;
                                                } else if (field.equals("dis_user")) {
                                                    dis_user = value;
                                                } else if (field.equals("dis_pwd")) {
                                                    dis_pwd = value;
                                                } else if (field.equals("ssid0")) {//WIFI信息
                                                    wifiData0.setSsid(value);
                                                } else if (field.equals("wifipwd0")) {
                                                    wifiData0.setWifipwd(value);
                                                } else if (field.equals("wificipther0")) {
                                                    // Goes through setCipher so a non-numeric value
                                                    // leaves the slot's cipher unchanged instead of
                                                    // aborting the whole payload.
                                                    setCipher(wifiData0, value);
                                                } else if (field.equals("ssid1")) {//WIFI信息
                                                    wifiData1.setSsid(value);
                                                } else if (field.equals("wifipwd1")) {
                                                    wifiData1.setWifipwd(value);
                                                } else if (field.equals("wificipther1")) {
                                                    setCipher(wifiData1, value);
                                                } else if (field.equals("ssid2")) {//WIFI信息
                                                    wifiData2.setSsid(value);
                                                } else if (field.equals("wifipwd2")) {
                                                    wifiData2.setWifipwd(value);
                                                } else if (field.equals("wificipther2")) {
                                                    setCipher(wifiData2, value);
                                                } else if (field.equals("ssid3")) {//WIFI信息
                                                    wifiData3.setSsid(value);
                                                } else if (field.equals("wifipwd3")) {
                                                    wifiData3.setWifipwd(value);
                                                } else if (field.equals("wificipther3")) {
                                                    setCipher(wifiData3, value);
                                                } else if (field.equals("ssid4")) {//WIFI信息
                                                    wifiData4.setSsid(value);
                                                } else if (field.equals("wifipwd4")) {
                                                    wifiData4.setWifipwd(value);
                                                } else if (field.equals("wificipther4")) {
                                                    setCipher(wifiData4, value);
                                                } else if (field.equals("apn_apn")) {//APN_apn
                                                    apnNode.setApn(value);
                                                } else if (field.equals("apn_proxy")) {//apn_proxy
                                                    apnNode.setProxy(value);
                                                } else if (field.equals("apn_port")) {//apn_port
                                                    apnNode.setPort(value);
                                                } else if (field.equals("apn_user")) {//apn_user
                                                    apnNode.setUser(value);
                                                } else if (field.equals("apn_server")) {//apn_server
                                                    apnNode.setServer(value);
                                                } else if (field.equals("apn_password")) {//apn_password
                                                    apnNode.setPassword(value);
                                                } else if (field.equals("apn_mmsc")) {//apn_mmsc
                                                    apnNode.setMmsc(value);
                                                } else if (field.equals("apn_mmsproxy")) {//apn_mmsproxy
                                                    apnNode.setMmsproxy(value);
                                                } else if (field.equals("apn_mmsport")) {//apn_mmsport
                                                    apnNode.setMmsport(value);
                                                } else if (field.equals("apn_mcc")) {//apn_mcc
                                                    apnNode.setMcc(value);
                                                } else if (field.equals("apn_mnc")) {//apn_mnc
                                                    apnNode.setMnc(value);
                                                } else if (field.equals("apn_type")) {//apn_type
                                                    apnNode.setType(value);
                                                } else if (field.equals("apn_authtype")) {//apn_authtype
                                                    apnNode.setAuthtype(value);
                                                }
                                            }

                                            // The 16-character limit matches the 16-byte field
                                            // verify sends; longer dealer values are dropped
                                            // silently.
                                            if(dis_user!=null&&dis_user.length()<=16){//判断长度
                                                String oldDisUser = AndroidUtil.loadSharedPreferences(MyApplication.getContext(), Constant.DisUser, Constant.getDefaultDisUser());
                                                Log.i(TAG, "DisUser: "+oldDisUser+"dis_user: "+dis_user);
                                                // Saving and the voice prompt happen only when the
                                                // value differs from the stored one, so rewriting
                                                // the same value stays quiet.
                                                if(oldDisUser==null||!oldDisUser.equals(dis_user)){
                                                    AndroidUtil.saveSharedPreferences(service,Constant.DisUser,dis_user);
                                                    service.voice(service.getString(R.string.WritedDealerAccountSuccessfully),false);
                                                }
                                            }
                                            if(dis_pwd!=null&&dis_pwd.length()<=16){//判断长度
                                                String oldDisPwd = AndroidUtil.loadSharedPreferences(MyApplication.getContext(), Constant.DisPwd, Constant.getDefaultDisPwd());
                                                if(oldDisPwd==null||!oldDisPwd.equals(dis_pwd)){
                                                    AndroidUtil.saveSharedPreferences(service,Constant.DisPwd,dis_pwd);
                                                    service.voice(service.getString(R.string.WritedDealerPasswordSuccessfully),false);
                                                }
                                            }
                                            // A slot is applied only when its ssid line was
                                            // present. The file is written only when WifiAdmin
                                            // returns a network id of zero or more, so readData
                                            // reports only networks that were added.
                                            if(wifiData0.getSsid()!=null){
                                                if(addWIFI(wifiData0)>=0){
                                                    saveWifiFile(0,wifiData0);
                                                }
                                            }
                                            if(wifiData1.getSsid()!=null){
                                                if(addWIFI(wifiData1)>=0){
                                                    saveWifiFile(1,wifiData1);
                                                }
                                            }
                                            if(wifiData2.getSsid()!=null){
                                                if(addWIFI(wifiData2)>=0){
                                                    saveWifiFile(2,wifiData2);
                                                }
                                            }
                                            if(wifiData3.getSsid()!=null){
                                                if(addWIFI(wifiData3)>=0){
                                                    saveWifiFile(3,wifiData3);
                                                }
                                            }
                                            if(wifiData4.getSsid()!=null){
                                                if(addWIFI(wifiData4)>=0){
                                                    saveWifiFile(4,wifiData4);
                                                }
                                            }

                                            // APN settings need an apn_apn line and a SIM; without
                                            // a SIM they are discarded and apn.txt keeps its old
                                            // contents.
                                            if (apnNode.getApn() != null) {
                                                if(AndroidUtil.HasSimCard(service)){
                                                    setApn(apnNode);
                                                    saveApnFile(apnNode);
                                                }
                                            }

                                            // One non-empty field is enough, so the other may
                                            // reach setV2 as null or empty.
                                            if (!TextUtils.isEmpty(up.getUser()) || !TextUtils.isEmpty(up.getPwd())) {
                                                Log.e(TAG, "write account password:" + up.getUser());
                                                service.setV2(up.getUser(), up.getPwd(), null, 0);
                                            }

                                            // The server address is applied last, after account
                                            // and network changes, and then a login check is
                                            // requested.
                                            if (!TextUtils.isEmpty(url)) {
                                                AndroidUtil.saveSharedPreferences(MyApplication.getContext(), Constant.URL, url);
                                                service.voice(service.getString(R.string.WritedServerAddressSuccessfully),false);
                                                service.postCheckLoginCallback();
                                            }
                                            // WriteEnd stops further chunks from being parsed as
                                            // payload until a new handshake arrives.
                                            currentStatus = Status_WriteEnd;
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // The one-second wait adds up to a second of delay before the loop sees
                        // closeUartDevice.
                        CommonUtil.sleep(1000);
                    }
                } catch (Exception e) {
                    // Exceptions are logged and the loop continues, so one bad read does not end
                    // the thread.
                    Log.e(TAG, "write account:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Name of the local socket, looked up in the RESERVED namespace by openUartDevice.
     */
    private final String SOCKET_NAME = "uartparadown";

    private LocalSocket client;
    private LocalSocketAddress address;
    private InputStream m_socketIn = null;
    private OutputStream m_socketOut = null;

    /**
     * Keeps the receive loop alive and gates writeUartDevice and readUartDevice.
     */
    private boolean isConnected = false;
    /**
     * Attempt counter for openUartDevice, reset at the start of each open.
     */
    private int connetTime = 1;

    /**
     * Integer.valueOf throws NumberFormatException for empty or non-numeric text; that case is
     * logged and the field is left as it was.
     */
    private void setCipher(WifiData wifiData, String value) {
        try {
            wifiData.setWificipther(Integer.valueOf(value));
        } catch (NumberFormatException e) {
            Log.e(TAG, "wificipther:" + e.getMessage());
        }
    }

    /**
     * Returns true only after the socket connects and the baud byte is written; an unsupported
     * baud returns false without connecting.
     */
    public boolean openUartDevice(int baud) {
        // Resetting state here keeps a previous session's buffered bytes or status from leaking
        // into the new one.
        currentStatus = Status_IDLE;
        pendingWrite = new byte[0];
        currentType = Type_None;
        client = new LocalSocket();
        address = new LocalSocketAddress(SOCKET_NAME, LocalSocketAddress.Namespace.RESERVED);

        byte[] bs = new byte[1];
        byte bid = 0;
        // The index into this table is what goes on the wire. For 115200 the loop stops at 6, so
        // the byte 6 is sent.
        int[] baudArr = new int[]{2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400, 460800, 921600};//波特率数组
        for (bid = 0; bid < 10; bid++) {
            if (baudArr[bid] == baud) {
                bs[0] = bid;
                break;
            }
        }
        isConnected = false;
        connetTime = 1;
        // bid reaches 10 only when the loop ran out without a match.
        if (bid == 10) {
            return false;
        }
        // Up to ten attempts are made back to back with no delay, reusing the same LocalSocket.
        while (!isConnected && connetTime <= 10) {
            try {
                Log.i(TAG, "Try to connect socket;ConnectTime:" + connetTime);
                client.connect(address);
                m_socketIn = client.getInputStream();
                m_socketOut = client.getOutputStream();
                // The single index byte is the first thing the peer receives on each connection.
                m_socketOut.write(bs);
                Log.i(TAG, "openUartDevice:write:" + bs[0]);
                // Set before the thread starts, because the thread's loop exits at once while
                // isConnected is false.
                isConnected = true;

                new DataReceiveThread().start();

                Log.i(TAG, "openUartDevice:success");
                break;
            } catch (Exception e) {
                connetTime++;
                isConnected = false;
                Log.i(TAG, "openUartDevice:Connect fail：" + e.getMessage());
            }
        }
        return isConnected;
    }

    /**
     * Clearing isConnected stops the receive loop after its current pass. Closing the socket also
     * ends any read in progress, which the loop logs and survives.
     */
    public void closeUartDevice() {
        try {
            if (client == null)
                return;
            isConnected = false;
            client.close();
            client = null;
        } catch (IOException e) {
            Log.i(TAG, "closeUartDevice:" + e.getMessage());
        }
    }

    /**
     * Returns length on success and -1 when not connected or on an IOException, which callers in
     * this class ignore.
     */
    public int writeUartDevice(byte[] buffer, int length) {
        if (!isConnected)
            return -1;
        int size = -1;
        try {
            // Writes go straight to the socket stream with no framing of their own; callers build
            // the frame.
            m_socketOut.write(buffer, 0, length);
            size = length;
            Log.d(TAG, "writeUartDevice:socket msg send...");
        } catch (IOException e) {
            Log.i(TAG, "writeUartDevice:" + e.getMessage());
        }
        return size;
    }

    /**
     * Returns 0 when not connected, -1 on an IOException, otherwise the stream's read count.
     */
    public int readUartDevice(byte[] buffer) {
        if (!isConnected)
            return 0;
        int size = -1;
        try {
            size = m_socketIn.read(buffer);
            Log.i(TAG, "readUartDevice:" + size);
        } catch (IOException e) {
            Log.i(TAG, "readUartDevice:" + e.getMessage());
        }
        return size;
    }

    /**
     * Returns the stream's available count, or -1 after an IOException.
     */
    public int availableReadUartDevicedata() {
        int size = -1;
        try {
            size = m_socketIn.available();
        } catch (IOException e) {
            Log.i(TAG, "IOException:" + e.getMessage());
        }
        return size;
    }

    /**
     * States follow IDLE, then HandshakeSuccess or HandshakeFailed, then VerifySuccess or
     * VerifyFailed, then WriteEnd for writes. Read sessions stay at VerifySuccess after sending.
     */
    private final int Status_IDLE = 0;
    private final int Status_HandshakeSuccess = 1;
    private final int Status_HandshakeFailed = 2;
    private final int Status_VerifySuccess = 3;
    private final int Status_VerifyFailed = 4;
    private final int Status_WriteEnd = 5;//写操作结束
    private final int Type_None = 0;
    private final int Type_Read = 1;
    private final int Type_Write = 2;
    /**
     * Reset to IDLE by openUartDevice and moved only by the posted Runnable.
     */
    private int currentStatus;//当前状态
    /**
     * Holds Type_None until a handshake picks read or write.
     */
    private int currentType;//操作方式
    /**
     * Holds a write payload whose length prefix is not yet satisfied; an empty buffer is the
     * condition for treating a two-byte chunk as a handshake.
     */
    private byte[] pendingWrite = new byte[0];//未收完的写入数据

    //回复握手成功
    public void handshakeSuccess() {
        // Acknowledges a recognised handshake with the single byte 0x4B.
        Log.e(TAG, "handshakeSuccess");
        byte[] key = new byte[1];
        key[0] = 0x4B;
        writeUartDevice(key, 1);
    }

    /**
     * Sends everything in one frame: a 4-byte length from int2Bytes followed by CRLF-separated
     * key=value text, the same framing the write path parses.
     */
    public void readData() {//读取应用账号密码、Wi-Fi账号密码、服务器地址，并写入串口
        StringBuffer sb = new StringBuffer();
        // Missing preferences become empty values, so each key line is always present even on a
        // fresh device.
        sb.append("user=" + AndroidUtil.loadSharedPreferences(service, "Account", ""));
        sb.append('\r');
        sb.append('\n');
        sb.append("pwd=" + AndroidUtil.loadSharedPreferences(service, Constant.UnencryptedPassword, ""));
        sb.append('\r');
        sb.append('\n');
        sb.append("url=" + AndroidUtil.loadSharedPreferences(service, Constant.URL, ""));
        sb.append('\r');
        sb.append('\n');
        sb.append("dis_user=" + AndroidUtil.loadSharedPreferences(service, Constant.DisUser, ""));
        sb.append('\r');
        sb.append('\n');
        sb.append("dis_pwd=" + AndroidUtil.loadSharedPreferences(service, Constant.DisPwd, ""));
        sb.append('\r');
        sb.append('\n');
        // Only the first element of the array from getIMEI is reported.
        sb.append("IMEI=" + AndroidUtil.getIMEI(service)[0]);
        sb.append('\r');
        sb.append('\n');

        // Each slot file already holds CRLF-ended key=value lines from saveWifiFile; absent or
        // empty files add nothing.
        String info0 = CommonUtil.readFileContent(service.getFilesDir()+"/wifi0.txt");
        if(!TextUtils.isEmpty(info0)){
            sb.append(info0);
            sb.append('\r');
            sb.append('\n');
        }

        String info1 = CommonUtil.readFileContent(service.getFilesDir()+"/wifi1.txt");
        if(!TextUtils.isEmpty(info1)){
            sb.append(info1);
            sb.append('\r');
            sb.append('\n');
        }

        String info2 = CommonUtil.readFileContent(service.getFilesDir()+"/wifi2.txt");
        if(!TextUtils.isEmpty(info2)){
            sb.append(info2);
            sb.append('\r');
            sb.append('\n');
        }

        String info3 = CommonUtil.readFileContent(service.getFilesDir()+"/wifi3.txt");
        if(!TextUtils.isEmpty(info3)){
            sb.append(info3);
            sb.append('\r');
            sb.append('\n');
        }

        String info4 = CommonUtil.readFileContent(service.getFilesDir()+"/wifi4.txt");
        if(!TextUtils.isEmpty(info4)){
            sb.append(info4);
            sb.append('\r');
            sb.append('\n');
        }

        // No CRLF is added after apn.txt because it is the last block and saveApnFile already ends
        // each line with one.
        String apn = CommonUtil.readFileContent(service.getFilesDir()+"/apn.txt");
        if(!TextUtils.isEmpty(apn)){
            sb.append(apn);
        }

        String content = sb.toString();
        byte[] msg = content.getBytes();
        // The length is the encoded byte count, not the character count, so non-ASCII text is
        // counted correctly.
        int size = msg.length;
        byte[] all = new byte[4 + size];
        System.arraycopy(ByteUtil.int2Bytes(size), 0, all, 0, 4);
        System.arraycopy(msg, 0, all, 4, msg.length);
        Log.e(TAG, "readData:" + all.length);
        writeUartDevice(all, all.length);
    }

    /**
     * Returns the network id from WifiAdmin; only zero or more counts as success and triggers the
     * spoken confirmation naming the SSID.
     */
    public int addWIFI(WifiData wifiData){
        int ret = wifiAdmin.addWifiInfo(wifiData.getSsid(),wifiData.getWifipwd(),wifiData.getWificipther());
        Log.i(TAG,"addWIFI:netId:"+ret);
        if(ret>=0){
            service.voice("wi-fi "+wifiData.getSsid()+" "+service.getString(R.string.SuccessfulSetup),false);
            Log.i(TAG,"wi-fi "+wifiData.getSsid()+" "+service.getString(R.string.SuccessfulSetup));
        }
        return ret;
    }

    /**
     * Rejects an unrecognised handshake with the single byte 0x4E.
     */
    public void handshakeFailed() {
        Log.e(TAG, "handshakeFailed");
        byte[] key = new byte[1];
        key[0] = 0x4E;
        writeUartDevice(key, 1);
    }

    /**
     * Sends 32 bytes for the peer to check: the dealer account in bytes 0–15 and the password in
     * bytes 16–31. Stored values are used, with defaults from Constant when nothing is stored.
     */
    public void verify(){//认证
        String user = AndroidUtil.loadSharedPreferences(MyApplication.getContext(), Constant.DisUser, Constant.getDefaultDisUser());
        String pwd = AndroidUtil.loadSharedPreferences(MyApplication.getContext(), Constant.DisPwd, Constant.getDefaultDisPwd());
        Log.e(TAG, "DisUser:" + user);//如果经销商帐号密码为空、则填写0xFF
        // A new array is all zeros, so each half must be fully overwritten, with text followed by
        // -1 padding or four int copies.
        byte[] all = new byte[16 * 2];//帐号、密码
        // The empty case writes four 4-byte copies of int2Bytes(-1) to cover all 16 bytes of the
        // half.
        if (TextUtils.isEmpty(user)) {
            //帐号为空则16个字节全部填0xFF
            System.arraycopy(ByteUtil.int2Bytes(-1), 0, all, 0, 4);
            System.arraycopy(ByteUtil.int2Bytes(-1), 0, all, 4, 4);
            System.arraycopy(ByteUtil.int2Bytes(-1), 0, all, 8, 4);
            System.arraycopy(ByteUtil.int2Bytes(-1), 0, all, 12, 4);
        } else {
            // Truncation is by encoded bytes, so text longer than 16 bytes is cut and a multi-byte
            // character may be split.
            int userLen = Math.min(user.getBytes().length, 16);
            System.arraycopy(user.getBytes(), 0, all, 0, userLen);
            // Example: user "abc" fills bytes 0–2, and diff = 13 pads bytes 3–15 with -1. A
            // 16-byte user gives diff 0 and no padding.
            int diff = 16 - userLen;
            if (diff > 0) {
                byte[] temp = new byte[diff];
                for (int i = 0; i < diff; i++) {
                    temp[i] = -1;
                }
                System.arraycopy(temp, 0, all, userLen, diff);
            }
        }
        // Same layout as the account, offset by 16 into the second half.
        if (TextUtils.isEmpty(pwd)) {
            System.arraycopy(ByteUtil.int2Bytes(-1), 0, all, 16, 4);
            System.arraycopy(ByteUtil.int2Bytes(-1), 0, all, 20, 4);
            System.arraycopy(ByteUtil.int2Bytes(-1), 0, all, 24, 4);
            System.arraycopy(ByteUtil.int2Bytes(-1), 0, all, 28, 4);
        } else {
            int pwdLen = Math.min(pwd.getBytes().length, 16);
            System.arraycopy(pwd.getBytes(), 0, all, 16, pwdLen);
            int diff = 16 - pwdLen;
            if (diff > 0) {
                byte[] temp = new byte[diff];
                for (int i = 0; i < diff; i++) {
                    temp[i] = -1;
                }
                System.arraycopy(temp, 0, all, 16 + pwdLen, diff);
            }
        }
        writeUartDevice(all, all.length);
    }

    /**
     * Hands the APN to another app by explicit broadcast rather than writing it here. Each
     * non-null node field becomes one extra, and absent fields are omitted.
     */
    private void setApn(ApnNode node) {
        Log.i(TAG, "SetApn：" + node);
        TelephonyManager mTm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = mTm.getSimOperator();
        Log.i(TAG, "SetApn：simOperator:" + simOperator);
        Intent intent = new Intent();
        intent.setPackage("com.anter.systembridge");
        intent.setAction("com.systembg.message");
        // MsgID 0 travels with every APN broadcast sent from this method.
        intent.putExtra("MsgID", 0);
        if (node.getApn() != null)
            intent.putExtra("apn", node.getApn());
        if (node.getAuthtype() != null)
            intent.putExtra("authtype", node.getAuthtype());
        if (node.getMcc() != null)
            intent.putExtra("mcc", node.getMcc());
        else {
            // Without an apn_mcc value, the mcc is taken from the first three characters of the
            // SIM operator, so "310260" gives "310".
            try {
                intent.putExtra("mcc", simOperator.substring(0, 3));
            } catch (Exception e) {
            }
        }
        if (node.getMmsc() != null)
            intent.putExtra("mmsc", node.getMmsc());
        if (node.getMmsport() != null)
            intent.putExtra("mmsport", node.getMmsport());
        if (node.getMmsproxy() != null)
            intent.putExtra("mmsproxy", node.getMmsproxy());
        if (node.getMnc() != null)
            intent.putExtra("mnc", node.getMnc());
        else {
            // The rest of the operator string becomes the mnc, so "310260" gives "260".
            try {
                intent.putExtra("mnc", simOperator.substring(3, simOperator.length()));
            } catch (Exception e) {
            }
        }
        if (node.getName() != null)
            intent.putExtra("name", node.getName());
        if (node.getPassword() != null)
            intent.putExtra("password", node.getPassword());
        if (node.getPort() != null)
            intent.putExtra("port", node.getPort());
        if (node.getProxy() != null)
            intent.putExtra("proxy", node.getProxy());
        if (node.getServer() != null)
            intent.putExtra("server", node.getServer());
        if (node.getType() != null)
            intent.putExtra("type", node.getType());
        if (node.getUser() != null)
            intent.putExtra("user", node.getUser());
        if (node.getNumeric() != null)
            intent.putExtra("numeric", node.getNumeric());

        // Fire-and-forget: the result of applying the APN is not reported back here.
        service.sendBroadcast(intent);
    }

    /**
     * Rewrites apn.txt from the node using the same apn_ keys the write parser accepts, so
     * readData can replay them. Name and numeric are not written.
     */
    private void saveApnFile(ApnNode node){
        Log.i(TAG, "saveApnFile："+ node);
        StringBuffer sb = new StringBuffer();
        if (node.getApn() != null){
            sb.append("apn_apn=" + node.getApn());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getAuthtype() != null){
            sb.append("apn_authtype=" + node.getAuthtype());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getMcc() != null){
            sb.append("apn_mcc=" + node.getMcc());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getMmsc() != null){
            sb.append("apn_mmsc=" + node.getMmsc());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getMmsport() != null){
            sb.append("apn_mmsport=" + node.getMmsport());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getMmsproxy() != null){
            sb.append("apn_mmsproxy=" + node.getMmsproxy());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getMnc() != null){
            sb.append("apn_mnc=" + node.getMnc());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getPassword() != null){
            sb.append("apn_password=" + node.getPassword());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getPort() != null){
            sb.append("apn_port=" + node.getPort());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getProxy() != null){
            sb.append("apn_proxy=" + node.getProxy());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getServer() != null){
            sb.append("apn_server=" + node.getServer());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getType() != null){
            sb.append("apn_type=" + node.getType());
            sb.append('\r');
            sb.append('\n');
        }
        if (node.getUser() != null){
            sb.append("apn_user=" + node.getUser());
            sb.append('\r');
            sb.append('\n');
        }
        String info = sb.toString();
        CommonUtil.writeFileContent(service.getFilesDir()+"/apn.txt", info);
    }

    /**
     * Rewrites wifiN.txt for one slot using the same keys the write parser accepts, with the slot
     * number as suffix.
     */
    private void saveWifiFile(int id,WifiData wifiData){
        Log.i(TAG, "saveWifiFile："+ id + ","+wifiData.getSsid());
        StringBuffer sb = new StringBuffer();
        if (wifiData.getSsid() != null){
            sb.append("ssid" + id + "=" + wifiData.getSsid());
            sb.append('\r');
            sb.append('\n');
        }
        if (wifiData.getWifipwd() != null){
            sb.append("wifipwd" + id + "=" + wifiData.getWifipwd());
            sb.append('\r');
            sb.append('\n');
        }
        // The cipher line is written even when no wificipther value was sent, recording whatever
        // the WifiData holds.
        sb.append("wificipther" + id + "=" + wifiData.getWificipther());
        sb.append('\r');
        sb.append('\n');
        String info = sb.toString();
        // Each call replaces the slot's file, so a later write to the same slot discards the
        // earlier SSID.
        CommonUtil.writeFileContent(service.getFilesDir()+"/wifi"+id+".txt", info);
    }

}
