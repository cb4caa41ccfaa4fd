/*
 * Generic ArrayAdapter subclass that only passes its arguments to the platform constructor.
 */
package com.jaltatix.view;

import android.content.Context;
import android.widget.ArrayAdapter;

public class MyArrayAdapter<T> extends ArrayAdapter<T> {

    public MyArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }
}
