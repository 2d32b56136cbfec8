/*
 * A contract for an image segmentation model: initialize it with a Context, check it is ready,
 * read its input size, and segment a scaled bitmap.
 */
package com.zaldevia.ml.crop.commonmodule.ml;

import android.content.Context;
import android.graphics.Bitmap;

public interface DeeplabInterface {
    public boolean initialize(Context context);
    public boolean isInitialized();
    public Bitmap segment(Bitmap scaledBitmap);
    public int getInputSize();
}
