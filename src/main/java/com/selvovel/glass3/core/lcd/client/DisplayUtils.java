package com.selvovel.glass3.core.lcd.client;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Presentations shown on the glasses' virtual displays.
 */
public class DisplayUtils {
    public static Display getVirtualDisplay(Context context, int displayId) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager == null ? null : displayManager.getDisplay(displayId);
    }

    public static Presentation createPresentation(Context context, View view, Display display, int width, int height) {
        return createPresentation(context, view, display, width, height, true);
    }

    /**
     * A presentation of the given size on the display showing the view; with overlay it gets the
     * application overlay window type so it can show without an activity.
     */
    public static Presentation createPresentation(Context context, View view, Display display, int width, int height,
                                                  boolean overlay) {
        // From Android 11 a presentation's window context is made for one window type, so the
        // overlay type must be given when it is created.
        Presentation presentation = overlay && Build.VERSION.SDK_INT >= 30
                ? new Presentation(context, display, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                : new Presentation(context, display);
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            presentation.setContentView(view, new ViewGroup.LayoutParams(width, height));
        }
        Window window = presentation.getWindow();
        if (window != null) {
            window.setLayout(width, height);
            if (overlay) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        }
        return presentation;
    }

    public static void destroyPresentation(Presentation presentation) {
        if (presentation != null && presentation.isShowing()) {
            presentation.dismiss();
        }
    }
}
