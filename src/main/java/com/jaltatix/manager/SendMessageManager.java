/*
 * Sends queued outgoing messages one at a time. Callers add database message ids, and a single
 * worker thread takes each id in turn. The worker marks the message in progress, then passes text
 * to SendChat or a file path to realSendFile. It then blocks on a shared lock until
 * HandleSendResult records the outcome and notifies it. The lock guards isSending and the worker
 * reference: the worker exits and clears its reference when the queue runs dry or sending is
 * stopped, and addSendMsgId starts a new one. Progress callbacks find the in-flight message
 * through sendMsgId.
 */
package com.jaltatix.manager;

import com.jaltatix.PocService;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SendMessageManager {

    /**
     * Lazily created shared instance; once it exists, the service passed to later getInstance
     * calls is ignored.
     */
    private static SendMessageManager instance;
    private static final String TAG = SendMessageManager.class.getSimpleName();
    private PocService service;
    /**
     * Ids waiting to be sent, taken in first-in, first-out order; the message currently being sent
     * is no longer in here.
     */
    private BlockingQueue<Long> msgIdQueue = new LinkedBlockingQueue<>();
    /**
     * True while the worker should keep draining the queue; the worker and StartSendMessageThread
     * change it only while holding object.
     */
    private boolean isSending = false;
    private SendMessageThread sendMessageThread;
    /**
     * Id of the message currently being sent, or -1 when none; HandleSendResult and
     * notifyFileProgressBar look the message up by it.
     */
    private long sendMsgId = -1;
    /**
     * Serves as both lock and condition: the worker waits on it after each send, and
     * HandleSendResult notifies it.
     */
    private Object object = new Object();
    private long lastUpdateTime;

    private SendMessageManager(PocService service) {
        this.service = service;
    }

    public static SendMessageManager getInstance(PocService service) {
        if (instance == null) {
            instance = new SendMessageManager(service);
        }
        return instance;
    }

    public class SendMessageThread extends Thread {
        @Override
        public void run() {
            Log.e(TAG, "SendMessageThread begin");
            while (true) {
                Log.d(TAG, "SendMessageThread run");
                try {
                    Log.e(TAG, "msgIdQueue size:" + msgIdQueue.size());
                    Long msgId;
                    synchronized (object) {
                        // Polling and deciding to exit happen under the same lock addSendMsgId
                        // holds while adding. An id added just after the worker exits therefore
                        // finds isSending false and a null thread, and a fresh worker is started.
                        msgId = isSending ? msgIdQueue.poll() : null;
                        if (msgId == null) {
                            isSending = false;
                            sendMessageThread = null;
                            break;
                        }
                    }
                    Log.e(TAG, "send:" + msgId);
                    MyMessage message = service.getDataBaseManager().getMessage(msgId);
                    // An id with no database row is skipped, and the next id is taken.
                    if (message == null) {
                        continue;
                    }
                    // State 1 marks the message as in progress, and the stored size is refreshed
                    // from the file on disk before the update is saved.
                    message.setState(1);
                    if (message.getUriString() != null){
                        File file = new File(message.getUriString());
                        if (file.exists()){
                            message.setSize(file.length());
                        }
                    }
                    service.updateMessage(message);
                    // The lock is held from setting sendMsgId through the send call to wait().
                    // HandleSendResult needs the same lock to notify, so its notify cannot arrive
                    // before the worker is waiting.
                    synchronized (object) {
                        sendMsgId = msgId;
                        long recv = message.getOtherId();
                        int isGroup = 0;
                        // A positive group id overrides the peer: otherId 7 and groupId 3 send to
                        // 3 with isGroup 1.
                        if (message.getGroupId() > 0) {
                            recv = message.getGroupId();
                            isGroup = 1;
                        }
                        // content type 1: text message
                        if (message.getContentType() == 1) {
                            service.SendChat(recv, isGroup, message.getMessage());
                            // wait() has no timeout, so the worker stays blocked until
                            // HandleSendResult notifies it.
                            object.wait();
                        } else {
                            if (message.getUriString() != null) {
                                File file = new File(message.getUriString());
                                if (file.exists()) {
                                    String uriString = message.getUriString();
                                    service.realSendFile(uriString, recv, isGroup);
                                    object.wait();
                                } else {
                                    // A missing file is marked failed without waiting, and the
                                    // loop moves straight on to the next id.
                                    sendFileFailed(message);
                                }
                            } else {
                                sendFileFailed(message);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends only the current message; the loop continues with the
                    // next id.
                    Log.e(TAG, "SendMessageThread：" + e.getMessage());
                }
            }
            Log.e(TAG, "SendMessageThread end");
        }
    }


    /**
     * If the worker thread still exists, setting isSending true is enough to keep it draining; a
     * new thread is created only when the reference is null.
     */
    public void StartSendMessageThread() {
        synchronized (object) {
            if (!isSending) {
                Log.e(TAG, "StartSendMessageThread");
                isSending = true;
                if (sendMessageThread == null) {
                    sendMessageThread = new SendMessageThread();
                    sendMessageThread.setPriority(Thread.MAX_PRIORITY);
                    sendMessageThread.start();
                }
            }
        }
    }

    /**
     * State 4 marks the message as failed and is saved through the service.
     */
    public void sendFileFailed(MyMessage message) {
        message.setState(4);
        service.updateMessage(message);
    }


    /**
     * Adding while holding object pairs with the worker's exit check, so a newly queued id is not
     * stranded.
     */
    public void addSendMsgId(long msgId) {
        synchronized (object) {
            try {
                Log.e(TAG, "addSendMsgId:" + msgId);
                msgIdQueue.add(msgId);
                if (!isSending) {
                    StartSendMessageThread();
                }
            } catch (Exception e) {
                Log.e(TAG, "addSendMsgId：" + e.getMessage());
            }
        }

    }

    /**
     * Removes the id only while it is still queued, so the message already being sent is not
     * affected; the result tells whether it was removed.
     */
    public boolean cancelSendMsgId(long msgId) {
        boolean result = msgIdQueue.remove(msgId);
        Log.e(TAG, "cancelSendMsgId:" + result);
        return result;
    }

    /**
     * Pending ids are dropped, and the worker exits at its next poll. A send already waiting for
     * its result continues until HandleSendResult notifies.
     */
    public void StopSend() {
        Log.e(TAG, "StopSend");
        msgIdQueue.clear();
        isSending = false;
    }


    public int getQueueSize() {
        return msgIdQueue.size();
    }

    /**
     * Code 0 stores state 0, and any other code stores 4. The worker is notified even when no
     * message is found, so it never stays blocked here.
     */
    public void HandleSendResult(int code) {
        Log.e(TAG, "code:" + code);
        MyMessage message = service.getDataBaseManager().getMessage(sendMsgId);
        if (message != null) {
            message.setState(code == 0 ? 0 : 4);
            service.updateMessage(message);
            sendMsgId = -1;
            try {
                // A text message has no uri string, so constructing the File throws and the catch
                // only logs it.
                File file = new File(message.getUriString());
                // Looks for a same-named copy in the app's external files directory, e.g. a path
                // ending in pic.jpg maps to that directory plus /pic.jpg.
                String tempFilePath = service.getExternalFilesDir(null).getAbsolutePath() + "/" + file.getName();
                File tempFile = new File(tempFilePath);
                if (tempFile.exists()) {
                    Log.e(TAG, "HandleSendResult:deleteFile:" + tempFile);
                    CommonUtil.deleteFile(service, tempFile);
                    Log.e(TAG, "HandleSendResult:deleteFile end");
                }
            } catch (Exception e) {
                Log.e(TAG, "HandleSendResult:" + e.getMessage());
            }
        }
        synchronized (object) {
            object.notify();
        }
    }

    /**
     * 传输文件进度
     */
    public void notifyFileProgressBar(String strUrl, int progress) {
        // Progress is forwarded only for the file currently being sent, and at most once per
        // second; updates in between are dropped.
        Log.e(TAG, "notifyFileProgressBar:" + strUrl + "," + progress);
        MyMessage message = service.getDataBaseManager().getMessage(sendMsgId);
        if (message != null) {
            Log.e(TAG, "notifyFileProgressBar:UriString:" + message.getUriString());
            if (strUrl.equals(message.getUriString())) {
                if (System.currentTimeMillis() - lastUpdateTime > 1000) {
                    lastUpdateTime = System.currentTimeMillis();
                    service.updateUploadFileProcess(message.getId(), progress);
                }
            }
        }
    }


}
