/*
 * Loads a drawable resource through ContextCompat, which resolves it the same way on old and new
 * API levels.
 */
package com.zaldevia.dripeffectmodule.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class DrawableUtils {
    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }
}
