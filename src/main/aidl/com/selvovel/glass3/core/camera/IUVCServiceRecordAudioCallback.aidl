package com.selvovel.glass3.core.camera;

interface IUVCServiceRecordAudioCallback {
    oneway void onAudioDataCreate(in SharedMemoryDescriptor descriptor, int size);
    oneway void onAudioDataAvailable(int length);
}
