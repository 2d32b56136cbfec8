/*
 * Runs two image filters from the "native-lib" library: each wrapper copies a Bitmap's ARGB pixels
 * into an int array, passes the array with its dimensions to the native routine and turns the
 * returned array into an ARGB_8888 bitmap. The library loads when the class is first initialized,
 * so any call needs it to be present.
 */
package com.lorrolin.socialnetwork.utils;

import android.graphics.Bitmap;

public class NativeHDRFunc {

    // Loads the 'native-lib' library when the class is initialized.
    static {
        System.loadLibrary("native-lib");
    }

    public static native int[] hdrFilter(int[] pixels, int w, int h);

    public static native int[] fillBitmapPixels(int[] tentPixels, int tentWidth, int tentHeight, int[] picPixels, int picWidth, int picHeight, int[] maskPixels, int outWidth, int outHeight, int sampleSize);


    public static Bitmap changeToHDR(Bitmap bitmap) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // The native result is read as w×h pixels, so it must hold at least w*h entries for
            // createBitmap.
            int[] pixelsOut = hdrFilter(pixels, w, h);
            return Bitmap.createBitmap(pixelsOut, w, h, Bitmap.Config.ARGB_8888);
        }
        return null;
    }

    /**
     * Combines the tent, picture and mask pixels natively; the output has the mask's size, for
     * example 200×300 for a 200×300 mask. All three bitmaps must be non-null, because they are
     * read before the try.
     */
    public static Bitmap fillBitmapPixels(Bitmap tent, Bitmap pic, Bitmap mask, int sampleSize) {
        int tentWidth = tent.getWidth();
        int tentHeight = tent.getHeight();
        int[] tentPixels = new int[tentWidth * tentHeight];
        tent.getPixels(tentPixels, 0, tentWidth, 0, 0, tentWidth, tentHeight);

        int picWidth = pic.getWidth();
        int picHeight = pic.getHeight();
        int[] picPixels = new int[picWidth * picHeight];
        pic.getPixels(picPixels, 0, picWidth, 0, 0, picWidth, picHeight);

        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int[] maskPixels = new int[maskWidth * maskHeight];
        mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);

        try {
            int[] pixelsOut = fillBitmapPixels(tentPixels, tentWidth, tentHeight, picPixels, picWidth, picHeight, maskPixels, maskWidth, maskHeight, sampleSize);

            return Bitmap.createBitmap(pixelsOut, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        } catch (Error | Exception ex) {
            // A native or bitmap failure yields no result
        }
        return null;
    }
}
