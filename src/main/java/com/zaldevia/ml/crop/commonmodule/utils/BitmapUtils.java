/*
 * Thin wrappers over Bitmap factories: one copies a rectangular region, the other scales to an
 * exact size with bilinear filtering.
 */
package com.zaldevia.ml.crop.commonmodule.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap createClippedBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
