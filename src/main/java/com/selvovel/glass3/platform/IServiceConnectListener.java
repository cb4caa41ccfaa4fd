package com.selvovel.glass3.platform;

import java.beans.PropertyChangeListener;

/**
 * Told when the SDK services become connected (new value true) or disconnected.
 */
public interface IServiceConnectListener extends PropertyChangeListener {
}
