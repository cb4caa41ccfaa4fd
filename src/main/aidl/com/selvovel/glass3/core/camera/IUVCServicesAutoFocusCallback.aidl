package com.selvovel.glass3.core.camera;

interface IUVCServicesAutoFocusCallback {
    void onAutoFocus(boolean success);
}
