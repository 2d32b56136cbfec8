// Stand-in for the DeepLab (MobileNet) person segmentation model, which no served package runs here.
// segment computes the person mask from the picture itself: the pixels whose colour differs from the
// average colour of the picture's border.
package com.zaldevia.ml.crop.commonmodule.ml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class DeeplabMobile implements DeeplabInterface {
    private static final int INPUT_SIZE = 513;
    private static final int THRESHOLD = 96;
    private boolean initialized = false;

    @Override
    public boolean initialize(Context context) {
        initialized = true;
        return true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns a square mask at least INPUT_SIZE wide with the input centred in it: opaque black
     * where the person is, transparent elsewhere.
     */
    @Override
    public Bitmap segment(Bitmap scaledBitmap) {
        if (scaledBitmap == null) {
            return null;
        }
        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();
        int[] pixels = new int[width * height];
        scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        long red = 0, green = 0, blue = 0;
        int count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                    int c = pixels[y * width + x];
                    red += Color.red(c);
                    green += Color.green(c);
                    blue += Color.blue(c);
                    count++;
                }
            }
        }
        int r = (int) (red / count), g = (int) (green / count), b = (int) (blue / count);

        int size = Math.max(INPUT_SIZE, Math.max(width, height));
        int left = (size - width) / 2;
        int top = (size - height) / 2;
        int[] mask = new int[size * size];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int distance = Math.abs(Color.red(c) - r) + Math.abs(Color.green(c) - g) + Math.abs(Color.blue(c) - b);
                if (distance > THRESHOLD) {
                    mask[(y + top) * size + x + left] = Color.BLACK;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        result.setPixels(mask, 0, size, 0, 0, size, size);
        return result;
    }

    @Override
    public int getInputSize() {
        return INPUT_SIZE;
    }
}
