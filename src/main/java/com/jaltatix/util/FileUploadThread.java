/*
 * Uploads message files one at a time on a background thread. addFile queues entries, and run
 * takes them in order once the service is online and no upload is in flight, marks the database
 * message as sending and starts realSendFile. The AppAction callback then calls
 * handleSendFileResult, which records the result, retries a failure once and reopens the slot
 * through canSendNextFile. After the last non-silent file, UploadEndCallback is posted on the
 * service handler to announce the end of the batch and the number of failures.
 */
package com.jaltatix.util;

import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.api.ActionCallbackListener;
import com.jaltatix.api.AppAction;
import com.jaltatix.common.Config;
import com.jaltatix.database.DataBaseManager;
import com.jaltatix.entity.MyMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 文件上传线程
 */
public class FileUploadThread extends Thread{
    private static final String TAG = FileUploadThread.class.getSimpleName();
    private boolean uploading = true;
    /**
     * Unbounded queue: offer in addFile never blocks or fails, and take in run blocks until an
     * entry arrives.
     */
    private BlockingQueue<SendFile> dataQueue = new LinkedBlockingQueue<>();
    private PocService service;
    private DataBaseManager dataBaseManager;
    private AppAction appAction;
    /**
     * Acts as a one-slot gate between run and the upload callbacks: it is cleared before each
     * upload and set again on success, final failure or an exception, so uploads started by run go
     * one at a time.
     */
    private volatile boolean canSendNextFile = true;//是否可以发送下一个文件
    private UploadEndCallback uploadEndCallback = new UploadEndCallback();
    /**
     * Set when a non-silent file is sent, so the end announcement is scheduled only for batches
     * that include non-silent files.
     */
    private boolean needPostUploadEndCallback = false;
    /**
     * Counts files marked failed since the last announcement; UploadEndCallback reports it and
     * clears it.
     */
    private int failCount;//上传失败数量
    private long lastUploadTime;//上次上传时间

    public FileUploadThread(PocService service) {
        this.service=service;
        dataBaseManager= DataBaseManager.getInstance(service);
        appAction=AppAction.getInstance(service);
    }

    @Override
    public void run() {
        while(uploading) {
            Log.d("FileUploadThread","run");
            try{
                // Failed uploads are re-queued only when the queue is empty and
                // Config.enableForceUpload() is on; they come back as silent entries, so they do
                // not trigger the end announcement.
                if(dataQueue.size()==0&&Config.enableForceUpload()){
                    retryUploadFailedFaile();
                }
                // The one-second sleep paces the loop, so while an upload is in flight the online
                // and slot checks are polled once per second.
                CommonUtil.sleep(1000);
                if(canSendNextFile&&service.isOnLine()){
                    Log.e(TAG,"lastUploadTime:"+lastUploadTime);
                    // The announcement is posted 3 s later only once no non-silent entries remain
                    // queued; a new non-silent upload below removes it again, so it fires only
                    // after the batch goes quiet.
                    if(needPostUploadEndCallback){
                        if(getNotSilentSendFileCount()==0){
                            needPostUploadEndCallback=false;
                            service.getHandler().postDelayed(uploadEndCallback,3000);
                        }
                    }

                    // take blocks while the queue is empty, so between batches the thread waits
                    // here rather than in the sleep.
                    SendFile sendFile=dataQueue.take();
                    File file=sendFile.getFile();
                    long sqlid=sendFile.getSqlid();
                    boolean silent=sendFile.isSilent();
                    // Entries whose file is missing, or whose message is gone from the database,
                    // are dropped without changing any state, and the slot stays open.
                    if(file!=null&&file.exists()){
                        MyMessage myMessage = dataBaseManager.getMessage(sqlid);
                        if(myMessage==null){
                            Log.e(TAG,"message is null");
                            continue;
                        }
                        // 1: 发送中
                        myMessage.setState(1);
                        service.updateMessage(myMessage);
                        // Closing the slot before the upload makes later loop passes wait until
                        // handleSendFileResult or the exception path reopens it.
                        canSendNextFile=false;
                        realSendFile(file,sqlid);
                        Log.e(TAG,"sendFile:"+file.getName());
                        lastUploadTime=System.currentTimeMillis();
                        if(!silent){
                            needPostUploadEndCallback=true;
                            service.getHandler().removeCallbacks(uploadEndCallback);
                        }
                    }
                }
            }catch (Exception e){
                Log.e(TAG,"SendFile:"+e.getMessage());
            }
        }
    }

    //重新上传发送失败的文件
    private void retryUploadFailedFaile(){
        // Every stored failed message whose file path still exists is queued again under its
        // message id; messages with missing files are left as they are.
        ArrayList<MyMessage> list = dataBaseManager.getFailedUploadMessages(service.GetId());
        Log.e(TAG,"retryUploadFailedFaile:"+list.size());
        for (MyMessage myMessage : list) {
            File file=new File(myMessage.getUriString());
            if(file.exists()){
                Log.e(TAG,"retryUploadFailedFaile:"+file.getAbsolutePath());
                addFile(file,myMessage.getId(),true);
            }
        }
    }

    private int getNotSilentSendFileCount(){
        int count=0;
        // Iterates the live queue; LinkedBlockingQueue iterators do not throw on concurrent
        // changes, so the count is a snapshot that may miss entries added meanwhile.
        for (SendFile sendFile : dataQueue) {
            if(!sendFile.isSilent()){
                count++;
            }
        }
        Log.i(TAG,"getNotSilentSendFileCount:"+count);
        return count;
    }

