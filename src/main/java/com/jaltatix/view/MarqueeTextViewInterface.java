/*
 * Setters for text and marquee state; MarqueeTextView gets setText from TextView.
 */
package com.jaltatix.view;

public interface MarqueeTextViewInterface {

    void setText(CharSequence text);

    void setIsFocused(boolean isFocused);
}
