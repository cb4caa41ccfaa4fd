/*
 * Keeps every open video session and drives the overlay that shows them. The call signalling
 * handlers, the local recording and photo methods, and the upload methods all create a session
 * through addVideoSession, which adds a tile to the grid and attaches the overlay to the window.
 * startSessionMedia then starts the camera and microphone according to needCamera and
 * needRecordAudio, and registers the session in the camera and audio lists under its flag.
 * endVideoSession undoes all of this in a fixed order. The selection, maximised session, minimise
 * and preview-switch flags are shared with updateVideoView and updateControlVideoBar, which must
 * run on the main thread and are called after each change.
 */
package com.jaltatix.manager;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.jaltatix.MainView;
import com.jaltatix.R;
import com.jaltatix.common.Constant;
import com.jaltatix.entity.SizeStatus;
import com.jaltatix.session.VideoSession;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CameraUtil;
import com.jaltatix.util.Log;
import com.jaltatix.view.MySurfaceView;
import com.jaltatix.view.TextureViewInterface;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the video sessions (calls, monitoring, upload, local recording, photos) and the video
 * screen that shows them. Camera capture is done by VideoRecoderManager, decoding by each
 * VideoSession. Session signalling goes out through PocService.SendVideoControlData with the
 * Signal_ types; answers come back through the Handle and Notify callbacks.
 */
public class VideoSessionManager {
    private static final String TAG = VideoSessionManager.class.getSimpleName();

    // SendVideoControlData types used for session signalling (type 1 carries in-session events).
    private static final int Signal_Invite = 2;// data: mode
    private static final int Signal_Reply = 3;// data: VIDEO_REPLY_*
    private static final int Signal_End = 4;

    // Event code of an I-frame request, as sent by VideoSession.requestIFrame.
    private static final int VideoControl_RequestIFrame = 5;

    /**
     * Tags passed to the two muxer managers. The same tag is used to start and to stop a
     * recording.
     */
    private static final String Tag_RecordVideo = "RecordVideo";
    private static final String Tag_PatrolVideo = "PatrolVideo";
    /**
     * Flag of the looping ring tone, so that stopLoopPlay stops the loop that NotifyInviteVideo
     * started.
     */
    private static final String Flag_Ring = "VideoInvite";

    /**
     * Registered with the recorder in the constructor, so that a change of the preview surface
     * refreshes the control bar.
     */
    public interface PreviewSurfaceViewChangedListener {
        void onChanged();
    }

    private MainView mainView;
    // Read from the audio threads too, hence copy-on-write lists.
    private CopyOnWriteArrayList<VideoSession> videoSessionList = new CopyOnWriteArrayList<VideoSession>();
    // Sessions that started the camera, in start order; the first one is the preview session.
    private CopyOnWriteArrayList<VideoSession> cameraVideoSessionList = new CopyOnWriteArrayList<VideoSession>();
    /**
     * Sessions that started a microphone recording under their flag, so StopRecord is called only
     * for them and only once.
     */
    private CopyOnWriteArrayList<VideoSession> audioVideoSessionList = new CopyOnWriteArrayList<VideoSession>();
    /**
     * Target of the control bar buttons. It is set to the first session added and moves to the
     * first remaining session when it ends.
     */
    private VideoSession selectVideoSession;
    /**
     * Session shown enlarged. It is toggled by switchVideoSessionSize and cleared when that
     * session ends.
     */
    private VideoSession maxSizeVideoSession;
    private boolean isMinimize = false;
    /**
     * Set by clickPreviewSurfaceView. It is reset when the preview session ends or the overlay is
     * hidden.
     */
    private boolean isSwitchPreview = false;
    /**
     * Set only while the muxer is saving, and cleared again by notifyMediaMuxerStop.
     */
    private boolean isImportant = false;
    /**
     * Kept so that openFullPhoto can decode the last picture again at screen size.
     */
    private String lastPhotoPath;

    private View View_video;
    private View View_video_statusBar;
    private RelativeLayout RelativeLayout_video;
    private GridLayout GridLayout_videoSession;
    private View LinearLayout_videoControl;
    private TextureViewInterface Surface_preview;
    private Spinner Spinner_switchResolution;
    private ImageView ImageView_acceptVideo;
    private ImageView ImageView_takePhoto;
    private ImageView ImageView_muteVideo;
    private ImageView ImageView_pauseVideo;
    private ImageView ImageView_convertCamera;
    private ImageView ImageView_flash;
    private ImageView ImageView_nightVision;
    private ImageView ImageView_switchVideoSize;
    private ImageView ImageView_photo;
    private ImageView ImageView_closePhoto;
    private View RelativeLayout_fullPhoto;
    private ImageView ImageView_fullPhoto;
    private View LinearLayout_selectPhoto;
    private View ImageView_cancelMinimizeVideo;

