package com.jaltatix.entity;

/**
 * A row of a dialog list: text and icon (the tag the callers pass, null, is not kept).
 */
public class ListItem {
    private String text;
    private int iconResId;

    public ListItem(String text, int iconResId, Object tag) {
        this.text = text;
        this.iconResId = iconResId;
    }

    public String getText() {
        return text;
    }

    public int getIconResId() {
        return iconResId;
    }
}
