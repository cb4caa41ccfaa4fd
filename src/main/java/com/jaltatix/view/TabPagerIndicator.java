/*
 * Builds one clickable title tab per page of a ViewPager inside a horizontally scrolling strip,
 * and paints a bar at the bottom edge under the current page. setViewPager registers a page-change
 * listener and fills the strip through notifyDataSetChanged, which is the only place tabs are
 * built, so it must be called again after the adapter changes. While paging, onPageScrolled stores
 * the position and offset, keeps the strip scrolled to that tab and redraws. onDraw then blends
 * the bar between that tab and the next using the stored values. Tapping a tab sets the pager's
 * current item, and onPageSelected marks the matching tab selected.
 */
package com.jaltatix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable strip of page titles for a ViewPager with a line under the current page that
 * follows the paging.
 */
public class TabPagerIndicator extends HorizontalScrollView {

    public enum IndicatorMode {
        /** tabs as wide as their titles, stretched to fill the strip when they fit, widths not made equal */
        MODE_WRAP_EXPAND_NOSAME
    }

    /**
     * Holds one TextView per adapter page in page order, so a child index equals a page position;
     * drawing, scrolling and selection all index it that way.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private IndicatorMode indicatorMode = IndicatorMode.MODE_WRAP_EXPAND_NOSAME;
    private boolean indicatorWrapText = false;
    private int indicatorHeight = 4;
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page, as reported by
     * onPageScrolled; onDraw interpolates the bar with it.
     */
    private float currentPositionOffset = 0f;
    private int tabPadding;

    public TabPagerIndicator(Context context) {
        this(context, null);
    }

    public TabPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip width when the tabs are narrower, so the weight of
        // 1 on each tab can share out the free space.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips its own onDraw by default, and the bar is drawn only there.
        setWillNotDraw(false);
        // 12 dp converted to pixels; at density 2.0 this is 24 px on each side of the title.
        tabPadding = (int) (12 * context.getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF33B5E5);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                scrollToChild(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Comes after viewPager is stored, since notifyDataSetChanged leaves the strip empty while
        // it is null.
        notifyDataSetChanged();
    }

    /**
     * @param indicatorWrapText true: the line spans only the title text of the tab
     */
    public void setIndicatorMode(IndicatorMode indicatorMode, boolean indicatorWrapText) {
        this.indicatorMode = indicatorMode;
        this.indicatorWrapText = indicatorWrapText;
        notifyDataSetChanged();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setIndicatorColorResource(int colorResId) {
        indicatorPaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    /**
     * Rebuilds the tabs from the pager adapter's page titles.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            // The base PagerAdapter returns null for titles, which leaves the tab blank.
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // MODE_WRAP_EXPAND_NOSAME: wrap width plus an equal share of the free space
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Syncs the stored state with the pager's current page without waiting for a scroll
        // callback; an offset of 0 puts the bar exactly under that tab.
        currentPosition = viewPager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles(currentPosition);
        invalidate();
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == selected);
        }
    }

    private void scrollToChild(int position, float offset) {
        if (position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Centres the tab, shifted on by the offset share of its width: left 300, width 100,
        // offset 0.5 and strip width 400 give 300 + 50 - 150 = 200; HorizontalScrollView clamps
        // values outside its scroll range.
        int scrollX = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(scrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0 || currentPosition >= count) {
            return;
        }
        float[] line = getLineBounds(currentPosition);
        float left = line[0];
        float right = line[1];
        // Linear blend toward the next tab: a bar at 0..100, a next tab at 100..250 and an offset
        // of 0.4 give 40..160.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            float[] next = getLineBounds(currentPosition + 1);
            left = left + (next[0] - left) * currentPositionOffset;
            right = right + (next[1] - right) * currentPositionOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private float[] getLineBounds(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (indicatorWrapText) {
            // Centres the bar on the tab with the measured title width: a tab at 0..200 with text
            // 80 px wide gives 60..140.
            float textWidth = tab.getPaint().measureText(tab.getText().toString());
            float center = (left + right) / 2;
            left = center - textWidth / 2;
            right = center + textWidth / 2;
        }
        return new float[]{left, right};
    }
}
