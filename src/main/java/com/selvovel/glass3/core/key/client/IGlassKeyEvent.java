/*
 * Key listener registration for one device; getServiceId and release come from IDeviceAbility.
 */
package com.selvovel.glass3.core.key.client;

import com.selvovel.glass3.library.IDeviceAbility;

public interface IGlassKeyEvent extends IDeviceAbility {
    boolean registerKeyEventLister(KeyEventListener listener);

    boolean unregisterKeyEventListener(KeyEventListener listener);
}
