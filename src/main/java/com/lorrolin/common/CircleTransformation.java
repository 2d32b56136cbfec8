/*
 * Picasso calls transform on each loaded image and caches the result under key, so the same image
 * isn't cropped again.
 */
package com.lorrolin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops a picture to the largest circle centred in it; the corners
 * become transparent.
 */
public class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        // Shifts the shader so the centred square is drawn; e.g. a 200x100 source gives size 100
        // and a shift of -50,0, which samples columns 50 to 149.
        shift.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        float r = size / 2f;
        new Canvas(circle).drawCircle(r, r, r, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        return "circle";
    }
}