    /**
     * Duplicates are not checked, so the same sqlid can be queued more than once.
     */
    public void addFile(File file,long sqlid,boolean silent){
        SendFile sendFile=new SendFile();
        sendFile.setFile(file);
        sendFile.setSqlid(sqlid);
        sendFile.setSilent(silent);
        dataQueue.offer(sendFile);
        Log.e(TAG,"addFile:"+file.getName());
    }

    /**
     * Removes only the first queued entry with this sqlid and returns true; an entry already taken
     * by run is not affected, and false means nothing matching was queued.
     */
    public boolean cancelSendFile(long sqlid){
        Log.e(TAG,"cancelSendFile:dataQueue:"+dataQueue.size());
        for (SendFile sendFile : dataQueue) {
            if(sendFile.getSqlid()==sqlid){
                dataQueue.remove(sendFile);
                Log.e(TAG,"cancelSendFile:sqlid:"+sqlid);
                return true;
            }
        }

        return false;
    }

    /**
     * Files longer than Integer.MAX_VALUE bytes are refused by throwing into the local catch,
     * which reopens the slot without changing the message state.
     */
    public void realSendFile(final File file, final long sqlid) {
        try{
            if(file.length()>Integer.MAX_VALUE){
                Log.e(TAG,"realSendFile:FileSize too long");
                throw new IOException("FileSize too long:"+file.getName());
            }
            appAction.UploadFile(service.GetId(), file.getName(), 2,file,sqlid,
                    new ActionCallbackListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            Log.d(TAG,"realSendFile:"+data);
                            handleSendFileResult(1,sqlid);
                        }

                        @Override
                        public void onFailure(String errorEvent) {
                            Log.d(TAG,"realSendFile:"+errorEvent);
                            handleSendFileResult(-1,sqlid);
                        }
                    });
       }catch (Exception e){
           canSendNextFile=true;
           Log.d(TAG,"realSendFile:"+e.getMessage());
       }
    }

    // 消息状态: 0 成功, 1 发送中, 3 超时, 4 失败
    public void handleSendFileResult(int code, long sqlid) {
        // Code 1 marks the message sent and reopens the slot. Code -1 allows each upload one
        // retry: from state 1 the message moves to 3 and is re-sent if its file still exists,
        // keeping the slot closed, while a failure from state 3 moves it to 4, reopens the slot
        // and counts it. Example: sending (1), fail → 3 and resend, fail again → 4 with failCount
        // 1.
        Log.e(TAG,"HandleSendFileToUser:"+sqlid+",code:"+code);
        try {
            final MyMessage myMessage = dataBaseManager.getMessage(sqlid);
            // A missing message throws into the catch, which reopens the slot so the queue keeps
            // moving.
            if(myMessage==null){
                Log.e(TAG,"HandleSendFileToUser:"+"No message");
                throw new Exception("No message");
            }

            if(code==1){
                myMessage.setState(0);
                canSendNextFile=true;
                Log.e(TAG,"HandleSendFileToUser:"+"STATE_SUCCESS");
            }
            else if(code==-1){
                if(myMessage.getState()==1){
                    myMessage.setState(3);
                    Log.e(TAG,"HandleSendFileToUser:"+"STATE_TIMEOUT");
                    File file=new File(myMessage.getUriString());
                    if(file.exists()){
                        // The retry calls realSendFile directly, bypassing the queue, while the
                        // slot stays closed.
                        realSendFile(file,sqlid);
                        Log.e(TAG,"HandleSendFileToUser:"+"realSendFile");
                    }
                    else{
                        myMessage.setState(4);
                        Log.e(TAG,"HandleSendFileToUser:"+"STATE_FAILURE");
                        canSendNextFile=true;
                        failCount++;
                    }
                }
                else if(myMessage.getState()==3){
                    myMessage.setState(4);
                    Log.e(TAG,"HandleSendFileToUser:"+"STATE_FAILURE");
                    canSendNextFile=true;
                    failCount++;
                }
            }
            // Written back on every path that reaches here, including codes other than 1 and -1,
            // which leave the state unchanged.
            service.updateMessage(myMessage);
        }catch (Exception e) {
            canSendNextFile=true;
            Log.e(TAG,"HandleSendFileToUser: "+e.getMessage());
        }
    }

    /**
     * Runs on the service handler 3 s after posting; it announces only if the queue is still empty
     * when it runs, then clears failCount after reporting it.
     */
    class UploadEndCallback implements Runnable{
        @Override
        public void run() {
            Log.e(TAG,"dataQueue.size():"+dataQueue.size());
            if(dataQueue.size()==0){
                service.voice(service.getString(R.string.UploadEnd), false);
                if(failCount>0){
                    service.voice(String.format(service.getString(R.string.FilesFailedUpload),
                            ""+failCount), false);
                }
                failCount=0;
            }
        }
    }

    /**
     * Queue entry pairing a file with its database message id; silent defaults to false, and
     * silent entries, used for re-queued failed uploads, do not schedule the end announcement.
     */
    class SendFile{
        private File file;
        private long sqlid;
        private boolean silent=false;

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public long getSqlid() {
            return sqlid;
        }

        public void setSqlid(long sqlid) {
            this.sqlid = sqlid;
        }

        public boolean isSilent() {
            return silent;
        }

        public void setSilent(boolean silent) {
            this.silent = silent;
        }
    }
}
