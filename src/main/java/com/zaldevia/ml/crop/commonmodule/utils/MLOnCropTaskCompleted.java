/*
 * Callback that receives a crop result, its mask and offsets.
 */
package com.zaldevia.ml.crop.commonmodule.utils;

import android.graphics.Bitmap;

public interface MLOnCropTaskCompleted {
    void onTaskCompleted(Bitmap cropedBitmap, Bitmap maskBitmap, int left, int top);
}
