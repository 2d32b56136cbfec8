package com.lorrolin.socialnetwork.activity;

/**
 * Receives the id of the photo that ShareUploadFileAsync uploaded, on the UI thread.
 */
public interface ShareOnTaskCompleted {
    void onTaskCompleted(int isPublic, int photoId);
}
