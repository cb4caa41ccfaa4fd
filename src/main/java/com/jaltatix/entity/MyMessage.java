/*
 * Mutable bean for one stored chat message, filled field by field through setters with no
 * validation. It carries the other party (otherId, otherName), the own id, the group for group
 * chats, and the text or a URI string for media. It also holds codes for kind, content and state,
 * plus format, process, size, time and an optional byte payload. Unset fields read 0 or null.
 */
package com.jaltatix.entity;

/**
 * A row of tab_message. type 0 user, 1 group; contentType 1 text, 2 voice, 3 photo, 4 video, 5 file;
 * state 0 done, 1 sending, 3 timed out, 4 failed.
 */
public class MyMessage {
    /**
     * id is an int, while the user and group ids are longs.
     */
    private int id;
    private long otherId;
    private long myId;
    private long groupId;
    private String otherName;
    private String groupName;
    private String message;
    /**
     * uriString is a plain string, not an android Uri, so callers have to convert it before using
     * it as one.
     */
    private String uriString;
    private int type;
    private int contentType;
    /**
     * state is stored as given; no order between the documented values is enforced, and values
     * outside them are accepted.
     */
    private int state;
    private int format;
    private int process;
    /**
     * size is a long, so sizes above Integer.MAX_VALUE still fit.
     */
    private long size;
    /**
     * time is a string, not a timestamp, so sorting by it depends on how it was formatted.
     */
    private String time;
    /**
     * getData and setData pass the array reference itself, so a change made by either side is seen
     * by the other.
     */
    private byte[] data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getOtherId() {
        return otherId;
    }

    public void setOtherId(long otherId) {
        this.otherId = otherId;
    }

    public long getMyId() {
        return myId;
    }

    public void setMyId(long myId) {
        this.myId = myId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
