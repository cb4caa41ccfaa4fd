/*
 * Holds the state of one row: a title (name and time), a message with its msg_type, an optional
 * file path, an upload progress value and the outcome. Name and time can only be written here,
 * while every other field can be both read and written. All fields start at their Java defaults:
 * null strings, progress 0, and success and failed both false.
 */
package com.jaltatix.patrol2;

/**
 * One row of the patrol upload result list.
 */
public class PatrolUploadResult {
    private String name;
    private String time;
    private String msg;
    private int msg_type;
    private String filePath;
    /**
     * Any int is accepted by the setter; no range is checked.
     */
    private int progress;
    private boolean success;
    /**
     * Kept apart from success, and nothing here keeps the two flags exclusive, so callers decide
     * how to combine them; failedInfo is only meaningful alongside this flag.
     */
    private boolean failed;
    private String failedInfo;

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getFailedInfo() {
        return failedInfo;
    }

    public void setFailedInfo(String failedInfo) {
        this.failedInfo = failedInfo;
    }
}
