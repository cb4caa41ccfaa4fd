package com.jaltatix.entity;

/**
 * Shared start mark that keeps recorded audio in step with video.
 */
public class VideoSyncMark {
    public long startTimeStamp;
    public long timeDifference;
    public boolean hasStartVideo;
}
