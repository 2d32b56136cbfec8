/*
 * Reads an array resource of colors into a new int array, one entry per item, and recycles the
 * TypedArray afterwards.
 */
package com.zaldevia.dripeffectmodule.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

public class ResourceColors {
    public static int[] loadColors(Resources resources, int colorResId) {
        TypedArray typedArray = resources.obtainTypedArray(colorResId);

        int[] colors = new int[typedArray.length()];
        for (int index = 0; index < colors.length; index++) {
            // An entry that is not defined in the array becomes Color.BLACK.
            colors[index] = typedArray.getColor(index, Color.BLACK);
        }

        typedArray.recycle();
        return colors;
    }
}
