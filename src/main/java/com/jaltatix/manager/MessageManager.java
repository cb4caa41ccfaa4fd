/*
 * Receives incoming text, voice-data, picture and file messages, stores each as a MyMessage row
 * through the service's database manager, and refreshes the main view when one exists; it also
 * drives outgoing picture and file sends through upload, retry and cancel. Most entry points post
 * their work onto the service handler, so database writes, state changes and dialogs run in the
 * order they were posted, while SendPhotoUser, SendPhotoGroup and large-file compression run on a
 * worker thread that posts back to the handler. A message's integer state moves with upload and
 * download results in HandleSendFile and HandleDownLowPhoto, which allow at most one automatic
 * resend or redownload before setting state 4. Unread counters live in shared preferences, and SOS
 * dialogs are tracked per sender in a map that the dismiss, remove and lookup methods share.
 */
package com.jaltatix.manager;

import android.os.Build;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.api.ActionCallbackListener;
import com.jaltatix.api.AppAction;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.Message;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.MyAlertDialog;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.entity.User;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.ByteUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.HandlerPost;
import com.jaltatix.util.Log;
import com.jaltatix.util.MediaFile;
import com.jaltatix.util.PictureCompressUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageManager {
    /**
     * Holds the single shared manager, created lazily by getInstance.
     */
    private static MessageManager instance;
    private PocService service;
    /**
     * Reused for every tone request so playVoice can remove a pending post before posting again,
     * which collapses a burst of calls into one tone.
     */
    private PlayVoiceCallBack playVoiceCallBack = new PlayVoiceCallBack();
    /**
     * Replaced on each playMessage call, so only the latest pending announcement stays queued on
     * the handler.
     */
    private PlayMessageCallBack playMessageCallBack;
    /**
     * Created on first use in the call-alarm branch and then reused, so a new alarm can remove the
     * pending stop and restart its timer.
     */
    private StopCallAlarmCallback stopCallAlarmCallback;
    /**
     * Maps each SOS sender id to its dialog, or to a placeholder holding nulls when no dialog
     * could be created; NotifyMsg treats a present key as already alarmed and skips voicing and
     * sound for that sender.
     */
    private HashMap<Long, MyAlertDialog> sosAlertDialogHashMap = new HashMap<>();

    private MessageManager(PocService service) {
        this.service = service;
    }

    /**
     * Creates the manager on the first call only; later calls return that same instance and ignore
     * the service they pass, so the first service given is used for the rest of the process.
     */
    public static MessageManager getInstance(PocService service) {
        if (instance == null) {
            instance = new MessageManager(service);
        }
        return instance;
    }

    private static final String TAG = MessageManager.class.getSimpleName();

    /**
     * Requeues a stored outgoing file. Rows in state 0 or 5 are left untouched; any other state is
     * set to 6, the only state cancelSendFile accepts, and saved through updateMessage on the
     * handler. The file is queued only if it still exists on disk, otherwise the row stays in
     * state 6 with nothing queued.
     */
    public void retrySendFile(int msgId) {
        try {
            MyMessage msg = service.getDataBaseManager().getMessage(msgId);
            if (msg == null) {
                Log.e("retrySendFile", "no message");
                return;
            }
            if (msg.getState() == 0 || msg.getState() == 5) {
                Log.e("retrySendFile", "state:" + msg.getState());
                return;
            }
            msg.setState(6);
            updateMessage(msg);
            File file = new File(msg.getUriString());
            if (file.exists()) {
                // An other id of 1 routes through the file upload thread without compression;
                // every other value goes to the send message manager by row id.
                if (msg.getOtherId() == 1) {
                    service.getFileUploadThread().addFile(file, msgId, false);
                } else {
                    service.getSendMessageManager().addSendMsgId((long) msgId);
                }
            }
        } catch (Exception e) {
            Log.e("retrySendFile", e.getMessage());
        }
    }

    /**
     * Cancels a queued send only while the row is in state 6. The row is deleted and the list
     * refreshed only when the upload thread or send message manager reports that it removed the
     * entry; on a false result the row stays as it was.
     */
    public void cancelSendFile(long msgId) {
        try {
            MyMessage msg = service.getDataBaseManager().getMessage(msgId);
            if (msg == null) {
                Log.e("cancelSendFile", "no message");
                return;
            }
            if (msg.getState() != 6) {
                Log.e("cancelSendFile", "state:" + msg.getState());
                return;
            }
            boolean result = false;
            // Uses the same routing test as retrySendFile, so the cancel looks in the queue that
            // the retry used.
            if (msg.getOtherId() == 1) {
                result = service.getFileUploadThread().cancelSendFile(msgId);
            } else {
                result = service.getSendMessageManager().cancelSendMsgId(msgId);
            }
            if (result) {
                service.getDataBaseManager().deleteMessage(msgId);
                // The list is refreshed only when a main view exists; the deletion happens either
                // way.
                if (service.getMainView() != null) {
                    service.getMainView().updateMessageList(msg, false);
                }
            }
        } catch (Exception e) {
            Log.e("cancelSendFile", e.getMessage());
        }
    }

    /**
     * Queues the file on the upload thread directly, without the state checks that retrySendFile
     * applies.
     */
    public void sendFile(File file, long msgId, boolean compress) {
        service.getFileUploadThread().addFile(file, msgId, compress);
    }

    /**
     * The save and list refresh are posted onto the service handler instead of running on the
     * caller's thread, so they run after work already queued there.
     */
    public void updateMessage(final MyMessage msg) {
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                service.getDataBaseManager().updateMessage(msg);
                if (service.getMainView() != null) {
                    service.getMainView().updateMessageList(msg, false);
                }
            }
        });
    }

    /**
     * A type of 1 bumps the group counter for tagId and any other type the user counter; the total
     * counter for the signed-in id is bumped in every case.
     */
    public void updateUnreadMessageNumber(int type, long tagId) {
        if (type == 1) {
            updateUnreadGroupMessageNumber(tagId);
        } else {
            updateUnreadUserMessageNumber(tagId);
        }
        updateUnreadTotalMessageNumber();
    }

    /**
     * The key is message_user_ followed by the sender id; a missing key reads as 0, so the first
     * unread message stores 1 and a counter at 4 becomes 5.
     */
    public void updateUnreadUserMessageNumber(long otherId) {
        int num = AndroidUtil.loadSharedPreferences(service, "message_user_" + otherId, 0);
        AndroidUtil.saveSharedPreferences(service, "message_user_" + otherId, num + 1);
    }

    /**
     * Same read-and-increment as the user counter, under message_group_ followed by the group id.
     */
    public void updateUnreadGroupMessageNumber(long groupId) {
        int num = AndroidUtil.loadSharedPreferences(service, "message_group_" + groupId, 0);
        AndroidUtil.saveSharedPreferences(service, "message_group_" + groupId, num + 1);
    }

    /**
     * The total key uses the service's own id, so each signed-in account keeps its own total.
     */
    public void updateUnreadTotalMessageNumber() {
        int num = AndroidUtil.loadSharedPreferences(service, "message_" + service.GetId(), 0);
        AndroidUtil.saveSharedPreferences(service, "message_" + service.GetId(), num + 1);
    }

    /**
     * Handles a picture whose bytes arrive with the notification: it stores a picture row, writes
     * the bytes into the receive-pictures directory, and reports success to HandleDownLowPhoto,
     * which records the path and state half a second later. url and data must be non-null; a null
     * throws inside the runnable and only a log line remains.
     */
    public void NotifyPhotoMsg(final long userId, final long groupid, final String url, final byte[] data) {

        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("NotifyPhotoMsg", "userId:" + userId + ",groupid :" + groupid + ",url :" + url + ",data :" + data.length);
                    String fileName = url.trim();
                    // Keeps only the text after the last slash, so a url ending in /abc/p1.jpg
                    // gives p1.jpg; with no slash, lastIndexOf returns -1 and the whole trimmed
                    // string is the file name.
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    Log.d("NotifyPhotoMsg", "fileName:" + fileName);
                    MyMessage msg = new MyMessage();
                    msg.setOtherId(userId);
                    msg.setMyId(service.GetId());
                    // No picture id comes with inline bytes, so the data field holds eight bytes
                    // of zero; HandleDownLowPhoto only reads this field on its retry branch, which
                    // code 0 never reaches.
                    msg.setData(ByteUtil.longToBytes(0L));
                    // Sender ids -1 and 4294967295 are shown under the localized system name; any
                    // other id is looked up as a user name. The same test appears in
                    // NotifyPhotoMsg, NotifyMsg and NotifyFileMsg.
                    if (userId != -1L && userId != 4294967295L) {
                        msg.setOtherName(service.getUserName(userId));
                    } else {
                        msg.setOtherName(service.getString(R.string.system));
                    }
                    String timeStr = CommonUtil.getTimeString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
                    msg.setTime(timeStr);
                    // A sender id of 0 marks the row as type 1 and anything else as type 0; every
                    // incoming handler here applies the same rule.
                    if (userId == 0) {
                        msg.setType(1);
                    } else {
                        msg.setType(0);
                    }
                    msg.setGroupId(groupid);
                    msg.setMessage(null);
                    msg.setContentType(3);
                    msg.setGroupName(service.GetGroupName(service.getGroupIdx(groupid)));
                    msg.setSize(data.length);
                    // The row is inserted before the file is written so that its database id can
                    // be passed to HandleDownLowPhoto.
                    long sqlid = service.getDataBaseManager().addMessage(msg);

                    File storeDir;
                    // A positive group id selects the group layout (type 1) of the receive
                    // directory and anything else the per-user layout (type 0), the same choice
                    // downloadPicture makes.
                    if (groupid > 0) {
                        storeDir = AndroidUtil.getRecvPicturesDir(service, service.GetAccount(), userId, 1, groupid);
                    } else {
                        storeDir = AndroidUtil.getRecvPicturesDir(service, service.GetAccount(), userId, 0, groupid);
                    }
                    String path = storeDir.getAbsolutePath() + "/" + fileName;
                    // The bytes are written with the append flag false, so a same-named earlier
                    // file is replaced.
                    CommonUtil.writeFile(path, data, false);
                    HandleDownLowPhoto(0, sqlid, fileName, path);

                    // The notification tone is only queued for a positive sender id, so system
                    // senders and id 0 arrive silently.
                    if (userId > 0) {
                        playVoice();
                    }
                    if (service.getMainView() != null) {
                        service.getMainView().UI_NotifyMsg(msg);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "NotifyPhotoMsg:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Hands the file to AppAction for upload and funnels both outcomes into HandleSendFile with
     * the row id: success passes code 1, which sets state 0, and failure passes -1, which starts
     * the single resend. After success the recipient is notified through the service, as a user
     * for SendType 0 and as a group otherwise, with RecvId as that user or group id.
     */
    public void uploadPicture(final long sqlId, long id, final long RecvId, final String FileName, final File file, final int SendType) {
        Log.e("SendPhotoToUser", "sqlId:" + sqlId + ",id:" + service.GetId() + ",RecvId:" + RecvId + ",FileName:" + FileName + ",file:" + file);
        AppAction.getInstance(service).uploadPicture(id, RecvId, FileName, file, SendType, sqlId, new ActionCallbackListener<String>() {

            @Override
            public void onSuccess(String data) {
                Log.e("uploadPicture", "onSuccess:" + data);
                HandleSendFile(1, sqlId);
                if (SendType == 0) {
                    service.NotifyPhotoToUser(RecvId);
                } else {
                    service.NotifyPhotoToGroup(RecvId);
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                Log.e("uploadPicture", "onFailure:" + errorEvent);
                HandleSendFile(-1, sqlId);
            }
        });
    }

    /**
     * Fetches a picture by id and url. On success it writes the bytes into the receive directory
     * chosen by groupId and reports code 0; on failure it reports -1 with no path. Both results go
     * through HandleDownLowPhoto, which may call back here once more for a retry.
     */
    public void downloadPicture(final long SqlId, final long id, final long otherId, final String FileName, String url, final long groupId) {
        Log.e("downloadPicture", ",id:" + service.GetId() + ",picId:" + id + ",FileName:" + FileName);
        AppAction.getInstance(service).downloadPicture(service.GetId(), id, FileName, url, new ActionCallbackListener<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                int type = (groupId > 0) ? 1 : 0;
                File storeDir = AndroidUtil.getRecvPicturesDir(service, service.GetAccount(), otherId, type, groupId);
                String path = storeDir + "/" + FileName;
                CommonUtil.writeFile(path, data, false);
                HandleDownLowPhoto(0, SqlId, FileName, path);
            }

            @Override
            public void onFailure(String errorEvent) {
                HandleDownLowPhoto(-1, SqlId, FileName, null);
            }
        });
    }

    /**
     * Applies a download result to the stored row after a 500 ms delay on the handler. Code 0 sets
     * state 0, records the path, takes the real file size when the file exists and asks the system
     * album to rescan it. Any other code follows a one-retry rule: state 1 becomes 3 and the
     * download is reissued, state 3 becomes 4. The row is saved and the list refreshed in every
     * case, even when the state did not change.
     */
    public void HandleDownLowPhoto(final int code, final long SqlId, final String FileName, final String FilePath) {
        service.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "HandleDownLowPhoto  code" + code + " sqlId:" + SqlId);
                    MyMessage msg = service.getDataBaseManager().getMessage(SqlId);
                    if (msg == null) {
                        Log.e(TAG, "HandleDownLowPhoto message" + msg);
                        return;
                    }
                    if (code == 0) {
                        msg.setState(0);
                        msg.setUriString(FilePath);
                        // Callers pass a path with code 0; a null path would throw here and be
                        // only logged.
                        File file = new File(FilePath);
                        if (file.exists()) {
                            msg.setSize(file.length());
                        }
                        AndroidUtil.RefreshSystemAlbumFile(service, FilePath);
                    } else {
                        if (msg.getState() == 1) {//首次失败重试一次
                            msg.setState(3);
                            // The five-argument NotifyPhotoMsg stored the picture id in the data
                            // bytes and the url in the message text, which is what lets this retry
                            // rebuild the download from the row alone.
                            long id = ByteUtil.bytes2Long(msg.getData());
                            downloadPicture(SqlId, id, msg.getOtherId(), FileName, msg.getMessage(), msg.getGroupId());
                        } else if (msg.getState() == 3) {
                            msg.setState(4);
                        }
                    }
                    service.getDataBaseManager().updateMessage(msg);
                    if (service.getMainView() != null) {
                        service.getMainView().updateMessageList(msg, false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "HandleDownLowPhoto" + e.getMessage());
                }
            }
        }, 500);
    }

    /**
     * After 500 ms, parses the pending-message listing and replays each entry as if it had just
     * arrived, skipping entries sent by the signed-in user. MsgType 0 entries become picture rows
     * that are then downloaded; MsgType 1 entries go through NotifyMsg with the sender's looked-up
     * name and a null time, so the current time is stamped; other types are ignored.
     */
    public void NotifyUnAcceptPhoto(final String path, final String unAcceptPhotos) {
        service.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Message> unAcceptList = getPictureList(path, unAcceptPhotos);
                    Log.d("NotifyUnAcceptPhoto", "size:" + unAcceptList.size());
                    for (Message msg : unAcceptList) {
                        if (msg.getUserId() == service.GetId()) continue;
                        if (msg.getMsgType() == 0) {
                            // The parsed file name fills the fileid position and the receive id
                            // the group id; parseMessage already set the receive id to 0 for
                            // SendType 0 entries, so those become direct messages.
                            NotifyPhotoMsg(msg.getId(), msg.getUserId(), msg.getUrl(), msg.getFileName(), msg.getRecvId());
                        } else if (msg.getMsgType() == 1) {
                            NotifyMsg(msg.getText(), msg.getUserId(), service.getUserName(msg.getUserId()), msg.getRecvId(), null);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "NotifyUnAcceptPhoto:" + e.getMessage());
                }
            }
        }, 500);
    }

    /**
     * Records a picture announced by id and url without its bytes, then starts downloadPicture
     * with the new row id. The picture id goes into the data bytes and the url into the message
     * text so that HandleDownLowPhoto can retry the download from the row alone.
     */
    public void NotifyPhotoMsg(final long id, final long userId, final String url, final String fileid, final long groupid) {
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("NotifyPhotoMsg", "picId:" + id + ",fileName :" + fileid + ",url :" + url);
                    // Only the last path segment of fileid is used as the local file name.
                    String fileName = new File(fileid).getName();
                    MyMessage msg = new MyMessage();
                    msg.setOtherId(userId);
                    msg.setMyId(service.GetId());
                    msg.setData(ByteUtil.longToBytes(id));
                    if (userId != -1L && userId != 4294967295L) {
                        msg.setOtherName(service.getUserName(userId));
                    } else {
                        msg.setOtherName(service.getString(R.string.system));
                    }
                    String timeStr = CommonUtil.getTimeString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
                    msg.setTime(timeStr);
                    if (userId == 0) {
                        msg.setType(1);
                    } else {
                        msg.setType(0);
                    }
                    msg.setGroupId(groupid);
                    msg.setMessage(url);
                    msg.setContentType(3);
                    msg.setGroupName(service.GetGroupName(service.getGroupIdx(groupid)));
                    long sqlId = service.getDataBaseManager().addMessage(msg);
                    // The download runs after the row exists, so its result handler can always
                    // find the row by id.
                    downloadPicture(sqlId, id, userId, fileName, url, msg.getGroupId());

                    // Unread counters are bumped here only for positive senders and only when no
                    // main view exists; they mirror updateUnreadGroupMessageNumber or
                    // updateUnreadUserMessageNumber plus the total, chosen by whether the row has
                    // a positive group id.
                    if (userId > 0) {
                        playVoice();
                        if (service.getMainView() == null) {
                            if (msg.getGroupId() > 0) {
                                int num = AndroidUtil.loadSharedPreferences(service, "message_group_" + msg.getGroupId(), 0);
                                AndroidUtil.saveSharedPreferences(service, "message_group_" + msg.getGroupId(), num + 1);
                            } else {
                                int num = AndroidUtil.loadSharedPreferences(service, "message_user_" + msg.getOtherId(), 0);
                                AndroidUtil.saveSharedPreferences(service, "message_user_" + msg.getOtherId(), num + 1);
                            }
                            int num = AndroidUtil.loadSharedPreferences(service, "message_" + service.GetId(), 0);
                            AndroidUtil.saveSharedPreferences(service, "message_" + service.GetId(), num + 1);
                        }
                    }
                    if (service.getMainView() != null) {
                        service.getMainView().UI_NotifyMsg(msg);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "NotifyPhotoMsg:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Posts the upload onto the handler and skips it silently when no file exists at the Message
     * url, leaving the row's state as it was. SendType 0 sends to the Message user id and any
     * other type to its group id; the upload is always made under the signed-in id.
     */
    public void sendPhoto(final Message Picture) {
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                File file = new File(Picture.getUrl());
                if (file.exists()) {
                    if (Picture.getSendType() == 0) {
                        uploadPicture(Picture.getSqlId(), service.GetId(), Picture.getUserId(), Picture.getFileName(), file, Picture.getSendType());
                    } else {
                        uploadPicture(Picture.getSqlId(), service.GetId(), Picture.getGroupId(), Picture.getFileName(), file, Picture.getSendType());
                    }
                }
            }
        });
    }

    /**
     * Splits the listing on newlines and parses each line with parseMessage; a null path or
     * listing yields an empty list, and trailing empty lines are dropped by String.split.
     */
    public ArrayList<Message> getPictureList(String path, String unAcceptPhotos) {

        ArrayList<Message> Pictures = new ArrayList<Message>();
        if (path == null || unAcceptPhotos == null) return Pictures;
        String[] strs = unAcceptPhotos.split("\n");
        for (int i = 0; i < strs.length; i++) {
            Message Picture = parseMessage(path, strs[i]);
            Pictures.add(Picture);
        }
        return Pictures;
    }

    /**
     * Reads one comma-separated line of Key:Value pairs, for example
     * Id:7,SenderId:12,Path:/pics/a.jpg,MsgType:0,SendType:1,RecvId:30; unknown keys are ignored
     * and each known value is parsed as a long or an integer according to its key.
     */
    public Message parseMessage(String path, String info) {

        Message message = new Message();
        String[] strs = info.split(",");
        for (int i = 0; i < strs.length; i++) {
            String[] infos = strs[i].split(":");
            if (infos[0].equals("Id")) {
                message.setId(Long.parseLong(infos[1]));
            } else if (infos[0].equals("SenderId")) {
                message.setUserId(Long.parseLong(infos[1]));
            } else if (infos[0].equals("Path")) {
                message.setUrl(infos[1]);
            } else if (infos[0].equals("UploadTime")) {
                message.setUploadTime(infos[1]);
            } else if (infos[0].equals("Size")) {
                message.setSize(Integer.valueOf(infos[1]));
            } else if (infos[0].equals("SendType")) {
                message.setSendType(Integer.valueOf(infos[1]));
            } else if (infos[0].equals("MsgType")) {
                message.setMsgType(Integer.valueOf(infos[1]));
            } else if (infos[0].equals("RecvId")) {
                message.setRecvId(Integer.valueOf(infos[1]));
            }
        }
        // For a picture the file name is the last slash segment of Path and the url becomes the
        // path prefix followed by Path, so the example above gets a.jpg; for a text entry the Path
        // value becomes the message text.
        if (message.getMsgType() == 0) {
            String[] image = message.getUrl().split("/");
            message.setFileName(image[image.length - 1]);
            message.setUrl(path + message.getUrl());
        } else if (message.getMsgType() == 1) {
            message.setText(message.getUrl());
        }
        // SendType 0 is the direct-send type that SendPhotoUser also uses, so any RecvId from the
        // line is replaced by 0 and NotifyUnAcceptPhoto then passes 0 as the group id.
        if (message.getSendType() == 0) {
            message.setRecvId(0);
        }
        return message;
    }

    /**
     * Restarts an outgoing photo upload. Rows in state 0 or 5 and rows whose file is gone are left
     * alone; otherwise the state returns to 1, so the next upload failure counts as a first
     * failure and gets its one resend in HandleSendFile. A nonzero group id sends to the group and
     * zero sends to the other id.
     */
    public void retrySendPhoto(int msgId) {
        try {
            MyMessage msg = service.getDataBaseManager().getMessage(msgId);
            if (msg == null) {
                Log.e("retrySendPhoto", "no message");
                return;
            }
            if (msg.getState() == 0 || msg.getState() == 5) {
                Log.e("retrySendPhoto", "state:" + msg.getState());
                return;
            }

            File file = new File(msg.getUriString());
            if (file.exists()) {
                msg.setState(1);
                if (msg.getGroupId() != 0) {
                    SendPhotoGroup(msg.getGroupId(), file, msgId);
                } else {
                    SendPhotoUser(msg.getOtherId(), file, msgId);
                }
                // The row is saved here on the calling thread, while the upload itself continues
                // on the worker thread and then the handler.
                service.getDataBaseManager().updateMessage(msg);
                if (service.getMainView() != null) {
                    service.getMainView().updateMessageList(msg, false);
                }
            }
        } catch (Exception e) {
            Log.e("retrySendPhoto", e.getMessage());
        }
    }

    /**
     * Applies an upload result to the stored row after 500 ms on the handler. Codes 1 and 0 both
     * set state 0. Codes -1 and -3 act only on rows in state 1, 6 or 3, and code -2 goes straight
     * to state 4 with a tone. The row is saved and the list refreshed for every code, including
     * unknown codes that change nothing.
     */
    public void HandleSendFile(final int code, final long Id) {
        service.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("HandleSendFile", "code:" + code);
                    MyMessage msg = service.getDataBaseManager().getMessage(Id);
                    Log.e("HandleSendFile", "message:" + msg);
                    if (msg == null) {
                        Log.e("HandleSendFile", "message is null");
                        return;
                    }
                    if (code == 1) {
                        msg.setState(0);
                    } else if (code == 0) {
                        msg.setState(0);
                    } else if (code == -1 || code == -3) {
                        // A first failure (state 1 or 6) moves to 3 and resends; a second (state
                        // 3) moves to 4 and speaks the upload-failed text unless forced upload is
                        // enabled. For example a photo from compressAndSendPicture starts at 1, a
                        // failed upload gives -1 and state 3 with a resend, and a second -1 gives
                        // 4.
                        if (msg.getState() == 1 || msg.getState() == 3 || msg.getState() == 6) {
                            if (msg.getState() == 1 || msg.getState() == 6) {
                                Log.e("HandleSendFile", "timeout");
                                msg.setState(3);
                                // The resend depends on the file: images go back through
                                // SendPhotoGroup or SendPhotoUser with the same row id, videos
                                // through the service's realSendFile by group or user, and other
                                // types get no resend although the row still moves to state 3. A
                                // missing file ends the row at state 4.
                                File file = new File(msg.getUriString());
                                if (file.exists()) {
                                    Log.e("HandleSendFile", "resend");
                                    if (MediaFile.isImageFileType(file.getAbsolutePath())) {
                                        if (msg.getGroupId() != 0) {
                                            Log.e("HandleSendFile", "SendPhotoGroup");
                                            SendPhotoGroup(msg.getGroupId(), file, Id);
                                        } else {
                                            Log.e("HandleSendFile", "SendPhotoUser");
                                            SendPhotoUser(msg.getOtherId(), file, Id);
                                        }
                                    } else if (MediaFile.isVideoFileType(file.getAbsolutePath())) {
                                        if (msg.getGroupId() != 0) {
                                            service.realSendFile(file.getAbsolutePath(), msg.getGroupId(), 1);
                                        } else {
                                            service.realSendFile(file.getAbsolutePath(), msg.getOtherId(), 0);
                                        }
                                    }
                                } else {
                                    Log.e("HandleSendFile", "not exist");
                                    msg.setState(4);
                                    service.playVoice(4);
                                }
                            } else {
                                Log.e("HandleSendFile", "failed");
                                msg.setState(4);
                                if (!Config.enableForceUpload()) {
                                    service.voice(service.getString(R.string.UploadFailed), true);
                                }
                            }
                        }
                    } else if (code == -2) {
                        msg.setState(4);
                        service.playVoice(4);
                    }
                    service.getDataBaseManager().updateMessage(msg);
                    if (service.getMainView() != null) {
                        service.getMainView().updateMessageList(msg, false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "HandleSendFile: " + e.getMessage());
                }
            }
        }, 500);
    }

    /**
     * Builds the outgoing Message on a new thread and passes it to sendPhoto, which posts back to
     * the handler. Files longer than 2147483647 bytes are rejected with only a log line, leaving
     * the row's state unchanged; group id -1 and SendType 0 mark a direct send to userId.
     */
    public void SendPhotoUser(long userId, final File file, final long sqlid) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    if (file.length() > 2147483647L) {//超过2GB
                        Log.e("SendPhotoUser", "fileSize too long");
                        return;
                    }
                    Log.e("SendPhotoUser", ",id:" + sqlid + "file:" + file.toString());

                    Message Picture = new Message();
                    Picture.setSqlId(sqlid);
                    Picture.setUrl(file.toString());
                    Picture.setFileName(file.getName());
                    Picture.setUserId(userId);
                    Picture.setGroupId(-1L);
                    Picture.setSendType(0);
                    sendPhoto(Picture);
                } catch (Exception ex) {
                    Log.e("SendPhotoUser", ex.toString());
                }
            }
        }).start();
    }

    /**
     * Same flow as SendPhotoUser but for a group: user id -1 and SendType 1, so sendPhoto passes
     * the group id to uploadPicture as the recipient.
     */
    public void SendPhotoGroup(long groupId, final File file, final long sqlid) {
        Log.e(TAG, "SendPhotoGroup start");
        new Thread(new Runnable() {
            public void run() {
                try {
                    long fileSize = file.length();
                    Log.e(TAG, "SendPhotoGroup fileSize:" + fileSize);
                    if (fileSize > 2147483647L) {//超过2GB
                        Log.e("SendPhotoGroup", "fileSize too long");
                        return;
                    }
                    Log.e("SendPhotoGroup", ",id:" + sqlid + "file:" + file.toString());

                    Message Picture = new Message();
                    Picture.setSqlId(sqlid);
                    Picture.setUrl(file.toString());
                    Picture.setFileName(file.getName());
                    Picture.setUserId(-1L);
                    Picture.setGroupId(groupId);
                    Picture.setSendType(1);
                    Log.e("SendPhotoGroup", "sendPhoto");
                    sendPhoto(Picture);
                } catch (Exception ex) {
                    Log.e("SendPhotoGroup", ex.toString());
                }
            }
        }).start();
    }

    /**
     * Creates an outgoing row for any file, picture or not, and hands the file to the service's
     * sendFile with the row id and message tag. Nothing is stored when the file is null or
     * missing, or when the tag names a group without an index above 0 or an unknown user. Spaces
     * in the file name are removed by renaming before the path is recorded.
     */
    public void compressAndSendPicture(File file, long tagId, int tagType, boolean showToast) {

        if (file == null) return;
        Log.i("PocService", "compressAndSendPicture:" + file.length() + " path:" + file + " size:" + AndroidUtil.formatFileSize(file.length()));
        if (!file.exists()) return;
        File saveFile = file;
        if (saveFile.getName().contains(" ")) {
            String filePath = saveFile.getParent() + "/" + saveFile.getName().replace(" ", "");
            Log.i(TAG, "sendFile:newPath" + filePath);
            saveFile.renameTo(new File(filePath));
            saveFile = new File(filePath);
        }
        int contentType;
        // Content type 3 is used for images, 4 for videos and 5 for anything else, the same values
        // the incoming handlers store.
        if (MediaFile.isImageFileType(saveFile.getAbsolutePath())) {
            contentType = 3;
        } else if (MediaFile.isVideoFileType(saveFile.getAbsolutePath())) {
            contentType = 4;
        } else {
            contentType = 5;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final MyMessage msg = new MyMessage();
        msg.setMyId(service.GetId());
        // The time uses the same pattern as the incoming handlers, so sent and received rows share
        // one time format.
        msg.setTime(simpleDateFormat.format(System.currentTimeMillis()));
        msg.setType(1);
        msg.setContentType(contentType);
        msg.setUriString(saveFile.getPath());
        msg.setSize(saveFile.length());
        Log.i(TAG, "sendFile:Size:" + saveFile.length());

        // Images start in state 1, the state retrySendPhoto uses; everything else starts in 6, the
        // state retrySendFile sets and cancelSendFile requires. HandleSendFile treats both as a
        // first attempt.
        if (MediaFile.isImageFileType(saveFile.getAbsolutePath())) {
            msg.setState(1);
        } else {
            msg.setState(6);
        }

        boolean canSend = false;
        final MessageTag messageTag = new MessageTag(tagId, tagType);
        // Tag type 1 is a group and must map to a group index above 0; any other type is a user id
        // that must resolve to a known user.
        if (messageTag.getType() == 1) {
            int groupIdx = service.getGroupIdx(messageTag.getId());
            if (groupIdx > 0) {
                msg.setGroupId(messageTag.getId());
                msg.setOtherId(0L);
                msg.setGroupName(service.GetGroupName(groupIdx));
                canSend = true;
            }
        } else {
            User user = service.getUser(tagId);
            if (user != null) {
                msg.setGroupId(0);
                msg.setOtherId(tagId);
                msg.setOtherName(user.getName());
                canSend = true;
            }
        }

        Log.i(TAG, "sendFile:hasSendMessage:" + canSend);
        if (canSend) {
            if (showToast)
                service.playVoice(5);
            // The row is inserted before sending so the returned id can follow the file through
            // the upload and result handlers.
            final long sqlid = service.getDataBaseManager().addMessage(msg);
            service.checkNetWork(true);
            if (service.getMainView() != null) {
                service.getMainView().updateMessageByMessageTag(messageTag, true);
            }
            // Size is compared in whole kilobytes by integer division, for every file type:
            // 3,000,000 bytes is 2929 KB and goes through compression, while 2,098,175 bytes is
            // 2048 KB and is sent unchanged.
            if ((saveFile.length() / 1024) > 2048L) {
                // The compressed copy is written on a worker thread to the picture directory under
                // the original name plus the send-temp suffix; sending is posted back to the
                // handler and happens only if that copy exists.
                final String outPath = Config.getPicturePath(service) + "/" + saveFile.getName() + Constant.Suffix_SendTmp_Picture;
                final String sourcePath = saveFile.getAbsolutePath();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i("compressAndSendPicture", "compressByQuality begin");
                            PictureCompressUtil.compressByQuality(sourcePath, outPath, 1024, false);
                            Log.i("compressAndSendPicture", "compressByQuality end");
                            service.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    File compressFile = new File(outPath);
                                    if (compressFile.exists()) {
                                        Log.i("compressAndSendPicture", "out size:" + AndroidUtil.formatFileSize(compressFile.length()));
                                        service.sendFile(new File(outPath), messageTag, sqlid);
                                        AndroidUtil.RefreshSystemAlbumFile(service, outPath);
                                    }
                                }
                            });
                        } catch (IOException e) {
                            Log.i("compressAndSendPicture", "IOException:" + e.getMessage());
                            if (AndroidUtil.checkPermissionDeniedException(service, e)) {
                                service.ShowToast(service.getString(R.string.noPrivilege));
                            }
                        }
                    }
                }).start();
            } else {
                service.sendFile(saveFile, messageTag, sqlid);
                AndroidUtil.RefreshSystemAlbumFile(service, saveFile.getAbsolutePath());
            }
        }
    }

    /**
     * Handles an incoming text on the handler. The exact text JTKD:ALARM is passed to
     * receiveJTKDAlarm with the sender name and is not stored; every other text is stored as
     * content type 1 in state 0, stamped with timeStr or the current time when it is null, and
     * then classified further only for senders with a positive id.
     */
    public void NotifyMsg(final String message, final long otherId, final String otherName, final long groupid, final String timeStr) {
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {

                // Read once per message; it chooses between speaking the text and a plain tone in
                // the ordinary-message branch.
                boolean messageBroadcast = AndroidUtil.loadSharedPreferences(service, "MessageBroadcast", Constant.getDefaultMessageBroadcast());
                if (message.equals("JTKD:ALARM")) {
                    service.receiveJTKDAlarm(otherName);
                } else {
                    MyMessage msg = new MyMessage();
                    msg.setOtherId(otherId);
                    msg.setMyId(service.GetId());
                    if (otherId != -1L && otherId != 4294967295L) {
                        msg.setOtherName(otherName);
                    } else {
                        msg.setOtherName(service.getString(R.string.system));
                    }
                    String timeStr2 = "";
                    if (timeStr == null) {
                        timeStr2 = CommonUtil.getTimeString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
                    } else {
                        timeStr2 = timeStr;
                    }
                    msg.setTime(timeStr2);
                    if (otherId == 0) {
                        msg.setType(1);
                    } else {
                        msg.setType(0);
                    }
                    msg.setGroupId(groupid);
                    msg.setData(null);
                    msg.setMessage(message);
                    msg.setGroupName(service.GetGroupName(service.getGroupIdx(groupid)));
                    msg.setContentType(1);
                    msg.setState(0);
                    service.getDataBaseManager().addMessage(msg);

                    if (otherId > 0) {
                        // SOS detection ignores case and checks only the start, so a text such as
                        // sos please help matches.
                        if (msg.getMessage().toUpperCase().startsWith("SOS")) {
                            AndroidUtil.ScreenOn(service);
                            AndroidUtil.sendBroadcast(service, "com.dfl.receive.on");
                            // The sender is added to the service's SOS list at most once, however
                            // many SOS texts arrive.
                            if (!service.getSOSUserIds().contains(otherId)) {
                                service.getSOSUserIds().add(otherId);
                            }
                            String info = getSOSMssage(otherId);
                            Log.i(TAG, "sosAlertDialogHashMap:" + sosAlertDialogHashMap.size());
                            // Voice, alarm sound and dialog happen only when the sender is a known
                            // user with no entry in the dialog map yet; a repeat SOS from a sender
                            // with an open or placeholder entry only logs. The main activity is
                            // started in both cases.
                            if (info != null && sosAlertDialogHashMap.get(otherId) == null) {
                                // Pending speech of the same text is removed before it is spoken
                                // again, so repeats do not queue up.
                                service.removeSameTextPlayTTSCallback(AndroidUtil.getZhName(info));
                                service.voice(AndroidUtil.getZhName(info), false, false);
                                if (Config.VersionType == Config.VERSION_Sepura) {
                                    service.getSoundPlayManager().loopPlay(38, "LoopVoice_SOS", true);
                                } else {
                                    // On one device model the SOS sound is played once and the
                                    // service's SOS status flag is set instead of looping.
                                    if (Build.MODEL.equals("T3801")) {
                                        service.getSoundPlayManager().play(6, 4);
                                        service.setSOSStatus(true);
                                    } else {
                                        service.getSoundPlayManager().loopPlay(6, "LoopVoice_SOS", true);
                                    }
                                }
                                // The time is appended after the text was voiced, so the dialog
                                // shows it but the spoken announcement does not.
                                info += "," + service.getString(R.string.Time) + ":" + timeStr2;
                                // Without a main view the dialog is deferred through HandlerPost;
                                // its callback shows it once the view exists and reports hasInit.
                                if (service.getMainView() != null) {
                                    showSOSDialog(info, otherId);
                                } else {
                                    HandlerPost handlerPost = new HandlerPost(service.getHandler(), 3000, 5);
                                    handlerPost.setHandlerCallBack(new ShowSOSDialogHandlerCallBack(handlerPost, info, otherId));
                                    handlerPost.postDelayed(3000);
                                }
                            } else {
                                Log.i(TAG, "sosAlertDialog already exist");
                            }
                            AndroidUtil.startMainActivity(service, service.getPackageName());
                        } else if (msg.getMessage().equals(service.getString(R.string.CallAlarmContent))) {
                            // When alert dialogs are prohibited the method returns here, after the
                            // row was stored but before the main view is notified.
                            if (Config.isProhibitAlertDialog()) return;
                            AndroidUtil.startMainActivity(service.getApplicationContext(), service.getPackageName());
                            AndroidUtil.sendBroadcast(service, "com.dfl.receive.on");
                            String info;
                            // For one version type the call-alarm sound loops and a stop is
                            // scheduled 30 s later; the pending stop is removed first, so a new
                            // alarm restarts the 30 s window. Other versions play a single sound.
                            if (Config.VersionType == Config.VERSION_nextel) {
                                service.getSoundPlayManager().loopPlay(42, "LoopVoice_CallAlarm");
                                service.getHandler().removeCallbacks(stopCallAlarmCallback);
                                if (stopCallAlarmCallback == null) {
                                    stopCallAlarmCallback = new StopCallAlarmCallback();
                                }
                                service.getHandler().postDelayed(stopCallAlarmCallback, 30000);
                            } else {
                                service.getSoundPlayManager().play(24, 1);
                            }
                            info = msg.getOtherName() + ":" + service.getString(R.string.CallAlarmContent) + service.getString(R.string.Time) + ":" + timeStr2;
                            if (service.getMainView() != null) {
                                showCallAlarmDialog(info);
                            } else {
                                HandlerPost handlerPost = new HandlerPost(service.getHandler(), 3000, 5);
                                handlerPost.setHandlerCallBack(new ShowCallAlarmDialogHandlerCallBack(handlerPost, info));
                                handlerPost.postDelayed(3000);
                            }
                        } else if (msg.getMessage().equals("PrivateCallAlarm")) {
                            return;
                        } else {
                            // While the service reports a speaker id above 0 only the tone is
                            // queued; otherwise the MessageBroadcast setting chooses between
                            // speaking the sender and text, or the tone.
                            if (service.getSpeakerId() > 0) {
                                playVoice();
                            } else {
                                if (messageBroadcast) {
                                    String info = String.format(service.getString(R.string.ReceiveUserMessage), msg.getOtherName());
                                    // Texts that AndroidUtil classes as special are announced with
                                    // the sender name only, without their body.
                                    if (!AndroidUtil.isSpecialMessage(message)) {
                                        info += ":" + message;
                                    }
                                    playMessage(info);
                                } else {
                                    playVoice();
                                }
                            }
                        }
                    }
                    if (service.getMainView() != null) {
                        service.getMainView().UI_NotifyMsg(msg);
                    }
                }
            }
        });
    }

    /**
     * Builds the SOS announcement for a known user, or returns null for an unknown id, which
     * NotifyMsg and the lookup helpers treat as no text. The listed version types use the
     * SendAlarm wording instead of sendSOSToYou.
     */
    protected String getSOSMssage(long otherId) {
        User user = service.getUser(otherId);
        if (user != null) {
            String info = String.format(service.getString(R.string.sendSOSToYou), user.getName());
            if (Config.VersionType == Config.VERSION_zfy_fl
                    || Config.VersionType == Config.VERSION_fl_spddt
                    || Config.VersionType == 350
                    || Config.VersionType == 334
                    || Config.VersionType == Config.VERSION_puxing_fl
                    || Config.VersionType == Config.VERSION_TYT98_FL
                    || Config.VersionType == Config.VERSION_zfy_klx_M9_fl) {
                info = String.format(service.getString(R.string.SendAlarm), user.getName());
            }
            return info;
        }
        return null;
    }

    /**
     * Debounces spoken announcements: any pending one is removed and replaced, and the newest runs
     * one second later, so three messages within a second produce one announcement of the last.
     */
    protected void playMessage(String info) {
        service.getHandler().removeCallbacks(playMessageCallBack);
        playMessageCallBack = new PlayMessageCallBack(info);
        service.getHandler().postDelayed(playMessageCallBack, 1000);
    }

    /**
     * Debounces the message tone with the single shared callback: repeated calls within two
     * seconds push it back, so only one tone plays after a burst. One version type never plays it.
     */
    protected void playVoice() {
        Log.i(TAG, "playVoice");
        if (Config.VersionType == Config.VERSION_Datang_Prison) return;
        service.getHandler().removeCallbacks(playVoiceCallBack);
        service.getHandler().postDelayed(playVoiceCallBack, 2000);
    }

    /**
     * Stores incoming voice data only when contentType is 2; any other content type is ignored
     * without storing or notifying. Group id and name come from the service's active group at the
     * moment the runnable runs, not from the caller.
     */
    public void NotifyData(final byte[] data, final long otherId, final String otherName, final int contentType, final String path, final String message, final int codeFormat) {
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "NotifyData,id:" + otherId + ",name:" + otherName);
                Log.i(TAG, "NotifyData,ActiveGroupId:" + service.GetActiveGroupId());
                if (contentType == 2) {
                    MyMessage msg = new MyMessage();
                    msg.setMyId(service.GetId());
                    String timeStr = CommonUtil.getTimeString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
                    msg.setTime(timeStr);
                    if (otherId == 0) {
                        msg.setType(1);
                    } else {
                        msg.setType(0);
                    }
                    msg.setData(data);
                    msg.setGroupId(service.GetActiveGroupId());
                    msg.setGroupName(service.GetActiveGroupName());
                    msg.setOtherId(otherId);
                    msg.setOtherName(otherName);
                    msg.setContentType(2);
                    msg.setUriString(path);
                    msg.setMessage(message);
                    msg.setFormat(codeFormat);
                    msg.setState(0);
                    service.getDataBaseManager().addMessage(msg);
                    if (service.getMainView() != null) {
                        service.getMainView().UI_NotifyData(msg);
                    }
                }
            }
        });
    }

    /**
     * Records a file already saved at path: the size is taken only when the file exists, the
     * content type is 4 for videos and 5 otherwise, and the state is 0 at once because nothing is
     * downloaded.
     */
    public void NotifyFileMsg(final long userId, final long groupid, final String path) {
        service.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("NotifyFileMsg", "userId:" + userId + ",groupid :" + groupid + ",path :" + path);
                    MyMessage msg = new MyMessage();
                    msg.setOtherId(userId);
                    msg.setMyId(service.GetId());
                    if (userId != -1L && userId != 4294967295L) {
                        msg.setOtherName(service.getUserName(userId));
                    } else {
                        msg.setOtherName(service.getString(R.string.system));
                    }
                    String timeStr = CommonUtil.getTimeString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
                    msg.setTime(timeStr);
                    if (userId == 0) {
                        msg.setType(1);
                    } else {
                        msg.setType(0);
                    }
                    msg.setGroupId(groupid);
                    msg.setMessage(null);
                    msg.setGroupName(service.GetGroupName(service.getGroupIdx(groupid)));
                    msg.setState(0);
                    msg.setUriString(path);
                    File file = new File(path);
                    if (file.exists()) {
                        msg.setSize(file.length());
                    }
                    if (MediaFile.isVideoFileType(path)) {
                        msg.setContentType(4);
                    } else {
                        msg.setContentType(5);
                    }
                    service.getDataBaseManager().addMessage(msg);

                    if (userId > 0) {
                        playVoice();
                    }
                    if (service.getMainView() != null) {
                        service.getMainView().UI_NotifyMsg(msg);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "NotifyPhotoMsg:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Dismisses and removes only entries whose dialog is currently showing; placeholders and
     * hidden dialogs stay in the map, so their senders still suppress a repeat SOS alarm.
     */
    public void dismissShowingSOSAlertDialog() {
        Log.i(TAG, "dismissShowingSOSAlertDialog:begin size:" + sosAlertDialogHashMap.size());
        Iterator<Map.Entry<Long, MyAlertDialog>> iter = sosAlertDialogHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, MyAlertDialog> entry = iter.next();
            if (entry.getValue().getAlertDialog() != null && entry.getValue().getAlertDialog().isShowing()) {
                Log.e(TAG, "dismissShowingSOSAlertDialog:" + entry.getValue());
                AndroidUtil.dismissMyAlertDialog(entry.getValue());
                // Removal goes through the iterator, since removing from the map directly inside
                // this loop would throw ConcurrentModificationException.
                iter.remove();
            }
        }
        service.updateSpecialView(null);
        Log.i(TAG, "dismissShowingSOSAlertDialog:end size:" + sosAlertDialogHashMap.size());
    }

    /**
     * Drops the placeholder entries that showSOSDialog stores when no dialog could be created, so
     * those senders can raise a fresh SOS alarm; real dialogs are kept whether shown or not.
     */
    public void removeAllEmptySOSAlertDialog() {
        Log.i(TAG, "removeAllEmptySOSAlertDialog:begin size:" + sosAlertDialogHashMap.size());
        Iterator<Map.Entry<Long, MyAlertDialog>> iter = sosAlertDialogHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, MyAlertDialog> entry = iter.next();
            if (entry.getValue().getAlertDialog() == null) {
                iter.remove();
            }
        }
        service.updateSpecialView(null);
        Log.i(TAG, "removeAllEmptySOSAlertDialog:end size:" + sosAlertDialogHashMap.size());
    }

    /**
     * Dismisses every showing dialog and then clears the whole map, placeholders and hidden
     * dialogs included; the special view is refreshed afterwards, as in the other removal methods.
     */
    public void removeAllSOSAlertDialog() {
        Log.i(TAG, "removeAllSOSAlertDialog:begin size:" + sosAlertDialogHashMap.size());
        for (Map.Entry<Long, MyAlertDialog> entry : sosAlertDialogHashMap.entrySet()) {
            if (entry.getValue().getAlertDialog() != null && entry.getValue().getAlertDialog().isShowing()) {
                AndroidUtil.dismissMyAlertDialog(entry.getValue());
            }
        }
        sosAlertDialogHashMap.clear();
        service.updateSpecialView(null);
        Log.i(TAG, "removeAllSOSAlertDialog:end size:" + sosAlertDialogHashMap.size());
    }

    /**
     * Checks whether info equals the converted SOS text of any sender in the map, using the same
     * getZhName conversion that NotifyMsg speaks; senders no longer known as users give null and
     * never match, and an empty map returns false.
     */
    public boolean containsSOSMessage(String info) {
        Log.i(TAG, "containsSOSMessage:" + info);
        boolean has = false;
        Iterator<Map.Entry<Long, MyAlertDialog>> iter = sosAlertDialogHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, MyAlertDialog> entry = iter.next();
            String msg = getSOSMssage(entry.getKey());
            String text = AndroidUtil.getZhName(msg);
            if (text != null && text.equals(info)) {
                has = true;
                break;
            }
        }
        Log.i(TAG, "containsSOSMessage:" + has);
        return has;
    }

    /**
     * Returns the SOS text of whichever sender HashMap iteration yields first, which is not
     * arrival order; null when the map is empty or that sender is unknown.
     */
    public String getFirstSOSMessage() {
        Log.i(TAG, "getFirstSOSMessage");
        String message = null;
        Iterator<Map.Entry<Long, MyAlertDialog>> iter = sosAlertDialogHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, MyAlertDialog> entry = iter.next();
            message = getSOSMssage(entry.getKey());
            break;
        }
        return message;
    }

    /**
     * Shows the call-alarm alert on the main view; touching outside closes it only when full alert
     * is off for this dialog type. Its callback stops the looped call-alarm sound.
     */
    public void showCallAlarmDialog(String info) {
        boolean canceledOnTouchOutside = !Config.enableFullAlert(service, Constant.AlertDialogType_CallAlarm);
        AndroidUtil.alert(service.getMainView(),
                service.getString(R.string.callAlarm),
                info,
                service.getResources().getColor(R.color.info),
                new CallAlarmAlertDialogCallBack(),
                null, true, canceledOnTouchOutside, Constant.AlertDialogType_CallAlarm);
    }


    /**
     * Shows the SOS alert and records it for the sender, replacing any earlier entry for the same
     * id. When AndroidUtil.alert returns null a placeholder with null parts is stored instead, so
     * NotifyMsg still treats the sender as alarmed until removeAllEmptySOSAlertDialog runs.
     */
    public void showSOSDialog(String info, long otherId) {
        boolean canceledOnTouchOutside = !Config.enableFullAlert(service, Constant.AlertDialogType_SOS);
        final MyAlertDialog alertDialog = AndroidUtil.alert(service.getMainView(),
                "SOS",
                info,
                service.getResources().getColor(R.color.danger),
                new SOSAlertDialogCallBack(otherId),
                null, true, canceledOnTouchOutside, Constant.AlertDialogType_SOS);

        // On ST devices the dialog is dismissed again after 3 s; this delayed dismissal does not
        // itself remove the map entry.
        if (Constant.isSTDevice()) {
            service.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidUtil.dismissMyAlertDialog(alertDialog);
                }
            }, 3000);
        }

        if (alertDialog == null) {
            sosAlertDialogHashMap.put(otherId, new MyAlertDialog(null, null, null));
        } else {
            sosAlertDialogHashMap.put(otherId, alertDialog);
        }
        service.updateSpecialView(null);
    }

    /**
     * Bound to one sender: stops the SOS loop, drops that sender from the map so a later SOS can
     * alarm again, and refreshes the special view.
     */
    class SOSAlertDialogCallBack implements AndroidUtil.AlertCallBack {
        private long userId;

        public SOSAlertDialogCallBack(long userId) {
            this.userId = userId;
        }

        @Override
        public void Callback() {
            service.stopSOSLoopPlay();
            sosAlertDialogHashMap.remove(userId);
            Log.i(TAG, "SOSAlertDialogCallBack:size:" + sosAlertDialogHashMap.size());
            service.updateSpecialView(null);
        }
    }

    /**
     * Stops the same sound id and loop key that the call-alarm branch of NotifyMsg starts, so both
     * must change together.
     */
    class CallAlarmAlertDialogCallBack implements AndroidUtil.AlertCallBack {

        @Override
        public void Callback() {
            service.getSoundPlayManager().stopLoopPlay(42, "LoopVoice_CallAlarm");
        }
    }

    /**
     * Posted 30 s after a looped call alarm starts; it uses the same sound id and loop key as
     * CallAlarmAlertDialogCallBack.
     */
    class StopCallAlarmCallback implements Runnable {

        @Override
        public void run() {
            service.getSoundPlayManager().stopLoopPlay(42, "LoopVoice_CallAlarm");
        }
    }

    class ShowCallAlarmDialogHandlerCallBack implements HandlerPost.HandlerCallBack {
        private HandlerPost handlerPost;
        private String info;

        public ShowCallAlarmDialogHandlerCallBack(HandlerPost handlerPost, String info) {
            this.handlerPost = handlerPost;
            this.info = info;
        }

        @Override
        public void run() {
            // Does nothing until the main view exists and reports hasInit; then it cancels further
            // attempts before showing, so the dialog appears once.
            if (service.getMainView() != null && service.getMainView().hasInit()) {
                handlerPost.cancel();
                showCallAlarmDialog(info);
            }
        }

        /**
         * Nothing is done here, so no fallback display comes from this callback.
         */
        @Override
        public void onEnd() {
        }
    }

    /**
     * Holds the text captured when playMessage was called, so a later replacement does not change
     * what an already-posted callback speaks.
     */
    class PlayMessageCallBack implements Runnable {

        private String info;

        public PlayMessageCallBack(String info) {
            this.info = info;
        }

        @Override
        public void run() {
            // For one version type the text is spoken only while the VoiceBroadcast setting is on;
            // every other version always speaks it through service.voice.
            if (Config.VersionType == Config.VERSION_GroupCall_LimitVoice) {
                boolean voiceBroadcast = AndroidUtil.loadSharedPreferences(service, "VoiceBroadcast", Constant.getDefaultVoiceBroadcast());
                if (voiceBroadcast) {
                    service.TTSSpeak(info, true, true, false);
                }
            } else {
                service.voice(info, true, true);
            }
        }
    }

    class PlayVoiceCallBack implements Runnable {

        @Override
        public void run() {
            // One version type stays silent; all others call service.playVoice(5).
            if (Config.VersionType == Config.VERSION_Undercover) {
                return;
            }
            service.playVoice(5);
        }
    }


    /**
     * Same retry pattern as ShowCallAlarmDialogHandlerCallBack, but it carries the sender id so
     * the deferred dialog is recorded in the SOS map under that sender.
     */
    class ShowSOSDialogHandlerCallBack implements HandlerPost.HandlerCallBack {
        private HandlerPost handlerPost;
        private String info;
        private long otherId;

        public ShowSOSDialogHandlerCallBack(HandlerPost handlerPost, String info, long otherId) {
            this.handlerPost = handlerPost;
            this.info = info;
            this.otherId = otherId;
        }

        @Override
        public void run() {
            // Until the main view exists and reports hasInit each attempt is skipped; once it is
            // ready, further attempts are cancelled before the dialog is shown.
            if (service.getMainView() != null && service.getMainView().hasInit()) {
                handlerPost.cancel();
                showSOSDialog(info, otherId);
            }
        }

        /**
         * Nothing is done here, so no fallback display comes from this callback.
         */
        @Override
        public void onEnd() {
        }
    }
}
