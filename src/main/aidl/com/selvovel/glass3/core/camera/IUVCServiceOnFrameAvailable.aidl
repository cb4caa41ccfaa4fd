package com.selvovel.glass3.core.camera;

interface IUVCServiceOnFrameAvailable {
    oneway void onFrameCreated(in SharedMemoryDescriptor descriptor, int frameSize);
    oneway void onFrameAvailable(int offset, int length);
}
