/*
 * Holds one result's content text, status and remind_flag. Of the three, only status can be
 * changed through a setter.
 */
package com.jaltatix.patrol2;

public class PatrolResult {
    private String content;
    private int status;
    private int remind_flag;

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRemind_flag() {
        return remind_flag;
    }
}
