package com.selvovel.glass3.platform;

interface IUpdateFirmWareListener {
    void onError(int code);
    void onSuccess();
}
