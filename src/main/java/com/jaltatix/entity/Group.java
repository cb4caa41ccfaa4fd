/*
 * Plain holder pairing a group's numeric id with its name; until the setters run, the id is 0 and
 * the name is null.
 */
package com.jaltatix.entity;

public class Group {
    private long groupId;
    private String groupName;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
