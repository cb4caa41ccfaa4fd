/*
 * Receives a Surface's lifecycle: its creation, its size changes, its updates and its destruction.
 */
package com.selvovel.glxss.common.ui;

import android.view.Surface;

public interface SurfaceCallback {
    void onSurfaceCreated(Surface surface);

    void onSurfaceChanged(Surface surface, int width, int height);

    void onSurfaceUpdate(Surface surface);

    void onSurfaceDestroy(Surface surface);
}
