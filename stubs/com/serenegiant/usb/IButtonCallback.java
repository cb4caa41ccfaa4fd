// Stand-in for UVCCamera's hardware button callback.
package com.serenegiant.usb;

public interface IButtonCallback {
    void onButton(int button, int state);
}
