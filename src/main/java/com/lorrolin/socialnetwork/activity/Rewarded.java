/*
 * Converts a bitmap to HDR through NativeHDRFunc on its own thread, while a progress dialog that
 * cannot be cancelled covers the activity. It then hands the result to a RewardedOnTaskCompleted
 * callback on the UI thread.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.NativeHDRFunc;

class Rewarded extends Thread {

    private Bitmap originalBitmap;

    private RewardedOnTaskCompleted onTaskCompleted;
    Activity mContext;

    private ProgressDialog pDialog;

    public Rewarded(Bitmap originalBitmap, RewardedOnTaskCompleted onTaskCompleted,
                    Activity mContext) {
        this.originalBitmap = originalBitmap;
        this.onTaskCompleted = onTaskCompleted;
        this.mContext = mContext;
        // The dialog is requested as soon as the object is built, before start() is called.
        showDialog();

    }

    @Override
    public void run() {
        final Bitmap hdrBitmap = NativeHDRFunc.changeToHDR(this.originalBitmap);
        this.mContext.runOnUiThread(new Runnable() {
            public void run() {
                // When the native call returns null, the callback receives the input bitmap
                // unchanged.
                if (hdrBitmap == null) {
                    Rewarded.this.onTaskCompleted.onTaskCompleted(Rewarded.this.originalBitmap);
                } else {
                    Rewarded.this.onTaskCompleted.onTaskCompleted(hdrBitmap);
                }
                // The dialog is closed only after the callback has run.
                Rewarded.this.hideDialog();
            }
        });
    }


    public void showDialog() {
        // The Thread here is only used as a Runnable and runs on the UI thread; it is never
        // started.
        this.mContext.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                Rewarded.this.pDialog = ProgressDialog.show(Rewarded.this.mContext, Rewarded.this.mContext.getResources().getString(R.string.text_dialog_splash_title_1), Rewarded.this.mContext.getResources().getString(R.string.text_dialog_splash_massage_converting));
                Rewarded.this.pDialog.setCancelable(false);
            }
        }));
    }

    public void hideDialog() {
        this.mContext.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                // Skips dismissal when the dialog was never created or is already closed.
                if (Rewarded.this.pDialog != null && Rewarded.this.pDialog.isShowing()) {
                    Rewarded.this.pDialog.dismiss();
                }
            }
        }));
    }
}
