package com.selvovel.glass3.platform;

interface ISensorHubUpgradeListener {
    void onStatusProgressChanged(int status, int progress);
    void onFailed(int code);
}
