/*
 * Receives H.264 frames over UDP, one frame per datagram, and passes each to the recorder of the
 * current MainView as a video source. One shared instance owns the socket and a background thread.
 * startVideoReceiveThread binds the port and starts the loop, and stopVideoReceiveThread closes
 * the socket, which ends that loop.
 */
package com.jaltatix.manager;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

//无人机版本：接收无人机推送的H.264视频帧（每个UDP包一帧），交给视频录制作为视频源
public class VideoReceiveManager {

    private static final String TAG = VideoReceiveManager.class.getSimpleName();
    private static final int PORT = 5600;
    private static final int MAX_FRAME_SIZE = 65536;
    private static VideoReceiveManager instance;
    private PocService service;
    private DatagramSocket socket;
    private Thread receiveThread;

    private VideoReceiveManager(PocService service) {
        this.service = service;
    }

    /**
     * Later calls return the first instance and ignore their service argument.
     */
    public static VideoReceiveManager getInstance(PocService service) {
        if (instance == null) {
            instance = new VideoReceiveManager(service);
        }
        return instance;
    }

    public synchronized void startVideoReceiveThread() {
        // A second start while a thread exists returns here, so the port is bound only once. If
        // binding fails, the field stays null and a later call can try again.
        if (receiveThread != null) {
            return;
        }
        try {
            socket = new DatagramSocket(PORT);
        } catch (SocketException e) {
            Log.e(TAG, "startVideoReceiveThread:" + e.getMessage());
            return;
        }
        // The loop keeps its own reference because stopVideoReceiveThread sets the field to null.
        final DatagramSocket receiveSocket = socket;
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer and packet are reused for every datagram, so each frame is copied out
                // at its received length before the next receive overwrites it.
                byte[] buffer = new byte[MAX_FRAME_SIZE];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while (!receiveSocket.isClosed()) {
                    try {
                        receiveSocket.receive(packet);
                        byte[] frame = new byte[packet.getLength()];
                        System.arraycopy(buffer, 0, frame, 0, frame.length);
                        MainView mainView = service.getMainView();
                        // Frames that arrive while there is no view or recorder are dropped.
                        if (mainView != null && mainView.getVideoRecoderManager() != null) {
                            mainView.getVideoRecoderManager().handleH264Frame(frame, frame.length, 0, isKeyFrame(frame) ? 1 : 0, 0);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "receive:" + e.getMessage());
                    }
                }
                Log.i(TAG, "receive thread end");
            }
        });
        receiveThread.start();
    }

    /**
     * Closing the socket makes the blocked receive throw. The exception is logged and the isClosed
     * check then ends the loop.
     */
    public synchronized void stopVideoReceiveThread() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        receiveThread = null;
    }

    /**
     * Looks for the start code 00 00 01 and takes the NAL type from the low five bits of the next
     * byte. Type 5 (IDR slice) or 7 (SPS) counts as a key frame. For 00 00 00 01 67, the match at
     * index 1 gives 0x67 & 0x1f = 7.
     */
    private boolean isKeyFrame(byte[] frame) {
        for (int i = 0; i + 3 < frame.length; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                int nalType = frame[i + 3] & 0x1f;
                if (nalType == 5 || nalType == 7) {
                    return true;
                }
            }
        }
        return false;
    }
}
