// Stand-in for the vendor's renderer-holder callback (input surface created/destroyed, frame available).
package com.selvovel.support.uvc.glutils;

import android.view.Surface;

public interface RenderHolderCallback {
    void onCreate(Surface surface);

    void onFrameAvailable();

    void onDestroy();
}
