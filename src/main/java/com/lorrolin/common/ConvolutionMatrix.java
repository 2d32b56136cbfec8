/*
 * Runs a 3x3 kernel over an image. The kernel is loaded into the matrix with applyConfig, and
 * computeConvolution3x3 reads each inner pixel's neighbours from the untouched source pixels and
 * divides each sum by Factor.
 */
package com.lorrolin.common;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A square convolution kernel: each colour channel becomes the weighted sum of its neighbours,
 * divided by Factor. Alpha and the border pixels are kept.
 */
public class ConvolutionMatrix {

    private double[][] Matrix;
    public double Factor = 1;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    /**
     * Copies a size-by-size block, so config must have at least as many rows and columns as the
     * matrix.
     */
    public void applyConfig(double[][] config) {
        for (int y = 0; y < Matrix.length; y++) {
            System.arraycopy(config[y], 0, Matrix[y], 0, Matrix.length);
        }
    }

    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        // Starting from a copy keeps the one-pixel border, and reading only from in means no pixel
        // sees an already filtered neighbour. An image under 3 px on a side comes back unchanged.
        int[] out = in.clone();
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                double r = 0, g = 0, b = 0;
                for (int j = 0; j < 3; j++) {
                    for (int i = 0; i < 3; i++) {
                        int p = in[(y + j - 1) * width + x + i - 1];
                        r += Color.red(p) * matrix.Matrix[j][i];
                        g += Color.green(p) * matrix.Matrix[j][i];
                        b += Color.blue(p) * matrix.Matrix[j][i];
                    }
                }
                // With all weights 1 and Factor 9 this averages: nine reds of 90 sum to 810,
                // giving 90.
                out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]), clamp(r / matrix.Factor),
                        clamp(g / matrix.Factor), clamp(b / matrix.Factor));
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
