/*
 * Callback type through which the color adapter reports a tapped color.
 */
package com.zaldevia.textneonmodule.adapter;

public class ColorPickerCallbacks {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
