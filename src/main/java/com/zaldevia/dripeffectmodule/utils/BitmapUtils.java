/*
 * Static bitmap helpers that share no state. They load a decoded image from the app assets, crop
 * away fully transparent margins, and tint an image with a multiplying lighting filter.
 */
package com.zaldevia.dripeffectmodule.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Returns null for a null name or when opening or reading the asset throws IOException. The
     * stream is closed in finally even if decoding fails.
     */
    public static Bitmap loadAsset(Context context, String assetName) {
        if (assetName == null) {
            return null;
        }

        AssetManager assetManager = context.getAssets();

        Bitmap bitmap;
        try {
            InputStream in = assetManager.open(assetName);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            return bitmap;
        } catch (IOException e) {
        }

        return null;
    }

    public static Bitmap trimTransparentBorders(Bitmap originalBitmap) {
        // A bound of -1 means it has not been found yet. Each scan stops its outer loop at the
        // first row or column holding a pixel that is not fully transparent.
        int firstX = -1, firstY = -1;
        int lastX = -1, lastY = -1;

        int height = originalBitmap.getHeight();
        int width = originalBitmap.getWidth();

        // Determine firstX
        for (int x = 0; (x < width) && (firstX == -1); x++) {
            for (int y = 0; (y < height); y++) {
                int color = originalBitmap.getPixel(x, y);
                // Only the exact value 0 counts as transparent, so a zero-alpha pixel whose color
                // bits are not zero still counts as content.
                if (color != Color.TRANSPARENT) {
                    firstX = x;
                    break;
                }
            }
        }

        // Determine lastX
        for (int x = width - 1; (x >= 0) && (lastX == -1); x--) {
            for (int y = 0; (y < height); y++) {
                int color = originalBitmap.getPixel(x, y);
                if (color != Color.TRANSPARENT) {
                    lastX = x;
                    break;
                }
            }
        }

        // Determine firstY
        for (int y = 0; (y < height) && (firstY == -1); y++) {
            for (int x = 0; (x < width); x++) {
                int color = originalBitmap.getPixel(x, y);
                if (color != Color.TRANSPARENT) {
                    firstY = y;
                    break;
                }
            }
        }

        // Determine lastY
        for (int y = height - 1; (y >= 0) && (lastY == -1); y--) {
            for (int x = 0; (x < width); x++) {
                int color = originalBitmap.getPixel(x, y);
                if (color != Color.TRANSPARENT) {
                    lastY = y;
                    break;
                }
            }
        }

        // For a fully transparent bitmap, every bound stays -1. The negative start makes
        // createBitmap throw, so the original bitmap is returned.
        try {
            // A 10x10 bitmap with content only in columns 3 to 6 and rows 2 to 4 gives a 4x3 crop
            // starting at (3,2).
            return Bitmap.createBitmap(originalBitmap,
                    firstX,
                    firstY,
                    lastX - firstX + 1,
                    lastY - firstY + 1);
        } catch (IllegalArgumentException error) {
            return originalBitmap;
        }
    }

    // Returns a mutable copy of the bitmap drawn over itself through a lighting filter that multiplies by the given color
    public static Bitmap applyColorFilter(Bitmap image, int color) {
        // Draws on a mutable copy with the source config, so the input bitmap is left unchanged.
        Bitmap bitmap = image.copy(image.getConfig(), true);

        Paint paint = new Paint();

        // The filter multiplies each RGB channel by the matching channel of color divided by 255
        // and adds 1, and alpha is left unchanged; with 0xFF808080, a red of 200 becomes about
        // 100.
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);

        (new Canvas(bitmap)).drawBitmap(bitmap, 0, 0, paint);

        return bitmap;
    }
}
