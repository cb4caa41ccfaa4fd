/*
 * A mutable bean with one field per listed value: numeric ids, where the content lives (url,
 * fileName), optional text and two int type codes. It is filled field by field through setters and
 * does no checking or conversion. Unset longs and ints read 0, and unset strings read null.
 */
package com.jaltatix.entity;

/**
 * A photo or text message listed by the picture server.
 */
public class Message {
    /**
     * id and sqlId are separate values; nothing here ties one to the other, so they cannot be used
     * in place of each other.
     */
    private long id;
    private long sqlId;
    private long userId;
    private long recvId;
    private long groupId;
    private String url;
    private String fileName;
    private String text;
    /**
     * sendType and msgType are bare int codes with no range check here; their meanings come from
     * the code that sets them.
     */
    private int sendType;
    private int msgType;
    /**
     * size is an int, which caps it at Integer.MAX_VALUE.
     */
    private int size;
    /**
     * uploadTime is kept as the string it was given, not parsed into a time value.
     */
    private String uploadTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSqlId() {
        return sqlId;
    }

    public void setSqlId(long sqlId) {
        this.sqlId = sqlId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getRecvId() {
        return recvId;
    }

    public void setRecvId(long recvId) {
        this.recvId = recvId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
