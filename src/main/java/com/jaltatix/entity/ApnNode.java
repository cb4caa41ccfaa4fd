/*
 * Holds one access point entry as plain strings. The constructor fixes name and numeric. Every
 * other setting starts null and is filled one at a time through its setter. No value is parsed,
 * trimmed or checked here, so a setting that was never set reads back as null.
 */
package com.jaltatix.entity;

/**
 * An APN entry: name and numeric (MCC+MNC of the SIM) plus the settings read from apn.txt.
 */
public class ApnNode {
    /**
     * name and numeric are set only by the constructor and have no setters, so they stay fixed for
     * the life of the object.
     */
    private String name;
    private String numeric;
    private String apn;
    private String proxy;
    /**
     * port and mmsport are kept as strings, so whatever text is passed in is stored without any
     * number check.
     */
    private String port;
    private String user;
    private String server;
    private String password;
    private String mmsc;
    private String mmsproxy;
    private String mmsport;
    /**
     * mcc and mnc are stored apart from numeric; nothing in this class derives one from the other
     * or checks that they agree.
     */
    private String mcc;
    private String mnc;
    private String type;
    private String authtype;

    public ApnNode(String name, String numeric) {
        this.name = name;
        this.numeric = numeric;
    }

    public String getName() {
        return name;
    }

    public String getNumeric() {
        return numeric;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMmsc() {
        return mmsc;
    }

    public void setMmsc(String mmsc) {
        this.mmsc = mmsc;
    }

    public String getMmsproxy() {
        return mmsproxy;
    }

    public void setMmsproxy(String mmsproxy) {
        this.mmsproxy = mmsproxy;
    }

    public String getMmsport() {
        return mmsport;
    }

    public void setMmsport(String mmsport) {
        this.mmsport = mmsport;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthtype() {
        return authtype;
    }

    public void setAuthtype(String authtype) {
        this.authtype = authtype;
    }
}
