package com.zaldevia.ml.crop.commonmodule.utils;

import android.graphics.Bitmap;

public class ImageUtils {
    /**
     * Bilinear resize to exactly width x height, as the model input expects.
     */
    public static Bitmap tfResizeBilinear(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
