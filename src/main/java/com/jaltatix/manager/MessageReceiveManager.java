/*
 * Routes incoming text messages, chat records and raw data to the service, suppressing repeats and
 * throttling SOS. NotifyMsg lets the data-message handler claim a text first. Otherwise it stores
 * the text in a per-group or per-sender list of the ten newest texts, then delivers it through
 * realNotifyMsg. notifyChat later receives timestamped chat records: if the same text is still in
 * that list, one copy is removed and the record is dropped, so a text that already arrived through
 * NotifyMsg is not shown twice. realNotifyMsg is the shared delivery step, and it separates
 * "pttcmd:" commands from ordinary messages.
 */
package com.jaltatix.manager;

import android.text.TextUtils;

import com.jaltatix.PocService;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MessageReceiveManager {
    private static final String TAG = MessageReceiveManager.class.getSimpleName();
    /**
     * Created once by getInstance; later calls return the same object and ignore their service
     * argument.
     */
    private static MessageReceiveManager instance;
    private PocService service;
    /**
     * Recent texts per sender for direct messages; receiveGroupMessageMap below does the same per
     * group. Each list keeps at most ten texts, oldest first. NotifyMsg appends to it and
     * notifyChat removes a matched entry.
     */
    private HashMap<Long, ArrayList<String>> receiveUserMessageMap = new HashMap();
    private HashMap<Long, ArrayList<String>> receiveGroupMessageMap = new HashMap();

    private MessageReceiveManager(PocService service) {
        this.service = service;
    }

    public static MessageReceiveManager getInstance(PocService service) {
        if (instance == null) {
            instance = new MessageReceiveManager(service);
        }
        return instance;
    }

    public void NotifyMsg(String msg, long senderUserID, long groupID, String userDevice) {
        Log.i(TAG, "NotifyMsg:" + userDevice + ":" + msg);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A true result means the data-message handler consumed the text, so it is neither cached
        // nor delivered here.
        if (this.service.getDataMessageManager().handleMessage(msg, senderUserID, userDevice)) {
            return;
        }
        // Negative IDs and 4294967295 are folded to 0, which sends the text down the
        // direct-message branch keyed by sender.
        if (groupID < 0 || groupID == 4294967295L) {
            groupID = 0;
        }
        ArrayList<String> receiveMessages;
        if (groupID > 0) {
            receiveMessages = receiveGroupMessageMap.get(groupID);
            if (receiveMessages == null) {
                receiveMessages = new ArrayList();
            }
            receiveMessages.add(msg);
            // Adding an eleventh text drops index 0, so only the ten newest remain. Identical
            // texts each take their own slot.
            if (receiveMessages.size() > 10) {
                receiveMessages.remove(0);
            }
            receiveGroupMessageMap.put(groupID, receiveMessages);
        } else {
            receiveMessages = receiveUserMessageMap.get(senderUserID);
            if (receiveMessages == null) {
                receiveMessages = new ArrayList();
            }
            receiveMessages.add(msg);
            if (receiveMessages.size() > 10) {
                receiveMessages.remove(0);
            }
            receiveUserMessageMap.put(senderUserID, receiveMessages);
        }
        // NotifyMsg always passes a null time; only notifyChat supplies a formatted one.
        realNotifyMsg(msg, senderUserID, groupID, userDevice, null);
    }

    public void realNotifyMsg(String msg, long senderUserID, long groupID, String userDevice, String time) {
        try {
            // Splitting with limit 3 keeps colons inside the parameter: "pttcmd:call:1:2" gives
            // command "call" and parameter "1:2". "pttcmd:" gives an empty command and an empty
            // parameter. Each command is reported twice, as the command itself and as success with
            // the full text.
            if (msg.startsWith("pttcmd:")) {
                String[] items = msg.split(":", 3);
                if (items.length >= 2) {
                    String pocCmd = items[1];
                    String pocParam = "";
                    if (items.length >= 3) {
                        pocParam = items[2];
                    }
                    this.service.notifyPocCmd(senderUserID, pocCmd, pocParam);
                    this.service.notifyPocCmdSuccess(senderUserID, msg);
                }
            } else {
                this.service.notifyMsg(msg, senderUserID, userDevice, groupID, time);
            }
        } catch (Exception e) {
            Log.e(TAG, "realNotifyMsg：" + e.getMessage());
        }
    }

    public void notifyChat(int type, long groupID, long senderUserID, long time, int chatType, String data) {
        Log.e(TAG, "NotifyChat：" + senderUserID);
        Log.e(TAG, "NotifyChat：data:" + data);
        Log.e(TAG, "NotifyChat：time:" + time);
        // time is in seconds since the epoch, as the later multiplication by 1000 for the Calendar
        // shows, so this difference is the record's age in seconds.
        long timeDifferenceSecond = (System.currentTimeMillis() / 1000) - time;
        Log.e(TAG, "NotifyChat：timeDifferenceSecond:" + timeDifferenceSecond);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        String timeStr = CommonUtil.getTimeString("yyyy-MM-dd HH:mm:ss", calendar);
        Log.e(TAG, "NotifyChat：timeStr:" + timeStr);
        // Only chat type 1001, whose text is taken from data, and 1002, an SOS record, are
        // handled; other types deliver nothing.
        if (chatType == 1001 || chatType == 1002) {
            try {
                ArrayList<String> receiveMessages;
                ArrayList<String> receiveMessages2;
                String msg;
                if (chatType == 1001) {
                    msg = data;
                } else if (timeDifferenceSecond <= 1800) {
                    msg = "SOS";
                } else {
                    Log.e(TAG, "NotifyChat：invalid sos");
                    return;
                }
                Log.e(TAG, "NotifyChat：msg:" + msg);
                // Type 0 is checked against the per-sender list and type 1 against the per-group
                // list; any other type delivers nothing.
                if (type == 0) {
                    receiveMessages = receiveUserMessageMap.get(senderUserID);
                    if (receiveMessages != null) {
                        Log.i(TAG, "NotifyChat,receiveMessages:" + receiveMessages.size());
                        // Each match removes only one copy, which keeps the counts in step: two
                        // identical texts delivered by NotifyMsg suppress exactly two matching
                        // chat records.
                        if (receiveMessages.contains(msg)) {
                            receiveMessages.remove(msg);
                            Log.i(TAG, "NotifyChat,already exist:" + msg);
                            return;
                        }
                    }
                    // The sender's name from the service replaces the device string that NotifyMsg
                    // would pass.
                    realNotifyMsg(msg, senderUserID, 0, this.service.getUserName(senderUserID), timeStr);
                } else if (type == 1) {
                    receiveMessages2 = receiveGroupMessageMap.get(groupID);
                    if (receiveMessages2 != null) {
                        Log.i(TAG, "NotifyChat,receiveMessages:" + receiveMessages2.size());
                        if (receiveMessages2.contains(msg)) {
                            receiveMessages2.remove(msg);
                            Log.i(TAG, "NotifyChat,already exist:" + msg);
                            return;
                        }
                    }
                    realNotifyMsg(msg, senderUserID, groupID, this.service.getUserName(senderUserID), timeStr);
                }
            } catch (Exception e) {
                Log.e(TAG, "NotifyChat：" + senderUserID);
            }
        }
    }

    public void NotifyData(byte[] data, long id, String deviceName) {
        try {
            String str = new String(data, "utf-8");
            Log.e(TAG, "NotifyData:" + deviceName + "," + str);
            // The prefix test ignores case, so a payload starting with "sos" also counts as SOS.
            if (str.toUpperCase().startsWith("SOS")) {
                Long lastTime = this.service.getLastReceiveSOSTime(id);
                // A repeat from the same ID within 500 ms of the service's recorded last SOS time
                // is discarded. With no recorded time it always goes out, as plain "SOS" with
                // group 0.
                if (lastTime == null || System.currentTimeMillis() - lastTime.longValue() >= 500) {
                    this.service.notifyMsg("SOS", id, deviceName, 0, null);
                } else {
                    Log.i(TAG, "NotifyData:sos already exist");
                }
                return;
            }
            // Non-SOS data goes only to the data-message handler; its result is ignored and
            // nothing is cached or delivered here.
            this.service.getDataMessageManager().handleMessage(str, id, deviceName);
        } catch (Exception e) {
            Log.e(TAG, "NotifyData:" + e.getMessage());
        }
    }
}
