package com.lorrolin.neoneffectsmodule.imageloader;

import android.graphics.Bitmap;

/**
 * Receives an image and its mask together. Both are null when a remote load fails.
 */
public interface PairBitmapCallback {

    void onBitmapsReady(Bitmap imageBitmap, Bitmap maskBitmap);
}
