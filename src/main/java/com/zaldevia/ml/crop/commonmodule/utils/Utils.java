/*
 * Cuts a subject out of a photo with a segmentation mask that can be smaller than the photo and
 * placed at an offset; the result keeps the photo's size.
 */
package com.zaldevia.ml.crop.commonmodule.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {
    /**
     * Returns a bitmap the size of src: src pixels where the mask, placed at (x, y), is opaque,
     * transparent elsewhere.
     */
    public static Bitmap cropBitmapWithMask(Bitmap src, Bitmap mask, int x, int y) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int[] maskPixels = new int[maskWidth * maskHeight];
        mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int mx = col - x;
                int my = row - y;
                // Photo pixels with no mask pixel under them are cleared as well.
                boolean inside = mx >= 0 && my >= 0 && mx < maskWidth && my < maskHeight;
                // The short-circuit on !inside keeps maskPixels from being indexed out of range.
                // Mask alpha 127 or less clears the pixel, and 128 or more keeps it. Example: with
                // x=10, y=5, photo pixel (12,7) reads mask pixel (2,2).
                if (!inside || Color.alpha(maskPixels[my * maskWidth + mx]) < 128) {
                    pixels[row * width + col] = Color.TRANSPARENT;
                }
            }
        }
        // The result is always ARGB_8888, so the cleared pixels stay transparent whatever config
        // src had.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
