/*
 * TextureView that shrinks its measured size to a set width/height ratio and passes its
 * SurfaceTexture, wrapped in a Surface, to a SurfaceCallback. It listens to its own texture: when
 * the texture becomes available it creates the Surface and reports created, then changed. Size
 * changes and frame updates report that same Surface, and destruction reports it before releasing
 * it. A callback set after the texture is available gets no created call.
 */
package com.selvovel.glxss.common.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * TextureView keeping a width/height ratio and reporting its Surface to a SurfaceCallback.
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private float aspectRatio;
    private SurfaceCallback surfaceCallback;
    private Surface surface;

    public CameraTextureView(Context context) {
        this(context, null);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setAspectRatio(float aspectRatio) {
        // Ignores ratios of zero or less and unchanged values, so layout is requested only on a
        // real change.
        if (aspectRatio > 0 && this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        this.surfaceCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0 means none is set, so the default measurement stands.
        if (aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Shrinks whichever side is too long: ratio 1.5 turns 1000x600 into 900x600 and 600x600
        // into 600x400.
        if (width > height * aspectRatio) {
            width = (int) (height * aspectRatio);
        } else {
            height = (int) (width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceCreated(surface);
            surfaceCallback.onSurfaceChanged(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surfaceCallback != null) {
            // The callback gets the Surface before it is released, so it can stop drawing to it.
            surfaceCallback.onSurfaceDestroy(surface);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceUpdate(surface);
        }
    }
}
