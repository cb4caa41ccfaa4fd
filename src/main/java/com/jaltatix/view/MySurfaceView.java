package com.jaltatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView whose getHolder() returns the holder handed over in surfaceCreated (null while
 * the surface does not exist); callbacks are added on getSuperHolder().
 */
public class MySurfaceView extends SurfaceView implements TextureViewInterface {
    private SurfaceHolder holder;

    public MySurfaceView(Context context) {
        super(context);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SurfaceHolder getSuperHolder() {
        return super.getHolder();
    }

    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public SurfaceHolder getHolder() {
        return holder;
    }
}
