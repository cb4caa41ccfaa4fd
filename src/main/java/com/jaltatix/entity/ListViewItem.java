/*
 * Public fields tie a list row's view and position to its MyMessage.
 */
package com.jaltatix.entity;

import android.view.View;

public class ListViewItem {
    public View contentView;
    public int position;
    public MyMessage tag;
}
