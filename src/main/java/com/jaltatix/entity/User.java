/*
 * Holds a user's id, name and presence status, plus an account and password that have getters but
 * no setters here. getStatusName turns the status code into localized text.
 */
package com.jaltatix.entity;

import android.content.Context;
import com.jaltatix.R;

/**
 * status 1 offline, 2 online in another group, 3 online in this group.
 */
public class User {
    private long id;
    private String name;
    private int status;
    private String account;  // account and password: the server's answer to an account by IMEI
    private String password;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Only status 3 and 2 get the online text. For 2 it becomes the online string followed by
     * notInGroup in parentheses. Any other value, including 1 and an unset 0, falls through to the
     * offline string.
     */
    public String getStatusName(Context context) {
        if (status == 3) {
            return context.getString(R.string.online);
        } else if (status == 2) {
            return context.getString(R.string.online) + "(" + context.getString(R.string.notInGroup) + ")";
        }
        return context.getString(R.string.offline);
    }
}
