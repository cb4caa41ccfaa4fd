/*
 * Plain pair of a user name and a password string, each read and written through its own getter
 * and setter.
 */
package com.jaltatix.entity;

public class UserPassword {
    private String user;
    private String pwd;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
