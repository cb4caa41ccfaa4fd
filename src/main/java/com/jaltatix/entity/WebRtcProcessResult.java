/*
 * Carries the two output buffers of one audio processing pass, aecmData and nsData. They are set
 * separately, and either stays null until its setter runs.
 */
package com.jaltatix.entity;

public class WebRtcProcessResult {
    private byte[] aecmData;
    private byte[] nsData;

    public byte[] getAecmData() {
        return aecmData;
    }

    public void setAecmData(byte[] aecmData) {
        this.aecmData = aecmData;
    }

    public byte[] getNsData() {
        return nsData;
    }

    public void setNsData(byte[] nsData) {
        this.nsData = nsData;
    }
}
