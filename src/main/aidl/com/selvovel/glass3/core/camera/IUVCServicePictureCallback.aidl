package com.selvovel.glass3.core.camera;

interface IUVCServicePictureCallback {
    void onFrameCreated(in SharedMemoryDescriptor descriptor, int size, int width, int height);
    void onFrameAvailable();
}
