/*
 * Conversation key: id and type are fixed at construction, while the display name is optional and
 * stays null until setName is called.
 */
package com.jaltatix.entity;

/**
 * Identifies a conversation: type 0 user chat, 1 group chat.
 */
public class MessageTag {
    private long id;
    private int type;
    private String name;

    public MessageTag(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
