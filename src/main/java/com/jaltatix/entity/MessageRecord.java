/*
 * One delivery record: which message (msgId) went to which receiver (receiveId and receiveName),
 * and its status. The setters store values without checks.
 */
package com.jaltatix.entity;

/**
 * A row of tab_message_record: status 0 not received, 1 received.
 */
public class MessageRecord {
    /**
     * id is the record's own key and has a setter but no getter; msgId is what links the record to
     * its message.
     */
    private int id;
    private long msgId;
    private long receiveId;
    private String receiveName;
    /**
     * status is a plain int, so values other than the two documented ones are accepted as given.
     */
    private int status;

    public void setId(int id) {
        this.id = id;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(long receiveId) {
        this.receiveId = receiveId;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
