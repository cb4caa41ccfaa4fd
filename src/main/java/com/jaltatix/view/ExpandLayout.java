/*
 * isExpand holds the target state and changes immediately, before any animation runs. expand
 * measures the content at the parent's width with unbounded height and animates the height from 0
 * to that value. collapse animates from the current height to 0. At the end the height returns to
 * wrap_content and a closed layout is hidden, while init sets the state with no animation.
 */
package com.jaltatix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical container that opens and closes by animating its height.
 */
public class ExpandLayout extends LinearLayout {
    private static final long ANIMATION_DURATION = 200;

    private boolean isExpand = false;
    private ValueAnimator animator;

    public ExpandLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(boolean isExpand) {
        this.isExpand = isExpand;
        setVisibility(isExpand ? View.VISIBLE : View.GONE);
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void expand() {
        if (isExpand) {
            return;
        }
        isExpand = true;
        int parentWidth = getParent() == null ? 0 : ((View) getParent()).getWidth();
        if (parentWidth == 0) {
            // not laid out yet: open without animation
            setVisibility(View.VISIBLE);
            return;
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
        // An unspecified height lets the rows report their full height even while this view is
        // gone.
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateHeight(0, getMeasuredHeight());
    }

    public void collapse() {
        if (!isExpand) {
            return;
        }
        isExpand = false;
        animateHeight(getHeight(), 0);
    }

    private void animateHeight(int from, final int to) {
        if (animator != null) {
            // Cancelling a running animator keeps two animators from setting the height at once
            // when the direction reverses.
            animator.cancel();
        }
        final ViewGroup.LayoutParams params = getLayoutParams();
        // The start height is applied before the view becomes visible, so the first frame is not
        // drawn at its wrap_content size.
        params.height = from;
        setLayoutParams(params);
        setVisibility(View.VISIBLE);
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                params.height = value;
                setLayoutParams(params);
                if (animation.getAnimatedFraction() >= 1.0f) {
                    // back to wrap_content so later changes of the rows resize it
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setLayoutParams(params);
                    // The state is read when the animation ends, so only a layout still meant to
                    // be closed is hidden.
                    if (!isExpand) {
                        setVisibility(View.GONE);
                    }
                }
            }
        });
        animator.start();
    }
}
