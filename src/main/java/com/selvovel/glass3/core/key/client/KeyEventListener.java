/*
 * Receives key status and key code forwarded from the key service's stub.
 */
package com.selvovel.glass3.core.key.client;

public interface KeyEventListener {
    void onKeyChanged(int status, int keycode);
}
