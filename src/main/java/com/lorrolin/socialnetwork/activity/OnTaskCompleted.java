package com.lorrolin.socialnetwork.activity;

/**
 * Called when UploadFileAsync has uploaded the profile photo, with the photo's name on the server.
 */
public interface OnTaskCompleted {
    void onTaskCompleted(String url);
}
