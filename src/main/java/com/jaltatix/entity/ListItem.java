package com.jaltatix.entity;

/**
 * A row of a dialog list: text, icon and an optional tag.
 */
public class ListItem {
    private String text;
    private int iconResId;
    private Object tag;

    public ListItem(String text, int iconResId, Object tag) {
        this.text = text;
        this.iconResId = iconResId;
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Object getTag() {
        return tag;
    }
}
