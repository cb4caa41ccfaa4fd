package com.jaltatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that remembers whether its drop-down was opened by the user and, with repeat
 * monitoring on, reports a selection of the already selected item again.
 */
public class MySpinner extends Spinner {
    private boolean dropDownMenuShown = false;
    private boolean repeatMonitor = false;

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        dropDownMenuShown = true;
        return super.performClick();
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        notifyRepeatSelected(sameSelected, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        notifyRepeatSelected(sameSelected, position);
    }

    private void notifyRepeatSelected(boolean sameSelected, int position) {
        // Spinner reports no change for the current item, so it is reported here
        if (repeatMonitor && sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    public boolean isDropDownMenuShown() {
        return dropDownMenuShown;
    }

    public void setDropDownMenuShown(boolean dropDownMenuShown) {
        this.dropDownMenuShown = dropDownMenuShown;
    }

    public void setRepeatMonitor(boolean repeatMonitor) {
        this.repeatMonitor = repeatMonitor;
    }
}
