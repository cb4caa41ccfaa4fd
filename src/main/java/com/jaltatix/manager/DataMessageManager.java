/*
 * handleMessage claims messages that start with "data:" by returning true, then shows their
 * remainder in a dialog posted to the service handler; other messages return false for normal
 * handling. Dialogs are kept per sender, so each sender has at most one on screen, and
 * clearAlertDialog dismisses and forgets all of them.
 */
package com.jaltatix.manager;

import android.graphics.Color;

import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.entity.MyAlertDialog;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//数据消息："data:"开头的消息不作为聊天记录保存，而是按发送者弹框显示内容
public class DataMessageManager {

    private static final String TAG = DataMessageManager.class.getSimpleName();
    public static final String DATA_PREFIX = "data:";
    private static DataMessageManager instance;
    private PocService service;
    /**
     * Latest open dialog per sender id; a new message from the same sender dismisses and replaces
     * it.
     */
    private HashMap<Long, MyAlertDialog> alertDialogHashMap = new HashMap<Long, MyAlertDialog>();

    private DataMessageManager(PocService service) {
        this.service = service;
    }

    public static DataMessageManager getInstance(PocService service) {
        if (instance == null) {
            instance = new DataMessageManager(service);
        }
        return instance;
    }

    /**
     * Returns true when msg is a data message and has been handled here.
     */
    public boolean handleMessage(String msg, final long senderId, final String device) {
        if (msg == null || !msg.startsWith(DATA_PREFIX)) {
            return false;
        }
        // "data:open door" shows "open door", and "data:" alone shows empty text.
        final String content = msg.substring(DATA_PREFIX.length());
        Log.i(TAG, "handleMessage:" + senderId + "," + device + "," + content);
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(content, senderId, device);
            }
        });
        return true;
    }

    private void showAlertDialog(String content, long senderId, String device) {
        MainView mainView = service.getMainView();
        // Without a MainView the message is still consumed but nothing is shown, and the sender's
        // previous dialog stays.
        if (mainView == null) {
            return;
        }
        MyAlertDialog lastDialog = alertDialogHashMap.remove(senderId);
        if (lastDialog != null) {
            AndroidUtil.dismissMyAlertDialog(lastDialog);
        }
        String title = service.getUserName(senderId);
        // Falls back to the device string when the service knows no user name for the sender id.
        if (title == null) {
            title = device;
        }
        MyAlertDialog myAlertDialog = AndroidUtil.alert(mainView, title, content, Color.BLACK, null, null, false, true, null);
        // A null result from AndroidUtil.alert leaves no entry, since the old one was already
        // removed above.
        if (myAlertDialog != null) {
            alertDialogHashMap.put(senderId, myAlertDialog);
        }
    }

    public void clearAlertDialog() {
        Iterator<Map.Entry<Long, MyAlertDialog>> iter = alertDialogHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            // Removing through the iterator empties the map during the loop without a
            // ConcurrentModificationException.
            AndroidUtil.dismissMyAlertDialog(iter.next().getValue());
            iter.remove();
        }
    }
}
