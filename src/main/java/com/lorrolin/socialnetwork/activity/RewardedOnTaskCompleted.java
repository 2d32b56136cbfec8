package com.lorrolin.socialnetwork.activity;

import android.graphics.Bitmap;

/**
 * Receives the HD bitmap that Rewarded computed, on the UI thread.
 */
public interface RewardedOnTaskCompleted {
    void onTaskCompleted(Bitmap bitmap);
}
