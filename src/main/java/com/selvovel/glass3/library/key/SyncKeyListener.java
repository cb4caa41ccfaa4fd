/*
 * Callback receiving each key change on the glasses as a KeyInfo.
 */
package com.selvovel.glass3.library.key;

public interface SyncKeyListener {
    void onKeyChanged(KeyInfo keyInfo);
}
