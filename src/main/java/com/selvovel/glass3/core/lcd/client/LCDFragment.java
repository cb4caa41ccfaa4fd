/*
 * Hosts a caller-supplied fragment inside a presentation fragment by giving it a fresh FrameLayout
 * container. setFragment must be called before the view is created, because onViewCreated then
 * places that fragment into the container through the child fragment manager.
 */
package com.selvovel.glass3.core.lcd.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the app's fragment inside the glasses presentation.
 */
public class LCDFragment extends GlxssPresentationFragment {
    private Fragment content;

    public GlxssPresentationFragment setFragment(Fragment fragment) {
        this.content = fragment;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // A generated id lets the child transaction find this container by id.
        layout.setId(View.generateViewId());
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a content fragment the container stays empty.
        if (content != null) {
            getChildFragmentManager().beginTransaction().replace(view.getId(), content).commit();
        }
    }
}
