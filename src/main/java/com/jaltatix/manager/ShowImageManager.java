/*
 * Shows a bitmap in a popup through AndroidUtil.alert. A single ImageView, created at
 * construction, is reused for every popup, and setImage should precede show.
 */
package com.jaltatix.manager;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltatix.MainView;
import com.jaltatix.util.AndroidUtil;

public class ShowImageManager {

    private static final String TAG = ShowImageManager.class.getSimpleName();
    private MainView mainView;
    private ImageView imageView;

    public ShowImageManager(MainView view) {
        this.mainView = view;
        initView();
    }

    public void initView() {
        imageView = new ImageView(mainView);
        // The view is square, with each side half the screen width in pixels.
        int width = AndroidUtil.getScreenWidthPixels(mainView) / 2;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
        imageView.setLayoutParams(layoutParams);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void show() {
    	AndroidUtil.alert(mainView,imageView);
    }

}
