/*
 * Turns encoded audio and video samples into MP4 recordings through a single MyMediaMuxer,
 * starting a new file when a segment runs too long or grows too large. Callers register a tag with
 * startMediaMuxer and drop it with stopMediaMuxer. The muxer is created when the first tag arrives
 * and closed when the last one leaves, and MainView is notified each way. handleRecordData writes
 * each sample and, in the default scene, rolls over through restartMediaMuxer. realStopMediaMuxer
 * finishes each closed file: it may rename it, schedules a preview image, and then stores a
 * message or uploads it. The public start, stop, restart and write methods hold lockObject while
 * they touch mediaMuxer, flagArrayList and hasUpload.
 */
package com.jaltatix.manager;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.MessageTag;
import com.jaltatix.entity.MyMessage;
import com.jaltatix.session.VideoSession;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;
import com.jaltatix.util.MyMediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MediaMuxerManager {

    private static final String TAG = MediaMuxerManager.class.getSimpleName();
    private MyMediaMuxer mediaMuxer;
    /**
     * Tags of callers that currently want recording, kept free of duplicates by startMediaMuxer;
     * recording is stopped once the list becomes empty.
     */
    private ArrayList<String> flagArrayList = new ArrayList<>();
    /**
     * Becomes true when any caller starts with hasUpload and stays true until stopMediaMuxer
     * closes the muxer, so every file closed in between, rollovers included, is logged as an
     * upload message.
     */
    private boolean hasUpload = false;
    /**
     * Segment length limit in seconds, reloaded from shared preferences each time a muxer is
     * created and compared against presentationTimeUs / 1,000,000.
     */
    private int VideoSegmentationStorage;
    private Object lockObject = new Object();
    private MainView mainView;
    private int sceneType;
    private static MediaMuxerManager instance;

    public MediaMuxerManager(MainView mainView, int sceneType) {
        this.mainView = mainView;
        this.sceneType = sceneType;
    }

    public void startMediaMuxer(String typeTag, boolean hasUpload) {
        synchronized (lockObject) {
            if (!flagArrayList.contains(typeTag)) {
                flagArrayList.add(typeTag);
                Log.el("StartAudioRecord", flagArrayList);
            }
            if (hasUpload) {
                this.hasUpload = true;
            }
            // The start notification fires only when this call actually created a muxer; if
            // realStartMediaMuxer returns early, the tag stays registered but nothing is recorded.
            if (mediaMuxer == null) {
                realStartMediaMuxer();
                if (mediaMuxer != null) {
                    mainView.notifyMediaMuxerStart();
                }
            }
        }
    }

    /**
     * Not synchronized itself; the callers in this class run it under lockObject. No muxer is
     * created when Config.VersionType is 266 or no video directory is available.
     */
    public void realStartMediaMuxer() {
        if (Config.VersionType == 266) {
            return;
        }
        String recordFilePath = getVideoRecordFilePath();
        if (recordFilePath == null) {
            return;
        }
        VideoSegmentationStorage = Config.getVideoSegmentationStorage(AndroidUtil.loadSharedPreferences(mainView, "VideoSegmentationStorage", Constant.getDefaultVideoSegmentationStorage()));
        mediaMuxer = new MyMediaMuxer(mainView, recordFilePath);
    }

    /**
     * A null stopTag forces a stop whatever tags remain, and those tags stay in the list;
     * otherwise the file closes only when the last tag leaves. Example: with tags [A, B], stopping
     * A keeps recording and stopping B closes the file.
     */
    public void stopMediaMuxer(String stopTag) {
        synchronized (lockObject) {
            Log.i(TAG, "stopMediaMuxer:" + stopTag);
            Log.i(TAG, "mediaMuxer:" + mediaMuxer);
            if (stopTag != null) {
                flagArrayList.remove(stopTag);
            }
            if (mediaMuxer != null) {
                Log.el(TAG, flagArrayList);
                if (flagArrayList.size() == 0 || stopTag == null) {
                    realStopMediaMuxer();
                    hasUpload = false;
                    mainView.notifyMediaMuxerStop();
                }
            }
        }
    }

    public void realStopMediaMuxer() {
        if (mediaMuxer == null) {
            return;
        }
        Log.e(TAG, "realStopMediaMuxer");
        //检查内存卡
        AndroidUtil.CheckVideoMemory(mainView);
        // The path is read before close() because the field is cleared right after.
        String destFilePath = mediaMuxer.getFilePath();
        if (mediaMuxer != null) {
            mediaMuxer.close();
            mediaMuxer = null;
        }
        if (destFilePath == null) {
            return;
        }
        File destFile = new File(destFilePath);
        if (destFile.exists()) {
            // For an important session the suffix goes before the extension, so name.mp4 becomes
            // name + Constant.Suffix_Important + .mp4; destFile is rebuilt so the length checks
            // below read the renamed file.
            if (mainView.getVideoSessionManager().isImportant()) {
                destFilePath = destFilePath.replace(".mp4", "") + Constant.Suffix_Important + ".mp4";
                destFile.renameTo(new File(destFilePath));
                destFile = new File(destFilePath);
            }
            String filePath = destFilePath;
            // Derived from the final, possibly renamed, name; null when that file does not exist,
            // and then no preview is scheduled.
            String previewPicturePath = getPreviewPicturePath(filePath);
            boolean isImportant = mainView.getVideoSessionManager().isImportant();
            if (previewPicturePath != null) {
                // The preview is saved one second later on the main handler, using filePath and
                // isImportant as captured at close time.
                mainView.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.savePreviewPicture(mainView, filePath, previewPicturePath, isImportant);
                    }
                }, 1000);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.i(TAG, "file.length:" + destFile.length());
            // A zero-length file is deleted and produces neither a message, an upload nor a path
            // notification.
            if (destFile.length() > 0) {
                // Upload sessions store a local message (contentType 4, otherId 1) pointing at the
                // video and its preview and then refresh that conversation; otherwise only the
                // VERSION_ZIVER build uploads the file.
                if (hasUpload) {
                    MyMessage message = new MyMessage();
                    message.setMyId(mainView.getService().GetId());
                    message.setTime(sdf.format(System.currentTimeMillis()));
                    message.setType(1);
                    message.setData(null);
                    message.setOtherId(1L);
                    message.setOtherName(mainView.getString(R.string.MyUpload));
                    message.setContentType(4);
                    message.setUriString(destFilePath);
                    message.setMessage(previewPicturePath);
                    message.setSize(destFile.length());
                    mainView.getService().getDataBaseManager().addMessage(message);
                    MessageTag messageTag = new MessageTag(1L, 0);
                    mainView.updateMessageByMessageTag(messageTag, true);
                } else {
                    if (Config.VersionType == Config.VERSION_ZIVER) {
                        ArrayList<File> files = new ArrayList<File>();
                        files.add(new File(destFilePath));
                        mainView.uploadFiles(files, true);
                    }
                }
                mainView.notifyMediaMuxerFilePath(sceneType, destFilePath);
            } else {
                boolean delete = destFile.delete();
                Log.i(TAG, "delete:" + delete);
            }
        }
    }

    /**
     * Picks the first free name: with name rec it tries rec.mp4, then rec-1.mp4, rec-2.mp4 and so
     * on. Returns null when no video directory is available.
     */
    public String getVideoRecordFilePath() {
        String path = Config.getVideoPath(mainView);
        if (path == null) {
            return null;
        }
        String fileName = mainView.getRecordFileName();
        String destFilePath = path + "/" + fileName + ".mp4";
        File file = new File(destFilePath);
        int num = 1;
        while (file.exists()) {
            destFilePath = path + "/" + fileName + "-" + num + ".mp4";
            num++;
            file = new File(destFilePath);
        }
        return destFilePath;
    }

    public String getPreviewPicturePath(String videoFilePath) {
        File file = new File(videoFilePath);
        if (!file.exists()) {
            return null;
        }
        String previewPicturePath = Config.getPreviewPicturePath(mainView) + "/" + file.getName() + ".png";
        return previewPicturePath;
    }

    public MyMediaMuxer getMediaMuxer() {
        return mediaMuxer;
    }

    /**
     * Closes the current file and opens a new one without touching tags, hasUpload or the start
     * and stop notifications. The lock is reentrant, so the call from handleRecordData, which
     * already holds it, does not block.
     */
    public void restartMediaMuxer() {
        synchronized (lockObject) {
            realStopMediaMuxer();
            realStartMediaMuxer();
        }
    }

    /**
     * Writes one sample to the current file, checking the segment limits first. Samples are
     * dropped when there is no muxer, it is not ready, or the format is null.
     */
    public void handleRecordData(MediaFormat mediaFormat, byte[] data, boolean isVideo, boolean isIFrame, int videoType) {

        synchronized (lockObject) {
            Log.i("handleRecordData", "begin");
            Log.i("handleRecordData", "isVideo:" + isVideo);
            Log.i("handleRecordData", "data:" + data.length);
            if (mediaMuxer != null) {
                long presentationTimeUs = mediaMuxer.getPresentationTimeUs();
                Log.i("handleRecordData", "presentationTimeUs:" + presentationTimeUs);
                Log.i("handleRecordData", "VideoSegmentationStorage:" + VideoSegmentationStorage);
                Log.i("handleRecordData", "FileLength:" + mediaMuxer.getFileLength());
                if (sceneType == VideoSession.SceneType_Default) {
                    // 2147483648 bytes is 2^31 (2 GiB); a file larger than that also starts a new
                    // segment.
                    long maxSize = 2147483648L;
                    Log.i("handleRecordData", "maxSize:" + maxSize);
                    // Integer division truncates: with a limit of 600, a sample at 600.9 s gives
                    // 600 and stays in the file, while one at 601 s gives 601 and starts a new
                    // file.
                    if (presentationTimeUs / 1000 / 1000 > VideoSegmentationStorage
                            || mediaMuxer.getFileLength() > maxSize) {
                        restartMediaMuxer();
                        // A restart that fails to create a muxer drops this sample.
                        if (mediaMuxer == null) {
                            return;
                        }
                        // The new file's clock starts again, so the sample is stamped from the new
                        // muxer.
                        presentationTimeUs = mediaMuxer.getPresentationTimeUs();
                        Log.i("handleRecordData", "restartMediaMuxer");
                    }
                } else if (sceneType == VideoSession.SceneType_Patrol) {
                    // After 60 s a patrol clip is stopped on the main thread; the stop is posted
                    // on every sample at or past 60 s until the session ends it.
                    if (presentationTimeUs / 1000 / 1000 >= 60) {
                        mainView.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mainView.getVideoSessionManager().stopPatrolVideo();
                            }
                        });
                    }
                }
                Log.i("handleRecordData", "isReady:" + mediaMuxer.isReady());
                if (mediaMuxer.isReady()) {
                    if (mediaFormat != null) {
                        MediaCodec.BufferInfo bufferInfo = null;
                        if (isVideo) {
                            Log.i("handleRawVideoData", "isIFrame:" + isIFrame);
                            Log.i("handleRawVideoData", "getVideoFrameCount:" + mediaMuxer.getVideoFrameCount());
                            // The first video frame written must be a key frame
                            if (mediaMuxer.getVideoFrameCount() == 0 && !isIFrame) {
                                // The sample is dropped and a key frame is requested from the
                                // local encoder, so the file begins at the next I-frame.
                                mainView.getVideoRecoderManager().requestLocalTypeIFrame();
                                return;
                            }
                            // videoType is the encoder type, not an angle: frames reach the
                            // encoder already turned upright, so the file needs no rotation.
                            mediaMuxer.addVideoTrack(mediaFormat, 0);
                            bufferInfo = mediaMuxer.getBufferInfo(data, presentationTimeUs, true, isIFrame);
                        } else {
                            mediaMuxer.addAudioTrack(mediaFormat);
                            bufferInfo = mediaMuxer.getBufferInfo(data, presentationTimeUs, false, false);
                        }
                        ByteBuffer byteBuffer = mediaMuxer.getByteBuffer(data, bufferInfo);
                        // Samples processed before the muxer reports it has started are prepared
                        // but not written.
                        if (mediaMuxer.isStarted()) {
                            mediaMuxer.writeSampleData(byteBuffer, bufferInfo, isVideo);
                        }
                    }
                }
            }
            Log.i("handleRecordData", "end");
        }
    }

    /**
     * True while a muxer exists, including between segments of a rollover.
     */
    public boolean isSaving() {
        return mediaMuxer != null;
    }
}
