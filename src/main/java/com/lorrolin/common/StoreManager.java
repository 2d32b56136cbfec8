/*
 * Keeps the editor's working images in static fields shared by every screen of the process, while
 * the help-dialog state is saved to a private preferences file instead. The bitmap setters only
 * replace the reference, so a reader gets whichever bitmap was set last, or null before any.
 */
package com.lorrolin.common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Process-wide store of the working images. The ML crop writes to it from a worker thread, so the
 * bitmaps are volatile.
 */
public class StoreManager {

    public static String picturePath2;
    public static Long pictureID2;
    /**
     * Volatile makes each write visible to other threads. The two offsets are set separately,
     * though, so a reader can see one new and one old value.
     */
    public static volatile int croppedLeft;
    public static volatile int croppedTop;

    private static volatile Bitmap currentBitmap;
    private static volatile Bitmap currentEffecdedBitmap;
    private static volatile Bitmap currentOriginalBitmap;
    private static volatile Bitmap currentCropedBitmap;
    private static volatile Bitmap currentCroppedMaskBitmap;

    public static Bitmap getCurrentBitmap(Context context) {
        return currentBitmap;
    }

    public static void setCurrentBitmap(Context context, Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public static Bitmap getCurrentEffecdedBitmap(Context context) {
        return currentEffecdedBitmap;
    }

    public static void setCurrentEffecdedBitmap(Context context, Bitmap bitmap) {
        currentEffecdedBitmap = bitmap;
    }

    public static Bitmap getCurrentOriginalBitmap(Context context) {
        return currentOriginalBitmap;
    }

    public static void setCurrentOriginalBitmap(Context context, Bitmap bitmap) {
        currentOriginalBitmap = bitmap;
    }

    public static Bitmap getCurrentCropedBitmap(Context context) {
        return currentCropedBitmap;
    }

    public static void setCurrentCropedBitmap(Context context, Bitmap bitmap) {
        currentCropedBitmap = bitmap;
    }

    public static Bitmap getCurrentCroppedMaskBitmap(Context context) {
        return currentCroppedMaskBitmap;
    }

    public static void setCurrentCroppedMaskBitmap(Context context, Bitmap bitmap) {
        currentCroppedMaskBitmap = bitmap;
    }

    /**
     * Reads the same file and key that setCurrentDialogInfo writes; the result is null until the
     * first save.
     */
    public static DialogInfo getCurrentDialogInfo(Context context) {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "dialog_info", Context.MODE_PRIVATE);
        return cp.getObject("current_dialog_info", DialogInfo.class);
    }

    public static void setCurrentDialogInfo(DialogInfo dialogInfo, Context context) {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "dialog_info", Context.MODE_PRIVATE);
        cp.putObject("current_dialog_info", dialogInfo);
        // commit writes synchronously, so the saved state is stored when this returns.
        cp.commit();
    }
}
