// Stand-in for UVCCamera's preview size value.
package com.serenegiant.usb;

/**
 * Unlike UVCCamera's Size, this stub keeps only width and height.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
