/*
 * Receives one finished Bitmap; SaveStickerTask calls it after rendering.
 */
package com.lorrolin.neoneffectsmodule.imageloader;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmapReady(Bitmap bitmap);
}
