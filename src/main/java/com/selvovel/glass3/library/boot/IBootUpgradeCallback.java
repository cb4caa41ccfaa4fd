/*
 * Callback receiving boot upgrade status codes.
 */
package com.selvovel.glass3.library.boot;

public interface IBootUpgradeCallback {
    void onBootUpgradeStatus(int status);
}