    /**
     * Inflates the overlay once. It stays detached until showVideoView adds it to the window, and
     * the VideoRecoderManager of mainView must already exist.
     */
    public VideoSessionManager(MainView mainView) {
        this.mainView = mainView;
        View_video = mainView.getLayoutInflater().inflate(R.layout.video_view, null);
        RelativeLayout_video = (RelativeLayout) View_video.findViewById(R.id.RelativeLayout_video);
        View_video_statusBar = View_video.findViewById(R.id.View_video_statusBar);
        GridLayout_videoSession = (GridLayout) View_video.findViewById(R.id.GridLayout_videoSession);
        LinearLayout_videoControl = View_video.findViewById(R.id.LinearLayout_videoControl);
        Surface_preview = (TextureViewInterface) View_video.findViewById(R.id.Surface_preview);
        Spinner_switchResolution = (Spinner) View_video.findViewById(R.id.Spinner_switchResolution);
        ImageView_acceptVideo = (ImageView) View_video.findViewById(R.id.ImageView_acceptVideo);
        ImageView_takePhoto = (ImageView) View_video.findViewById(R.id.ImageView_takePhoto);
        ImageView_muteVideo = (ImageView) View_video.findViewById(R.id.ImageView_muteVideo);
        ImageView_pauseVideo = (ImageView) View_video.findViewById(R.id.ImageView_pauseVideo);
        ImageView_convertCamera = (ImageView) View_video.findViewById(R.id.ImageView_convertCamera);
        ImageView_flash = (ImageView) View_video.findViewById(R.id.ImageView_flash);
        ImageView_nightVision = (ImageView) View_video.findViewById(R.id.ImageView_nightVision);
        ImageView_switchVideoSize = (ImageView) View_video.findViewById(R.id.ImageView_switchVideoSize);
        ImageView_photo = (ImageView) View_video.findViewById(R.id.ImageView_photo);
        ImageView_closePhoto = (ImageView) View_video.findViewById(R.id.ImageView_closePhoto);
        RelativeLayout_fullPhoto = View_video.findViewById(R.id.RelativeLayout_fullPhoto);
        ImageView_fullPhoto = (ImageView) View_video.findViewById(R.id.ImageView_fullPhoto);
        LinearLayout_selectPhoto = View_video.findViewById(R.id.LinearLayout_selectPhoto);
        ImageView_cancelMinimizeVideo = View_video.findViewById(R.id.ImageView_cancelMinimizeVideo);
        // Tapping the enlarged photo closes it.
        ImageView_fullPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFullPhoto();
            }
        });

        // The recorder gets the surface before it is detached, so later calls can re-add the same
        // view.
        mainView.getVideoRecoderManager().setSurfaceView(Surface_preview);
        // The preview surface is attached only while recording (addPreviewSurface), so its surface
        // callbacks cannot start the camera on their own.
        AndroidUtil.removeView((View) Surface_preview);
        mainView.getVideoRecoderManager().setpreviewSurfaceViewChangedListener(new PreviewSurfaceViewChangedListener() {
            @Override
            public void onChanged() {
                updateControlVideoBar();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Session control
    // ---------------------------------------------------------------------------------------

    public void InviteVideo(long userId, String name, int mode, boolean needVoice) {
        Log.i(TAG, "InviteVideo:" + userId + "," + mode + "," + needVoice);
        // A repeated invite to a user who already has a session only selects that session and
        // sends nothing.
        VideoSession videoSession = getVideoSession(userId);
        if (videoSession != null) {
            setSelectVideoSession(videoSession);
            return;
        }
        // The session starts in SEND status without media. The camera and microphone start only
        // when an accepting reply reaches HandleReplyVideo and NotifyVideoStart.
        videoSession = new VideoSession(mainView, this, userId, name, false, mode, VideoSession.VIDEO_STATUS_SEND, VideoSession.VIDEO_TYPE_SEND, needVoice, false);
        addVideoSession(videoSession);
        // The mode travels as the one data byte of the invite.
        sendSignal(Signal_Invite, userId, mode);
    }

    public void NotifyInviteVideo(long userId, String userName, int mode) {
        Log.i(TAG, "NotifyInviteVideo:" + userId + "," + mode);
        // A second invite from the same user is ignored.
        if (getVideoSession(userId) != null) {
            return;
        }
        // An incoming invite waits in RECEIVE status until acceptVideoSession or endVideoSession
        // decides on it.
        VideoSession videoSession = new VideoSession(mainView, this, userId, userName, false, mode, VideoSession.VIDEO_STATUS_RECEIVE, VideoSession.VIDEO_TYPE_RECEIVE, true, false);
        addVideoSession(videoSession);
        setSelectVideoSession(videoSession);
        // The new invite is selected and the overlay is restored from its minimised square, so the
        // accept button is visible.
        cancelMinimizeVideo(true);
        // The ring loops until stopRingIfNoWaiting finds no session left in RECEIVE status.
        mainView.getService().getSoundPlayManager().loopPlay(SoundPlayManager.Voice_Ring, Flag_Ring);
    }

    public void HandleInviteVideo(long callId, int sourceId, int videoType) {
        // The call id is used as the session's user id, and sourceId is used only to look up the
        // shown name.
        NotifyInviteVideo(callId, mainView.getService().getUserName(sourceId), videoType);
    }

    public void HandleReplyVideo(long callId, char result, int position) {
        Log.i(TAG, "HandleReplyVideo:" + callId + "," + (int) result + "," + position);
        VideoSession videoSession = getVideoSession(callId);
        // Replies for unknown or already ended sessions are ignored.
        if (videoSession == null) {
            return;
        }
        if (result == VideoSession.VIDEO_REPLY_REFUSE) {
            mainView.getService().ShowToast(mainView.getString(R.string.RequestIsRejected));
            // isSelf is false, so nothing is sent back to the peer who refused.
            endVideoSession(videoSession, false, true);
        } else {
            // Any result other than a refusal connects. The mode is changed first, so needCamera
            // and needRecordAudio decide on the new mode, and needRecordAudio returns false for
            // distribute.
            if (result == VideoSession.VIDEO_REPLY_DISTRIBUTE) {
                videoSession.setMode(VideoSession.VIDEO_MODE_DISTRIBUTE);
            }
            NotifyVideoStart(callId, false);
        }
    }

    /**
     * Connects the session. With sendReply the acceptance is sent to the other party first.
     */
    public void NotifyVideoStart(long userId, boolean sendReply) {
        VideoSession videoSession = getVideoSession(userId);
        Log.i(TAG, "NotifyVideoStart:" + userId + "," + videoSession);
        // A session that is already connected is left as it is, so a second start does nothing.
        if (videoSession == null || videoSession.getStatus() == VideoSession.VIDEO_STATUS_CONNECTED) {
            return;
        }
        if (sendReply) {
            // The acceptance goes out before local media start.
            sendSignal(Signal_Reply, userId, VideoSession.VIDEO_REPLY_ACCEPT);
        }
        videoSession.setStatus(VideoSession.VIDEO_STATUS_CONNECTED);
        // Stops the ring only if this was the last session waiting to be accepted.
        stopRingIfNoWaiting();
        startSessionMedia(videoSession);
        updateVideoView();
        updateControlVideoBar();
    }

    public void NotifyVideoEnd(long userId, boolean needPrompt) {
        // isSelf is false, so an end reported by the peer is not answered.
        endVideoSession(getVideoSession(userId), false, needPrompt);
    }

    public void HandleEndVideo(long callId, int sourceId) {
        Log.i(TAG, "HandleEndVideo:" + callId + "," + sourceId);
        NotifyVideoEnd(callId, true);
    }

    public void NotifyVideoDataTimeOut(long callId) {
        Log.i(TAG, "NotifyVideoDataTimeOut:" + callId);
        // A timeout is handled as an end on this side. A connected online peer gets Signal_End,
        // and a peer still waiting gets a refusal.
        endVideoSession(getVideoSession(callId), true, true);
    }

    public void NotifyReceiveVideoData(long callId, byte[] data) {
        VideoSession videoSession = getVideoSession(callId);
        // Data counts only for a connected session and needs at least the two framing bytes.
        if (videoSession == null || videoSession.getStatus() != VideoSession.VIDEO_STATUS_CONNECTED || data == null || data.length < 2) {
            return;
        }
        // Packets are framed like the ones sent: video [0, 96|108, ts, NAL], FEC audio [0, 0x20,
        // ts, ADTS], any other first byte is the 12-byte RTP audio header.
        if (data[0] != 0x00) {
            videoSession.decodeAudio(data, false);
        } else if (data[1] == 0x20) {
            // The two framing bytes are stripped. For example, [0, 0x20, a, b] gives
            // decodeAudio([a, b], true).
            videoSession.decodeAudio(Arrays.copyOfRange(data, 2, data.length), true);
        } else {
            // The second byte goes to the decoder as an unsigned value, so bytes of 0x80 and above
            // become 128 to 255 instead of negative.
            videoSession.decodeVideo(Arrays.copyOfRange(data, 2, data.length), data[1] & 0xFF);
        }
    }

    public void NotifyReceiveFecVideoData(long callId, byte[] data, char receiveCount) {
        // receiveCount is only logged, and the data takes the same path as ordinary packets.
        Log.i(TAG, "NotifyReceiveFecVideoData:receiveCount:" + (int) receiveCount);
        NotifyReceiveVideoData(callId, data);
    }

    public void HandleSendVideoControl(long callId, int eventCode, int eventValue) {
        Log.i(TAG, "HandleSendVideoControl:" + callId + "," + eventCode + "," + eventValue);
        // Only an I-frame request has an effect. Requests from any session reach the one shared
        // recorder, and eventValue is only logged.
        if (eventCode == VideoControl_RequestIFrame) {
            mainView.getVideoRecoderManager().requestSendTypeIFrame();
        }
    }

    public void NotifyVideoControl(long callId, byte[] data) {
        if (data != null && data.length > 0) {
            // The first byte is the event code and the second is the value, or 0 when the packet
            // has one byte.
            HandleSendVideoControl(callId, data[0], data.length > 1 ? data[1] : 0);
        }
    }

    public void NotifyVideoControlAck(long callId, byte[] data) {
        Log.i(TAG, "NotifyVideoControlAck:" + callId + "," + (data == null ? 0 : data.length));
    }

    public void acceptVideoSession() {
        VideoSession videoSession = selectVideoSession;
        // Accepts the selected session if it is waiting, and otherwise the first waiting session
        // in list order.
        if (videoSession == null || videoSession.getStatus() != VideoSession.VIDEO_STATUS_RECEIVE) {
            videoSession = getFirstVideoSessionByStatus(VideoSession.VIDEO_STATUS_RECEIVE);
        }
        if (videoSession != null) {
            NotifyVideoStart(videoSession.getUserId(), true);
        }
    }

    public void endVideoSession() {
        VideoSession videoSession = selectVideoSession;
        // Without a selection the first session is ended. With no sessions at all the null
        // argument makes the call do nothing.
        if (videoSession == null && videoSessionList.size() > 0) {
            videoSession = videoSessionList.get(0);
        }
        endVideoSession(videoSession, true, true);
    }

    /**
     * Ends one session. isSelf: ended on this side, so an online peer is told; needPrompt: play
     * the end tone for an online session.
     */
    public void endVideoSession(VideoSession videoSession, boolean isSelf, boolean needPrompt) {
        // Because of this check a second call for the same session does nothing.
        if (videoSession == null || !videoSessionList.contains(videoSession)) {
            return;
        }
        Log.i(TAG, "endVideoSession:" + videoSession.getUserId() + "," + videoSession.getMode());
        // Read before stopSessionMedia removes the session from the camera list, after which
        // getPreviewVideoSession would return the next camera session.
        boolean wasPreviewVideoSession = videoSession == getPreviewVideoSession();
        // Removed first, so that counts such as the one in stopRingIfNoWaiting no longer include
        // this session, and a nested end of the same session stops at the contains check.
        videoSessionList.remove(videoSession);
        // Only sessions with a user id of 0 or more are sent signals. Others belong to this device
        // alone.
        if (isSelf && isOnlineVideoSession(videoSession)) {
            // An invite not yet accepted is refused, anything else is ended.
            if (videoSession.getStatus() == VideoSession.VIDEO_STATUS_RECEIVE) {
                sendSignal(Signal_Reply, videoSession.getUserId(), VideoSession.VIDEO_REPLY_REFUSE);
            } else {
                sendSignal(Signal_End, videoSession.getUserId(), 0);
            }
        }
        // The camera and microphone are released before the matching muxer or audio saver is
        // stopped.
        stopSessionMedia(videoSession);
        int mode = videoSession.getMode();
        // A mode 21 session that only took photos never started the muxer, so the muxer is stopped
        // only when this session started it.
        if (mode == VideoSession.VIDEO_MODE_VIDEORECORD && videoSession.isStartMediaMuxer()) {
            mainView.getMediaMuxerManager().stopMediaMuxer(Tag_RecordVideo);
        } else if (mode == VideoSession.VIDEO_MODE_PatrolVideo) {
            mainView.getPatrolVideoMediaMuxerManager().stopMediaMuxer(Tag_PatrolVideo);
        } else if (mode == VideoSession.VIDEO_MODE_AUDIORECORD) {
            mainView.getAudioSaveManager().stopAudioSave();
        } else if (mode == VideoSession.VIDEO_MODE_PatrolAudio) {
            mainView.getPatrolAudioSaveManager().stopAudioSave();
        }
        videoSession.close();
        if (videoSession.getView() != null) {
            AndroidUtil.removeView(videoSession.getView());
        }
        if (selectVideoSession == videoSession) {
            // The selection moves to the first remaining session, or to null when none is left.
            selectVideoSession = videoSessionList.size() > 0 ? videoSessionList.get(0) : null;
        }
        if (maxSizeVideoSession == videoSession) {
            maxSizeVideoSession = null;
        }
        if (wasPreviewVideoSession) {
            // The next preview session starts on the small surface unless it shows no remote
            // video.
            isSwitchPreview = false;
        }
        stopRingIfNoWaiting();
        // The end tone is played for online sessions only.
        if (needPrompt && isOnlineVideoSession(videoSession)) {
            mainView.getService().getSoundPlayManager().play(SoundPlayManager.Voice_Video_End);
        }
        // After the last session the overlay is removed and its flags and photos are reset.
        // Otherwise the recorder switches to the surface of whichever session is now first in the
        // camera list.
        if (videoSessionList.size() == 0) {
            hideVideoView();
        } else {
            mainView.getVideoRecoderManager().switchSurface();
            updateVideoView();
        }
        updateKeepScreenOnWhenVideo();
        updateControlVideoBar();
    }

    public void endAllVideoSession() {
        // The copy-on-write list iterates over a snapshot, so ending sessions inside the loop
        // visits every session that existed when it began.
        for (VideoSession videoSession : videoSessionList) {
            endVideoSession(videoSession, true, false);
        }
    }

    public void endAllOnlineVideoSession() {
        for (VideoSession videoSession : videoSessionList) {
            if (isOnlineVideoSession(videoSession)) {
                endVideoSession(videoSession, true, false);
            }
        }
    }

    public void endFirstBidirectionalVideoSession() {
        // Ends only the first bidirectional session in list order, and plays the end tone for it.
        for (VideoSession videoSession : videoSessionList) {
            if (videoSession.isBidirectionalVideoSession()) {
                endVideoSession(videoSession, true, true);
                return;
            }
        }
    }

    /**
     * Stops or restarts the camera of the selected session while it stays connected.
     */
    public void pauseVideoSession() {
        VideoSession videoSession = selectVideoSession;
        // Applies only to a connected selected session that sends its camera. Its microphone keeps
        // running either way.
        if (videoSession == null || videoSession.getStatus() != VideoSession.VIDEO_STATUS_CONNECTED || !needCamera(videoSession)) {
            return;
        }
        // Membership in the camera list is the paused or running state, and updateControlVideoBar
        // chooses the pause or play icon by the same test.
        if (cameraVideoSessionList.contains(videoSession)) {
            cameraVideoSessionList.remove(videoSession);
            mainView.getVideoRecoderManager().stopVideoRecord(getFlag(videoSession));
            // Another camera session may now be the preview session.
            mainView.getVideoRecoderManager().switchSurface();
        } else {
            startCamera(videoSession);
        }
        updateVideoView();
        updateControlVideoBar();
    }

    public void switchVideoSessionMute() {
        if (selectVideoSession != null) {
            selectVideoSession.setMute(!selectVideoSession.isMute());
            updateControlVideoBar();
        }
    }

    public void switchVideoSessionSize() {
        // Toggles between no enlarged session and the selected one. With no selection it stays
        // null.
        if (maxSizeVideoSession != null) {
            maxSizeVideoSession = null;
        } else {
            maxSizeVideoSession = selectVideoSession;
        }
        updateVideoView();
    }

    public void minimizeVideo() {
        // updateVideoView shrinks the overlay to a dp50 square plus the status bar height.
        isMinimize = true;
        updateVideoView();
        updateControlVideoBar();
    }

    public void cancelMinimizeVideo(boolean needUpdateView) {
        isMinimize = false;
        // Callers passing false refresh the views themselves later.
        if (needUpdateView) {
            updateVideoView();
            updateControlVideoBar();
        }
    }

    public void switchUploadVideo() {
        // Works as a toggle. The first upload session this side sends is ended, and only when
        // there is none is a new upload started through mainView.
        for (VideoSession videoSession : videoSessionList) {
            if (videoSession.getType() == VideoSession.VIDEO_TYPE_SEND && (videoSession.getMode() == VideoSession.VIDEO_MODE_UPLOAD || videoSession.getMode() == VideoSession.VIDEO_MODE_UPLOAD_TOUSER)) {
                endVideoSession(videoSession, true, true);
                return;
            }
        }
        mainView.uploadVideo();
    }

    public void convertCamera() {
        mainView.getVideoRecoderManager().convertCamera();
    }

    public void markImportantVideo() {
        // The mark is taken only while a file is being saved, and notifyMediaMuxerStop clears it.
        if (mainView.getMediaMuxerManager().isSaving()) {
            isImportant = true;
        }
    }

    public void setResolution(int position) {
        String[] resolutions = mainView.getSettingManager().getVideoRecordResolution();
        // Entries carry a trailing P, so "720P" becomes 720. A position outside the list is
        // ignored.
        if (position >= 0 && position < resolutions.length) {
            mainView.getVideoRecoderManager().updateResolution(Integer.valueOf(resolutions[position].replace("P", "")));
        }
    }

    public void setSelectVideoSession(VideoSession videoSession) {
        // Null is ignored, so this method never clears the selection.
        if (videoSession == null) {
            return;
        }
        selectVideoSession = videoSession;
        updateControlVideoBar();
        updateSpinnerResolution();
    }

    // ---------------------------------------------------------------------------------------
    // Queries
    // ---------------------------------------------------------------------------------------

    public VideoSession getVideoSession(long userId) {
        // Returns the first match in the order sessions were added.
        for (VideoSession videoSession : videoSessionList) {
            if (videoSession.getUserId() == userId) {
                return videoSession;
            }
        }
        return null;
    }

    public VideoSession getVideoSessionByMode(int mode) {
        for (VideoSession videoSession : videoSessionList) {
            if (videoSession.getMode() == mode) {
                return videoSession;
            }
        }
        return null;
    }

    public VideoSession getSelectVideoSession() {
        return selectVideoSession;
    }

    public VideoSession getPreviewVideoSession() {
        // The camera session that started first owns the preview, as the list comment describes.
        return cameraVideoSessionList.size() > 0 ? cameraVideoSessionList.get(0) : null;
    }

    public VideoSession getMaxSizeVideoSession() {
        return maxSizeVideoSession;
    }

    public int getBidirectionalVideoSessionCount() {
        int count = 0;
        for (VideoSession videoSession : videoSessionList) {
            if (videoSession.isBidirectionalVideoSession()) {
                count++;
            }
        }
        return count;
    }

    public int getConnectedBidirectionalVideoSessionCount() {
        int count = 0;
        for (VideoSession videoSession : videoSessionList) {
            if (videoSession.isBidirectionalVideoSession() && videoSession.getStatus() == VideoSession.VIDEO_STATUS_CONNECTED) {
                count++;
            }
        }
        return count;
    }

    public int getWaitingAcceptVideoSessionCount() {
        int count = 0;
        for (VideoSession videoSession : videoSessionList) {
            if (videoSession.getStatus() == VideoSession.VIDEO_STATUS_RECEIVE) {
                count++;
            }
        }
        return count;
    }

    public int getVideoSessionViewCount() {
        // Counts grid tiles. addVideoSession adds one per session and endVideoSession removes it
        // again.
        return GridLayout_videoSession.getChildCount();
    }

    public boolean existBidirectionalVideoSession() {
        return getBidirectionalVideoSessionCount() > 0;
    }

    public boolean hasConnectedVoiceCallSession() {
        VideoSession videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_VOICECALL);
        return videoSession != null && videoSession.getStatus() == VideoSession.VIDEO_STATUS_CONNECTED;
    }

    public boolean hasSendVideoSession() {
        // True only while an online session is among those using the camera.
        for (VideoSession videoSession : cameraVideoSessionList) {
            if (isOnlineVideoSession(videoSession)) {
                return true;
            }
        }
        return false;
    }

    public long getVoiceCallSessionUserId() {
        VideoSession videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_VOICECALL);
        // Returns 0 when there is no voice-call session.
        return videoSession != null ? videoSession.getUserId() : 0;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public boolean isMinimize() {
        return isMinimize;
    }

    /**
     * The camera picture goes into the preview session's own view instead of the small preview
     * surface: always for a session that shows no remote video, after clickPreviewSurfaceView
     * for one that does.
     */
    public boolean needSwitchPreview() {
        // Example: a local recording session has no remote video to decode, so this returns true
        // whatever isSwitchPreview holds.
        VideoSession previewVideoSession = getPreviewVideoSession();
        if (previewVideoSession == null) {
            return false;
        }
        return !previewVideoSession.needCreateAVCDecoder() || isSwitchPreview;
    }

    public boolean needShowPreviewSurfaceView() {
        // The small surface is needed as long as any session uses the camera.
        return cameraVideoSessionList.size() > 0;
    }

    /**
     * Back on the shown video screen minimizes it instead of leaving the app.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both the down and the up event and acts on the up. When the overlay is detached
        // or already minimised, back is left to the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && View_video.getParent() != null && !isMinimize) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                minimizeVideo();
            }
            return true;
        }
        return false;
    }

    public int getStatusBarHeight() {
        // The height is set in showVideoView: 0 in full screen, the system status bar height
        // otherwise.
        return View_video_statusBar.getLayoutParams().height;
    }

    /**
     * This build has no dome-camera control panel beside the video, so nothing is reserved.
     */
    public int getBuKongQiuControlViewWith() {
        return 0;
    }

    public int getBuKongQiuControlViewHeight() {
        return 0;
    }

    public View getFirstVideoSessionView() {
        return GridLayout_videoSession.getChildCount() > 0 ? GridLayout_videoSession.getChildAt(0) : null;
    }

    public TextureViewInterface getPreviewSurface() {
        return Surface_preview;
    }

    // ---------------------------------------------------------------------------------------
    // Preview and views
    // ---------------------------------------------------------------------------------------

    /**
     * Called by VideoRecoderManager when recording starts or restarts. The camera starts from the
     * surface callback of the surface it is going to use.
     */
    public void addPreviewSurface() {
        // The overlay is attached first, so the surfaces added below have a window.
        showVideoView();
        VideoSession previewVideoSession = getPreviewVideoSession();
        // If there is no preview session, needSwitchPreview is false and the else branch runs, so
        // previewVideoSession is never dereferenced as null. A session switched by a tap still has
        // a decoder and also takes the else branch.
        if (needSwitchPreview() && !previewVideoSession.needCreateAVCDecoder()) {
            AndroidUtil.removeView((View) Surface_preview);
            TextureViewInterface surface = previewVideoSession.getSurface();
            // When the session's own surface is a MySurfaceView with a holder, the start check is
            // posted to the main handler, so it runs after this call returns.
            if (surface instanceof MySurfaceView && ((MySurfaceView) surface).getHolder() != null) {
                mainView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mainView.getVideoRecoderManager().checkStartVideoRecord();
                    }
                });
            }
        } else {
            // In every other case the small preview surface is put back onto the overlay and made
            // visible.
            AndroidUtil.addView(RelativeLayout_video, (View) Surface_preview);
            ((View) Surface_preview).setVisibility(View.VISIBLE);
        }
    }

    public void removePreviewSurface() {
        AndroidUtil.removeView((View) Surface_preview);
    }

    public void reShowNewVideoView() {
        // Shows the overlay again only when there are sessions left to show.
        if (videoSessionList.size() > 0) {
            showVideoView();
            updateVideoView();
        }
    }

    public void clickPreviewSurfaceView() {
        VideoSession previewVideoSession = getPreviewVideoSession();
        // A tap only matters when the preview session also shows remote video. Otherwise the
        // camera is already in its own view.
        if (previewVideoSession == null || !previewVideoSession.needCreateAVCDecoder()) {
            return;
        }
        isSwitchPreview = !isSwitchPreview;
        // Decoders are closed before the recorder switches surfaces and started again afterwards,
        // so the swap happens while no session is decoding.
        for (VideoSession videoSession : videoSessionList) {
            videoSession.checkCloseAvcDecoder();
        }
        mainView.getVideoRecoderManager().switchSurface();
        for (VideoSession videoSession : videoSessionList) {
            videoSession.checkStartAvcDecoder();
        }
        updateVideoView();
    }

    public void updateVideoView() {
        // Nothing is laid out while the overlay is detached.
        if (View_video.getParent() == null) {
            return;
        }
        // Tiles are a quarter of the width in landscape and half in portrait (see VideoSession).
        boolean landscape = AndroidUtil.getOrientation(mainView) == Configuration.ORIENTATION_LANDSCAPE;
        GridLayout_videoSession.setColumnCount(landscape ? 4 : 2);
        ViewGroup.LayoutParams params = View_video.getLayoutParams();
        if (isMinimize) {
            // Example: with dp50 at 150 px and a status bar of 72 px, the minimised overlay is 150
            // by 222 px.
            params.width = mainView.getResources().getDimensionPixelOffset(R.dimen.dp50);
            params.height = params.width + getStatusBarHeight();
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        View_video.setLayoutParams(params);
        for (VideoSession videoSession : videoSessionList) {
            videoSession.updateVideoSessionViewSize();
            videoSession.updateSrufaceViewSize();
            videoSession.updateViewVisibility();
        }
        VideoRecoderManager videoRecoderManager = mainView.getVideoRecoderManager();
        // The preview size is set only once recording has started.
        if (videoRecoderManager.isHasStartVideoRecord()) {
            VideoSession previewVideoSession = getPreviewVideoSession();
            // && binds tighter than ||, so minimised alone is enough to choose the small size.
            if (isMinimize || previewVideoSession != null && !previewVideoSession.needCreateAVCDecoder()) {
                videoRecoderManager.setSizeStauts(SizeStatus.STATUS_MIN);
            } else {
                videoRecoderManager.setSizeStauts(SizeStatus.STATUS_MIDDLE);
            }
            videoRecoderManager.updatePreviewSurfaceView();
        }
    }

    public void updateControlVideoBar() {
        // VideoSession calls this from the thread that feeds received audio.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateControlVideoBar();
                }
            });
            return;
        }
        // The selection is read once, so a concurrent change cannot mix two sessions in one
        // refresh.
        VideoSession videoSession = selectVideoSession;
        boolean hasCamera = mainView.getVideoRecoderManager().isRecording();
        boolean hasFullPhoto = RelativeLayout_fullPhoto.getVisibility() == View.VISIBLE;
        // The whole bar is hidden while minimised or while a full-size photo covers the screen.
        AndroidUtil.setViewVisibility(LinearLayout_videoControl, isMinimize || hasFullPhoto ? View.GONE : View.VISIBLE);
        AndroidUtil.setViewVisibility(ImageView_cancelMinimizeVideo, isMinimize ? View.VISIBLE : View.GONE);
        AndroidUtil.setViewVisibility(ImageView_acceptVideo, videoSession != null && videoSession.getStatus() == VideoSession.VIDEO_STATUS_RECEIVE ? View.VISIBLE : View.GONE);
        AndroidUtil.setViewVisibility(ImageView_muteVideo, videoSession != null && videoSession.isStartPlayAudio() ? View.VISIBLE : View.GONE);
        if (videoSession != null) {
            ImageView_muteVideo.setImageResource(videoSession.isMute() ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
        }
        // Same conditions as pauseVideoSession, except that local sessions get no pause button.
        boolean canPause = videoSession != null && videoSession.getStatus() == VideoSession.VIDEO_STATUS_CONNECTED && needCamera(videoSession) && isOnlineVideoSession(videoSession);
        AndroidUtil.setViewVisibility(ImageView_pauseVideo, canPause ? View.VISIBLE : View.GONE);
        if (canPause) {
            ImageView_pauseVideo.setImageResource(cameraVideoSessionList.contains(videoSession) ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
        AndroidUtil.setViewVisibility(ImageView_takePhoto, hasCamera ? View.VISIBLE : View.GONE);
        AndroidUtil.setViewVisibility(ImageView_convertCamera, hasCamera ? View.VISIBLE : View.GONE);
        AndroidUtil.setViewVisibility(Spinner_switchResolution, hasCamera ? View.VISIBLE : View.GONE);
        // Enlarging one tile only makes sense with at least two sessions.
        AndroidUtil.setViewVisibility(ImageView_switchVideoSize, videoSessionList.size() > 1 ? View.VISIBLE : View.GONE);
        notifyFlashStatusChange();
        updateNightVisionImageView();
    }

    public void updateSpinnerResolution() {
        int resolution = mainView.getVideoRecoderManager().getCurrentResolution();
        // Without a running camera the spinner would report a position that is not in use.
        if (mainView.getSettingManager() == null || resolution <= 0) {
            return;
        }
        String[] resolutions = mainView.getSettingManager().getVideoRecordResolution();
        // The adapter and listener are set up once. The listener goes on after the adapter.
        if (Spinner_switchResolution.getAdapter() == null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainView, R.layout.simple_spinner_item_default, resolutions);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            Spinner_switchResolution.setAdapter(adapter);
            Spinner_switchResolution.setOnItemSelectedListener(mainView.getAdapterViewSelectedListener());
        }
        int position = mainView.getSettingManager().getVideoRecordResolutionIndex(resolution);
        // Selecting only when the position differs avoids reporting the resolution already in use
        // back to the listener.
        if (Spinner_switchResolution.getSelectedItemPosition() != position) {
            Spinner_switchResolution.setSelection(position, false);
        }
    }

    public void updateKeepScreenOnWhenVideo() {
        boolean keepScreenOn = AndroidUtil.loadSharedPreferences(mainView, Constant.KeepScreenOnWhenVideo, Constant.getDefaultKeepScreenOnWhenVideo());
        // The screen is kept on only while the setting allows it and at least one session exists.
        if (keepScreenOn && videoSessionList.size() > 0) {
            mainView.keepScreenOn(Constant.KeepScreenOnFlag_Video);
        } else {
            mainView.cancelKeepScreenOn(Constant.KeepScreenOnFlag_Video);
        }
    }

    public void updateNightVisionImageView() {
        boolean show = mainView.getVideoRecoderManager().isRecording() && mainView.getVideoRecoderManager().isUsingSupportNightVisionCamera();
        AndroidUtil.setViewVisibility(ImageView_nightVision, show ? View.VISIBLE : View.GONE);
        int nightVision = AndroidUtil.loadSharedPreferences(mainView, "NightVision", Constant.getDefaultNightVision());
        // A setting of 0 dims the button to half opacity.
        ImageView_nightVision.setAlpha(nightVision == 0 ? 0.5f : 1f);
    }

    public void onConfigurationChanged() {
        updateVideoView();
    }

    public void onStart() {
        updateVideoView();
    }

    public void onStop() {
        updateVideoView();
    }

    // ---------------------------------------------------------------------------------------
    // Recording and photos
    // ---------------------------------------------------------------------------------------

    /**
     * Starts local video recording (mode 21). A running photo-only session is turned into the
     * recording. hasUpload marks the file for the "MyUpload" conversation; needPrompt says the
     * start aloud.
     */
    public void recordVideo(boolean hasUpload, boolean needPrompt) {
        // Three cases: with no recording session, a new session starts its camera and microphone.
        // A photo-only session is turned into a recording. A session that is already recording
        // returns at once.
        VideoSession videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_VIDEORECORD);
        if (videoSession == null) {
            videoSession = new VideoSession(mainView, this, VideoSession.VIDEO_ID_RECORDVIDEO, mainView.getString(R.string.RecordVideo), true, VideoSession.VIDEO_MODE_VIDEORECORD,
                    VideoSession.VIDEO_STATUS_CONNECTED, VideoSession.VIDEO_TYPE_SEND, true, false);
            addVideoSession(videoSession);
            startSessionMedia(videoSession);
        } else if (!videoSession.isStartMediaMuxer()) {
            // The flag is set before startAudio because needRecordAudio allows the microphone for
            // this mode only when the muxer flag is set.
            videoSession.setStartMediaMuxer(true);
            startAudio(videoSession);
        } else {
            return;
        }
        // The muxer starts after the session's media have been requested.
        mainView.getMediaMuxerManager().startMediaMuxer(Tag_RecordVideo, hasUpload);
        if (needPrompt) {
            mainView.getService().voice(mainView.getString(R.string.RecordVideo));
        }
        updateVideoView();
    }

    public void stopRecordVideo() {
        endVideoSession(getVideoSessionByMode(VideoSession.VIDEO_MODE_VIDEORECORD), true, false);
    }

    public void switchRecordVideo() {
        VideoSession videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_VIDEORECORD);
        // Toggles the recording. Starting goes through mainView.recordVideo rather than calling
        // recordVideo directly.
        if (videoSession != null && videoSession.isStartMediaMuxer()) {
            stopRecordVideo();
        } else {
            mainView.recordVideo();
        }
    }

    public void recordAudio() {
        // Only one audio recording session exists at a time.
        if (getVideoSessionByMode(VideoSession.VIDEO_MODE_AUDIORECORD) != null) {
            return;
        }
        VideoSession videoSession = new VideoSession(mainView, this, VideoSession.VIDEO_ID_RECORDAUDIO, mainView.getString(R.string.RecordAudio), false, VideoSession.VIDEO_MODE_AUDIORECORD,
                VideoSession.VIDEO_STATUS_CONNECTED, VideoSession.VIDEO_TYPE_SEND, true, false);
        addVideoSession(videoSession);
        // The saver starts before the session's microphone recording.
        mainView.getAudioSaveManager().startAudioSave();
        startSessionMedia(videoSession);
    }

    public void switchRecordAudio() {
        VideoSession videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_AUDIORECORD);
        if (videoSession != null) {
            endVideoSession(videoSession, true, false);
        } else {
            recordAudio();
        }
    }

    public void startPatrolAudio() {
        if (getVideoSessionByMode(VideoSession.VIDEO_MODE_PatrolAudio) != null) {
            return;
        }
        VideoSession videoSession = new VideoSession(mainView, this, VideoSession.VIDEO_ID_PATROLAUDIO, mainView.getString(R.string.RecordAudio), false, VideoSession.VIDEO_MODE_PatrolAudio,
                VideoSession.VIDEO_STATUS_CONNECTED, VideoSession.VIDEO_TYPE_SEND, true, false);
        // Patrol sessions carry their scene type before the tile is added.
        videoSession.setSceneType(VideoSession.SceneType_Patrol);
        addVideoSession(videoSession);
        mainView.getPatrolAudioSaveManager().startAudioSave();
        startSessionMedia(videoSession);
    }

    public void startPatrolVideo() {
        if (getVideoSessionByMode(VideoSession.VIDEO_MODE_PatrolVideo) != null) {
            return;
        }
        VideoSession videoSession = new VideoSession(mainView, this, VideoSession.VIDEO_ID_PATROLVIDEO, mainView.getString(R.string.RecordVideo), true, VideoSession.VIDEO_MODE_PatrolVideo,
                VideoSession.VIDEO_STATUS_CONNECTED, VideoSession.VIDEO_TYPE_SEND, true, false);
        videoSession.setSceneType(VideoSession.SceneType_Patrol);
        addVideoSession(videoSession);
        startSessionMedia(videoSession);
        // Unlike patrol audio, the patrol muxer starts after the camera and microphone.
        mainView.getPatrolVideoMediaMuxerManager().startMediaMuxer(Tag_PatrolVideo, false);
    }

    public void stopPatrolVideo() {
        endVideoSession(getVideoSessionByMode(VideoSession.VIDEO_MODE_PatrolVideo), true, false);
    }

    /**
     * Takes a picture with the running camera, or opens the camera for one picture only (a mode
     * 21 session without muxer, ended again in handleTakePicture).
     */
    public void takePhoto() {
        VideoRecoderManager videoRecoderManager = mainView.getVideoRecoderManager();
        // With the camera running, the picture is taken at once.
        if (videoRecoderManager.isRecording()) {
            videoRecoderManager.takePhoto();
            return;
        }
        // A camera that has been started but is not yet recording ignores the request.
        if (videoRecoderManager.isHasStartVideoRecord()) {
            return;
        }
        // A photo-only session has needVoice false and takePhoto true. handleTakePicture ends it
        // through endTakePhoto once the picture is saved.
        VideoSession videoSession = new VideoSession(mainView, this, VideoSession.VIDEO_ID_RECORDVIDEO, mainView.getString(R.string.TakePhoto), false, VideoSession.VIDEO_MODE_VIDEORECORD,
                VideoSession.VIDEO_STATUS_CONNECTED, VideoSession.VIDEO_TYPE_SEND, false, true);
        addVideoSession(videoSession);
        startSessionMedia(videoSession);
    }

    /**
     * Opens the camera for a picture to be attached to a message or a patrol report (mode 25).
     */
    public void getPhoto(int sceneType) {
        VideoSession videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_GETPHOTO);
        // An open photo session is reused, so its scene type stays the one given when it was
        // created.
        if (videoSession == null) {
            videoSession = new VideoSession(mainView, this, VideoSession.VIDEO_ID_GETPHOTO, mainView.getString(R.string.TakePhoto), false, VideoSession.VIDEO_MODE_GETPHOTO,
                    VideoSession.VIDEO_STATUS_CONNECTED, VideoSession.VIDEO_TYPE_SEND, false, false);
            videoSession.setSceneType(sceneType);
            addVideoSession(videoSession);
            startSessionMedia(videoSession);
        }
        setSelectVideoSession(videoSession);
    }

    public void endGetPhoto() {
        // The enlarged photo is closed before the session ends, because openFullPhoto chose its
        // buttons by this session.
        closeFullPhoto();
        endVideoSession(getVideoSessionByMode(VideoSession.VIDEO_MODE_GETPHOTO), true, false);
    }

    public void endTakePhoto() {
        VideoSession videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_VIDEORECORD);
        // Ends only a photo-only session. A mode 21 session that has started the muxer keeps
        // recording.
        if (videoSession != null && videoSession.isTakePhoto() && !videoSession.isStartMediaMuxer()) {
            endVideoSession(videoSession, true, false);
        }
    }

    public void handleTakePicture(String path) {
        lastPhotoPath = path;
        // The thumbnail is decoded with its longer side just over the dp80 size.
        Bitmap bitmap = decodePhoto(path, mainView.getResources().getDimensionPixelOffset(R.dimen.dp80));
        if (bitmap != null) {
            ImageView_photo.setImageBitmap(bitmap);
            AndroidUtil.setViewVisibility(ImageView_photo, View.VISIBLE);
            AndroidUtil.setViewVisibility(ImageView_closePhoto, View.VISIBLE);
        }
        // When a photo is being fetched for a message or report, the picture opens full size so it
        // can be chosen.
        if (selectVideoSession != null && selectVideoSession.getMode() == VideoSession.VIDEO_MODE_GETPHOTO) {
            openFullPhoto();
        }
        endTakePhoto();
    }

    public void openFullPhoto() {
        if (lastPhotoPath == null) {
            return;
        }
        // Decoded for the longer screen side, so the picture fills the screen in either
        // orientation.
        Bitmap bitmap = decodePhoto(lastPhotoPath, Math.max(AndroidUtil.getScreenWidthPixels(mainView), AndroidUtil.getScreenHeightPixels(mainView)));
        if (bitmap == null) {
            return;
        }
        ImageView_fullPhoto.setImageBitmap(bitmap);
        // The select buttons are shown only while a getPhoto session is open.
        AndroidUtil.setViewVisibility(LinearLayout_selectPhoto, getVideoSessionByMode(VideoSession.VIDEO_MODE_GETPHOTO) != null ? View.VISIBLE : View.GONE);
        AndroidUtil.setViewVisibility(RelativeLayout_fullPhoto, View.VISIBLE);
        updateControlVideoBar();
    }

    public void closeFullPhoto() {
        AndroidUtil.setViewVisibility(RelativeLayout_fullPhoto, View.GONE);
        // Clearing the bitmap drops the full-size image while it is hidden.
        ImageView_fullPhoto.setImageBitmap(null);
        updateControlVideoBar();
    }

    public void closePhoto() {
        AndroidUtil.setViewVisibility(ImageView_photo, View.GONE);
        AndroidUtil.setViewVisibility(ImageView_closePhoto, View.GONE);
        ImageView_photo.setImageBitmap(null);
    }

    // ---------------------------------------------------------------------------------------
    // Notifications
    // ---------------------------------------------------------------------------------------

    public void notifyCameraOpen(int cameraType) {
        Log.i(TAG, "notifyCameraOpen:" + cameraType);
        updateSpinnerResolution();
        updateControlVideoBar();
    }

    public void notifyCameraRelease(int cameraType) {
        Log.i(TAG, "notifyCameraRelease:" + cameraType);
        updateControlVideoBar();
    }

    public void notifyFlashStatusChange() {
        boolean show = mainView.getVideoRecoderManager().isRecording() && mainView.getVideoRecoderManager().isUsingSupportFlashCamera();
        AndroidUtil.setViewVisibility(ImageView_flash, show ? View.VISIBLE : View.GONE);
        // The alpha shows whether the flash is on or off.
        if (show && mainView.getService() != null) {
            ImageView_flash.setAlpha(mainView.getService().getDeviceManager().isFlashOn() ? 1f : 0.5f);
        }
    }

    /**
     * The muxer stopped (stop request or no storage): the importance mark ends with the file, and
     * a recording session whose file was closed from outside ends too.
     */
    public void notifyMediaMuxerStop() {
        // The mark always ends with the file.
        isImportant = false;
        VideoSession videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_VIDEORECORD);
        // The session ends only if it had started the muxer and saving has really stopped.
        if (videoSession != null && videoSession.isStartMediaMuxer() && !mainView.getMediaMuxerManager().isSaving()) {
            endVideoSession(videoSession, true, false);
        }
    }

    /**
     * An audio saver stopped by itself: its recording session ends.
     */
    public void notifyAudioSaveStop() {
        VideoSession videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_AUDIORECORD);
        // Both savers are checked, because either may have stopped on its own.
        if (videoSession != null && !mainView.getAudioSaveManager().isSaving()) {
            endVideoSession(videoSession, true, false);
        }
        videoSession = getVideoSessionByMode(VideoSession.VIDEO_MODE_PatrolAudio);
        if (videoSession != null && !mainView.getPatrolAudioSaveManager().isSaving()) {
            endVideoSession(videoSession, true, false);
        }
    }

    public void notifyStartRecordVideo() {
        updateControlVideoBar();
    }

    public void notifyStopRecordVideo() {
        updateControlVideoBar();
    }

    /**
     * The decoder of this session dropped frames; a key frame is asked for to resynchronise.
     */
    public void notifyDropFrame(long userId) {
        VideoSession videoSession = getVideoSession(userId);
        if (videoSession != null) {
            videoSession.requestIFrame();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Internals
    // ---------------------------------------------------------------------------------------

    private void addVideoSession(VideoSession videoSession) {
        // The session joins the list before its tile is built. The tag links the tile back to its
        // session.
        videoSessionList.add(videoSession);
        View sessionView = mainView.getLayoutInflater().inflate(R.layout.videosession_view, GridLayout_videoSession, false);
        sessionView.setTag(videoSession);
        videoSession.setView(sessionView);
        GridLayout_videoSession.addView(sessionView);
        // The first session added becomes the selection.
        if (selectVideoSession == null) {
            selectVideoSession = videoSession;
        }
        showVideoView();
        updateVideoView();
        updateKeepScreenOnWhenVideo();
        updateControlVideoBar();
    }

    private void showVideoView() {
        if (View_video.getParent() == null) {
            // The status bar spacer is 0 in full screen. The overlay sits on the decor view above
            // the activity's content, aligned top right, where the minimised square appears.
            boolean fullScreen = (mainView.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            View_video_statusBar.getLayoutParams().height = fullScreen ? 0 : AndroidUtil.getStatusBarHeight(mainView);
            ViewGroup decorView = (ViewGroup) mainView.getWindow().getDecorView();
            decorView.addView(View_video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.RIGHT));
        }
    }

    private void hideVideoView() {
        // The minimise and preview-switch flags are reset, so the next session starts full size on
        // the small preview surface.
        isMinimize = false;
        isSwitchPreview = false;
        closeFullPhoto();
        closePhoto();
        AndroidUtil.removeView(View_video);
    }

    private void startSessionMedia(VideoSession videoSession) {
        if (needCamera(videoSession)) {
            startCamera(videoSession);
        }
        if (videoSession.isNeedVoiceWhenStart()) {
            startAudio(videoSession);
        }
    }

    private void startCamera(VideoSession videoSession) {
        // A session that already holds the camera does not start it a second time.
        if (cameraVideoSessionList.contains(videoSession)) {
            return;
        }
        cameraVideoSessionList.add(videoSession);
        // The first back camera is preferred, and the first front camera is used when there is no
        // back camera.
        int cameraId = CameraUtil.getFirstBackCameraId();
        if (cameraId < 0) {
            cameraId = CameraUtil.getFirstFrontCameraId();
        }
        int resolution;
        // Two-way calls and one-way sending each use their own saved resolution setting.
        if (videoSession.isBidirectionalVideoSession()) {
            resolution = AndroidUtil.loadSharedPreferences(mainView, Constant.VideoCallResolution, Constant.getDefaultVideoCallResolution());
        } else {
            resolution = AndroidUtil.loadSharedPreferences(mainView, Constant.VideoUploadResolution, Constant.getDefaultVideoUploadResolution());
        }
        mainView.getVideoRecoderManager().startVideoRecord(cameraId, resolution, getFlag(videoSession), videoSession.isTakePhoto());
    }

    private void startAudio(VideoSession videoSession) {
        // The microphone starts once per session, and only in modes that record it.
        if (needRecordAudio(videoSession) && !audioVideoSessionList.contains(videoSession)) {
            audioVideoSessionList.add(videoSession);
            AudioRecordManager.getInstance(mainView.getService()).StartRecord(getFlag(videoSession), 0);
        }
    }

    private void stopSessionMedia(VideoSession videoSession) {
        // remove returns true only when the session was in the list, so stop is called only for
        // media that were started.
        if (cameraVideoSessionList.remove(videoSession)) {
            mainView.getVideoRecoderManager().stopVideoRecord(getFlag(videoSession));
        }
        if (audioVideoSessionList.remove(videoSession)) {
            AudioRecordManager.getInstance(mainView.getService()).StopRecord(getFlag(videoSession));
        }
    }

    /**
     * Whether this side sends its camera picture in the session.
     */
    private boolean needCamera(VideoSession videoSession) {
        int mode = videoSession.getMode();
        // These modes always use the camera. After that, a receiving session sends its camera only
        // for monitor and fun, and a sending session only for the two upload modes.
        if (mode == VideoSession.VIDEO_MODE_CALL || mode == VideoSession.VIDEO_MODE_HANDFREE || mode == VideoSession.VIDEO_MODE_VIDEORECORD || mode == VideoSession.VIDEO_MODE_GETPHOTO
                || mode == VideoSession.VIDEO_MODE_PREVIEW || mode == VideoSession.VIDEO_MODE_PatrolVideo) {
            return true;
        }
        if (videoSession.getType() == VideoSession.VIDEO_TYPE_RECEIVE) {
            return mode == VideoSession.VIDEO_MODE_MONITOR || mode == VideoSession.VIDEO_MODE_FUN;
        }
        return mode == VideoSession.VIDEO_MODE_UPLOAD || mode == VideoSession.VIDEO_MODE_UPLOAD_TOUSER;
    }

    /**
     * Whether this side records from the microphone in the session (sent, saved or both).
     */
    private boolean needRecordAudio(VideoSession videoSession) {
        int mode = videoSession.getMode();
        // These three modes never use the microphone, and mode 21 uses it only while the muxer is
        // saving. Otherwise sending sessions record except in monitor and fun, and receiving
        // sessions record except in the upload modes.
        if (mode == VideoSession.VIDEO_MODE_GETPHOTO || mode == VideoSession.VIDEO_MODE_PREVIEW || mode == VideoSession.VIDEO_MODE_DISTRIBUTE) {
            return false;
        }
        if (mode == VideoSession.VIDEO_MODE_VIDEORECORD) {
            return videoSession.isStartMediaMuxer();
        }
        if (videoSession.getType() == VideoSession.VIDEO_TYPE_SEND) {
            return mode != VideoSession.VIDEO_MODE_MONITOR && mode != VideoSession.VIDEO_MODE_FUN;
        }
        return mode != VideoSession.VIDEO_MODE_UPLOAD && mode != VideoSession.VIDEO_MODE_UPLOAD_TOUSER;
    }

    private boolean isOnlineVideoSession(VideoSession videoSession) {
        // Local sessions have negative ids, so they send no signals and play no end tone.
        return videoSession.getUserId() >= 0;
    }

    private String getFlag(VideoSession videoSession) {
        // Example: user 42 gives "VideoSession42". Start and stop pass the same flag, so the
        // recorders match them.
        return "VideoSession" + videoSession.getUserId();
    }

    private VideoSession getFirstVideoSessionByStatus(int status) {
        for (VideoSession videoSession : videoSessionList) {
            if (videoSession.getStatus() == status) {
                return videoSession;
            }
        }
        return null;
    }

    private void stopRingIfNoWaiting() {
        // Stops the ring only when no session is waiting for an answer.
        if (getWaitingAcceptVideoSessionCount() == 0 && mainView.getService() != null) {
            mainView.getService().getSoundPlayManager().stopLoopPlay(SoundPlayManager.Voice_Ring, Flag_Ring);
        }
    }

    private void sendSignal(int type, long userId, int value) {
        Log.i(TAG, "sendSignal:" + type + "," + userId + "," + value);
        // The value is cut to its low 8 bits, so 300 would arrive as 44.
        mainView.getService().SendVideoControlData(new byte[]{(byte) value}, type, userId);
    }

    private Bitmap decodePhoto(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size. A file that cannot be read leaves the size at
        // 0 or less, and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size while halving the image once more still leaves it at least
        // maxSize. Example: 4000 by 3000 with maxSize 1080 stops at 2 (4000 / 4 = 1000 < 1080), so
        // the result is 2000 by 1500.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
