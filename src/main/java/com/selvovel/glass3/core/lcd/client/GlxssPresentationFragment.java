/*
 * DialogFragment that shows its dialog as a Presentation on a given display, sized to the width
 * and height passed to setDisplay. setDisplay must run before the dialog is created.
 */
package com.selvovel.glass3.core.lcd.client;

import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * A DialogFragment whose dialog is a Presentation on the glasses display.
 */
public class GlxssPresentationFragment extends DialogFragment {
    private Context displayContext;
    private Display display;
    protected int width;
    protected int height;

    public void setDisplay(Context context, Display display, int width, int height) {
        this.displayContext = context;
        this.display = display;
        this.width = width;
        this.height = height;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a display it falls back to an ordinary dialog.
        if (display == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        // Uses the context from setDisplay, else the hosting activity.
        Context outerContext = displayContext != null ? displayContext : getActivity();
        // From Android 11 the overlay window type has to be given when the presentation is built;
        // earlier versions set it on the window below.
        Presentation presentation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new Presentation(outerContext, display, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                : new Presentation(outerContext, display);
        Window window = presentation.getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            window.setLayout(width, height);
        }
        return presentation;
    }
}
