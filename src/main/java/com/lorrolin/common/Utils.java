/*
 * Holds editor flags and images as plain static fields shared across screens, and gathers the
 * bitmap helpers. These scale by a longest-side limit, decode with sampling by reading the bounds
 * first and the pixels second, and encode and save to the public pictures folder; there are also
 * small navigation, preference and analytics helpers.
 */
package com.lorrolin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide flags of the editor and the bitmap and file helpers its screens share.
 */
public class Utils {

    /**
     * These are plain statics with no locking, and each value lives until the process ends or a
     * caller overwrites it.
     */
    public static Bitmap unBlurImage;
    public static Bitmap unSplashImage;
    public static boolean isNewImage;
    public static boolean isNewImageForAuto;
    public static boolean isAddedBackground;
    public static boolean isImagePNG;
    public static boolean isChanged;
    public static boolean isRefreshed;
    public static Boolean isRegistered = Boolean.FALSE;

    /**
     * Starts the app's launcher screen and closes the caller.
     */
    public static void openHomePage(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // CLEAR_TOP closes any screens above an existing launcher instance instead of stacking
            // a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        // The caller closes even when no launch intent exists.
        activity.finish();
    }

    public static void setStickerId(Context context, int stickerId) {
        // apply writes asynchronously, so the call returns before the value is stored.
        context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE).edit()
                .putInt("sticker_id", stickerId).apply();
    }

    /**
     * Scales so that the longer side is at most maxSize, keeping the aspect ratio. A smaller
     * bitmap is returned as it is.
     */
    public static Bitmap scaleDown2(Bitmap realImage, int maxSize, boolean filter) {
        if (realImage == null) {
            return null;
        }
        return scaleDown(realImage, maxSize, filter);
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Example: 4000x3000 with a max of 1000 gives min(0.25, 0.333) = 0.25, so the result is
        // 1000x750.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        if (ratio >= 1) {
            // The same object comes back, not a copy.
            return realImage;
        }
        // Math.max keeps a very thin image at least 1 px; e.g. 10000x1 scaled by 0.1 would
        // otherwise round its height to 0.
        int width = Math.max(1, Math.round(ratio * realImage.getWidth()));
        int height = Math.max(1, Math.round(ratio * realImage.getHeight()));
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    public static File getOutputMediaFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoEditor");
        dir.mkdirs();
        // Milliseconds in the name keep two saves within one second from sharing a file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only decode reads the size without allocating pixels. The stream is
            // opened again below because this one is used up.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles while halving again still meets both requests; e.g. 4000x3000 for 1000x1000:
        // 2000x1500 fits, 1000x750 doesn't, so the result is 2.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics, so it needs no Context.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The bitmap encoded as "png" or, for any other format, as a JPEG.
     */
    public static byte[] bitmapToByteArray3(Bitmap bitmap, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality of 90.
        bitmap.compress("png".equals(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Writes the encoded image to the public pictures folder, with the extension of its format,
     * and returns the file's path, or null when it can't be written.
     */
    public static String saveImage(Activity activity, byte[] data, String format) {
        File file = getOutputMediaFile();
        // The generated name ends in .jpg only once, so this swaps just the extension; e.g. png
        // gives IMG_..._SSS.png.
        file = new File(file.getParentFile(), file.getName().replace(".jpg", "." + format));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports a trace of the user's steps (such as the rewarded-ad flow) as an analytics event.
     */
    public static void lorrolinLog(String text, Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        FirebaseAnalytics.getInstance(activity).logEvent("lorrolin_log", bundle);
    }
}
