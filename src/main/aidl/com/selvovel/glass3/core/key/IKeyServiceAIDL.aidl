package com.selvovel.glass3.core.key;

import com.selvovel.glass3.core.key.IKeyEventListener;

interface IKeyServiceAIDL {
    int open(in UsbDevice device);
    void release(int serviceId);
    void releaseAll();
    boolean registerKeyEventLister(int serviceId, IKeyEventListener listener);
    boolean unregisterKeyEventListener(int serviceId, IKeyEventListener listener);
}
