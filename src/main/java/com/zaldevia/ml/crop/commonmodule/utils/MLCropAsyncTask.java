/*
 * Produces a cropped bitmap and its segmentation mask off the UI thread. It reuses results cached
 * in StoreManager when present, and otherwise runs DeeplabMobile on a downscaled copy. The
 * constructor shows the progress bar and starts a worker thread that fills the shared fields
 * cropped, mask, left and top. On the UI thread it then hides the bar and hands those fields to
 * the callback.
 */
package com.zaldevia.ml.crop.commonmodule.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.zaldevia.ml.crop.commonmodule.ml.DeeplabMobile;
import com.lorrolin.common.StoreManager;

public class MLCropAsyncTask {
    MLOnCropTaskCompleted onTaskCompleted;
    ProgressBar crop_progress_bar;
    Activity activity;
    Bitmap mask;
    Bitmap cropped;
    int left;
    int top;
    final Bitmap orBitmap;


    /**
     * Work starts on construction, so no execute call is needed; a null orBitmap falls back to the
     * stored original bitmap.
     */
    public MLCropAsyncTask(MLOnCropTaskCompleted onTaskCompleted, Activity activity, ProgressBar crop_progress_bar, final Bitmap orBitmap){
        this.onTaskCompleted = onTaskCompleted;
        this.activity = activity;
        this.crop_progress_bar = crop_progress_bar;
        this.orBitmap = orBitmap;
        show(true);
        new Thread(new Runnable() {
            @Override
            public void run() {

                cropped = StoreManager.getCurrentCropedBitmap(activity);
                left = StoreManager.croppedLeft;
                top = StoreManager.croppedTop;
                mask = StoreManager.getCurrentCroppedMaskBitmap(activity);

                // Segmentation runs only when neither a cropped bitmap nor a mask is cached;
                // otherwise the cached values and stored offsets go straight to the callback.
                if (cropped == null && mask == null){
                    DeeplabMobile deeplabMobile = new DeeplabMobile();
                    deeplabMobile.initialize(activity.getApplicationContext());
                    Bitmap currentBitmap = (orBitmap == null) ? StoreManager.getCurrentOriginalBitmap(activity) : orBitmap;
                    cropped = loadInBackground(currentBitmap, deeplabMobile);
                    StoreManager.setCurrentCropedBitmap(activity, cropped);
                }

                // The result is posted to the UI thread so the callback can update views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(false);
                        onTaskCompleted.onTaskCompleted(cropped, mask, left, top);
                    }
                });
            }
        }).start();
    }

    private void show(boolean isShow) {
        if (!activity.isFinishing() && activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    crop_progress_bar.setVisibility( (isShow)? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Returns null for a null source or when segmentation gives no mask. Writes mask, left and top
     * as side effects and caches them in StoreManager.
     */
    public Bitmap loadInBackground(Bitmap sourceOriginalBitmap, DeeplabMobile deeplabMobile) {
        if (sourceOriginalBitmap == null){
            return null;
        }

        // Get bitmap original dimens
        int destWidth = sourceOriginalBitmap.getWidth();
        int destHeight = sourceOriginalBitmap.getHeight();
        // The longer side becomes 513 and the aspect ratio is kept: for 1026x513 the factor is
        // 0.5, giving a 513x257 request, since 256.5 rounds up.
        float scaleFactor = (float) 513 / Math.max(sourceOriginalBitmap.getWidth(), sourceOriginalBitmap.getHeight());
        int resizedRequestWidth = Math.round(sourceOriginalBitmap.getWidth() * scaleFactor);
        int resizedRequestHeight = Math.round(sourceOriginalBitmap.getHeight() * scaleFactor);
        Bitmap resizedBitmap = ImageUtils.tfResizeBilinear(sourceOriginalBitmap, resizedRequestWidth, resizedRequestHeight);
        mask = deeplabMobile.segment(resizedBitmap);

        if (mask != null){
            // Cuts the centered region of the request size out of the mask, then scales it back to
            // the source dimensions.
            int maskTop = (mask.getHeight() - resizedRequestHeight)/2;
            int maskLeft = (mask.getWidth() - resizedRequestWidth)/2;
            mask = BitmapUtils.createClippedBitmap(mask, maskLeft, maskTop, resizedRequestWidth, resizedRequestHeight);
            mask = BitmapUtils.scaleBitmap(mask, destWidth, destHeight);
            left = (mask.getWidth() - destWidth)/2;
            top = (mask.getHeight() - destHeight)/2;
            StoreManager.croppedLeft = left;
            StoreManager.croppedTop = top;
            StoreManager.setCurrentCroppedMaskBitmap(activity, mask);
            return Utils.cropBitmapWithMask(sourceOriginalBitmap, mask, 0, 0);
        }
        return null;
    }
}
