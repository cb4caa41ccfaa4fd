/*
 * Holds Wi-Fi settings: an SSID, its password and wificipther, all set and read through plain
 * accessors.
 */
package com.jaltatix.entity;

public class WifiData {
    private String ssid;
    private String wifipwd;
    /**
     * wificipther is a boxed Integer, so it can be null; unboxing it into an int without checking
     * would throw.
     */
    private Integer wificipther;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getWifipwd() {
        return wifipwd;
    }

    public void setWifipwd(String wifipwd) {
        this.wifipwd = wifipwd;
    }

    public Integer getWificipther() {
        return wificipther;
    }

    public void setWificipther(Integer wificipther) {
        this.wificipther = wificipther;
    }
}
