/*
 * setGroupNames and setItems store data, and setAdapter or notifyDataSetChanged rebuilds the
 * children from it. For each position up to the shorter list, it adds the adapter's group view
 * with a click wired to the listener, an ExpandLayout filled with that group's item views, and an
 * optional divider. Expand, collapse and isGroupExpanded work by position on the last build. Open
 * state carries across rebuilds by group name.
 */
package com.jaltatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Vertical list of groups: each group is a header view from the adapter followed by an
 * ExpandLayout holding the group's item views and a divider. Clicking a header reports the
 * group to the OnGroupClickListener.
 */
public class MyExpandView extends LinearLayout {
    private ArrayList<String> groupNames = new ArrayList<String>();
    /**
     * items.get(i) holds the views of group i and pairs by index with groupNames.get(i).
     */
    private ArrayList<ArrayList<View>> items = new ArrayList<ArrayList<View>>();
    private MyExpandViewAdapter adapter;
    private OnGroupClickListener onGroupClickListener;
    private OnGroupExpandListener onGroupExpandListener;
    /**
     * groupViews, childViews and shownGroupNames are parallel lists indexed by group position in
     * the last rebuild.
     */
    private ArrayList<View> groupViews = new ArrayList<View>();
    private ArrayList<ExpandLayout> childViews = new ArrayList<ExpandLayout>();
    private ArrayList<String> shownGroupNames = new ArrayList<String>();

    public interface MyExpandViewAdapter {
        View getGroupView(int groupPosition);

        ExpandLayout getChildView(int groupPosition);

        View getDividerView(int groupPosition);
    }

    public interface OnGroupClickListener {
        void onGroupClick(int groupPosition);
    }

    public interface OnGroupExpandListener {
        void onGroupExpand(int groupPosition, View groupView);
    }

    public MyExpandView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MyExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setGroupNames(ArrayList<String> groupNames) {
        // The list itself is kept, so changes to it show only after notifyDataSetChanged.
        this.groupNames = groupNames;
    }

    public void setItems(ArrayList<ArrayList<View>> items) {
        this.items = items;
    }

    public void setAdapter(MyExpandViewAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        this.onGroupClickListener = onGroupClickListener;
    }

    public void setOnGroupExpandListener(OnGroupExpandListener onGroupExpandListener) {
        this.onGroupExpandListener = onGroupExpandListener;
    }

    /**
     * Rebuilds all groups from groupNames and items; groups that were open stay open when
     * a group of their name is still there.
     */
    public void notifyDataSetChanged() {
        java.util.HashSet<String> openGroups = new java.util.HashSet<String>();
        // Open state is read before teardown and keyed by name, so a group that moves position
        // stays open. With duplicate names, one open group reopens every group with that name.
        for (int i = 0; i < childViews.size(); i++) {
            if (childViews.get(i).isExpand()) {
                openGroups.add(shownGroupNames.get(i));
            }
            // Emptying the old containers detaches the item views so they can be reused in the new
            // layouts.
            childViews.get(i).removeAllViews();
        }
        shownGroupNames.clear();
        removeAllViews();
        groupViews.clear();
        childViews.clear();
        if (adapter == null) {
            return;
        }
        // Anything beyond the shorter list is ignored; for example, 3 names and 2 item lists give
        // 2 groups.
        int count = Math.min(groupNames.size(), items.size());
        for (int i = 0; i < count; i++) {
            // The listener captures this copy, so it reports the position from this build.
            final int groupPosition = i;
            View groupView = adapter.getGroupView(i);
            groupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGroupClickListener != null) {
                        onGroupClickListener.onGroupClick(groupPosition);
                    }
                }
            });
            addView(groupView);
            groupViews.add(groupView);

            ExpandLayout childView = adapter.getChildView(i);
            for (View item : items.get(i)) {
                // A view can have only one parent, so an item still held elsewhere is detached
                // first.
                if (item.getParent() != null) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                childView.addView(item);
            }
            // Groups that are not reopened keep whatever state the adapter's ExpandLayout has.
            if (openGroups.contains(groupNames.get(i))) {
                childView.init(true);
            }
            addView(childView);
            childViews.add(childView);
            shownGroupNames.add(groupNames.get(i));

            View dividerView = adapter.getDividerView(i);
            // A null divider is allowed and adds nothing.
            if (dividerView != null) {
                addView(dividerView);
            }
        }
    }

    public boolean isGroupExpanded(int groupPosition) {
        // An out-of-range position gives false here, and expandGroup and collapseGroup do nothing
        // for it.
        if (groupPosition < 0 || groupPosition >= childViews.size()) {
            return false;
        }
        return childViews.get(groupPosition).isExpand();
    }

    public void expandGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= childViews.size()) {
            return;
        }
        childViews.get(groupPosition).expand();
        // The listener is called after expand, even when the group was already open.
        if (onGroupExpandListener != null) {
            onGroupExpandListener.onGroupExpand(groupPosition, groupViews.get(groupPosition));
        }
    }

    public void collapseGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= childViews.size()) {
            return;
        }
        childViews.get(groupPosition).collapse();
    }
}
