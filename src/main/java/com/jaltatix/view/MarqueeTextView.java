/*
 * init makes the text a single line with a marquee that repeats without limit. setIsFocused drives
 * the marquee by setting the view selected and by making isFocused report true, so scrolling runs
 * without the view taking input focus.
 */
package com.jaltatix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that scrolls its text as a marquee without holding the focus.
 */
public class MarqueeTextView extends TextView implements MarqueeTextViewInterface {
    private boolean isFocused = false;

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public void setIsFocused(boolean isFocused) {
        this.isFocused = isFocused;
        // the marquee starts when the view reports focus
        setSelected(isFocused);
    }

    @Override
    public boolean isFocused() {
        // Real focus still counts when the flag is off.
        return isFocused || super.isFocused();
    }
}
