/*
 * Base adapter for the dialog lists: it creates padded, vertically centred TextViews, reuses them
 * on scroll, and leaves the content of each row to the subclass's bind.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatix.R;
import com.jaltatix.util.AndroidUtil;

import java.util.List;

/**
 * A list whose rows are padded TextViews with an icon beside the text; bind fills a row.
 * textSize 0 keeps the TextView's default size.
 */
abstract class TextRowAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so the count and items follow whatever the caller's list holds when rows
     * are drawn.
     */
    private final List<?> items;
    private final float textSize;

    TextRowAdapter(Context context, List<?> items, float textSize) {
        this.context = context;
        this.items = items;
        this.textSize = textSize;
    }

    abstract void bind(TextView textView, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Styling is applied only to new views; recycled views already carry it.
        if (convertView == null) {
            textView = new TextView(context);
            int padding = AndroidUtil.getDp(context, R.dimen.dp10);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setCompoundDrawablePadding(padding);
            if (textSize != 0) {
                textView.setTextSize(textSize);
            }
        } else {
            textView = (TextView) convertView;
        }
        // bind runs for new and recycled rows alike, so it must set text, icon and tag each time
        // or a recycled row keeps the previous row's values.
        bind(textView, position);
        return textView;
    }
}
