/*
 * Uploads the edited image on its own thread, so it runs once start() is called. It reads the
 * session user's id and key and builds a multipart POST to image_upload.php with that id, key,
 * public flag, height and type. It attaches the publish file, and also the share file when one is
 * given. It then parses the JSON reply and posts one Runnable to the Activity's UI thread, which
 * closes the dialog and reports the photo id. Any exception along the way is logged and counts as
 * a failure, so the dialog still closes.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.utils.AppConfig;

import org.json.JSONObject;

import java.io.File;

/**
 * Uploads the publish copy (and the full-size share file, when there is one) of the edited image
 * for the session user, with its height and public flag. The dialog is dismissed either way; on
 * success the callback gets the new photo id on the UI thread.
 */
class ShareUploadFileAsync extends Thread {

    private static final String URL_IMAGE_UPLOAD = AppConfig.HOST + "image_upload.php";

    private ShareOnTaskCompleted onTaskCompleted;
    private String publishImagePath;
    private String picturePath;
    private int isPublic;
    private int height;
    private ProgressDialog loading;
    private Activity mContext;

    public ShareUploadFileAsync(ShareOnTaskCompleted onTaskCompleted, String publishImagePath, String picturePath,
                                int isPublic, int height, ProgressDialog loading, Activity mContext) {
        this.onTaskCompleted = onTaskCompleted;
        this.publishImagePath = publishImagePath;
        this.picturePath = picturePath;
        this.isPublic = isPublic;
        this.height = height;
        this.loading = loading;
        this.mContext = mContext;
    }

    @Override
    public void run() {
        // -1 means no id: it stays when the server reports an error or any step throws, and the UI
        // block then skips the callback.
        int photoId = -1;
        try {
            User user = SessionManager.getCurrentUser(mContext);
            MultipartForm form = new MultipartForm(URL_IMAGE_UPLOAD);
            form.field("user_id", String.valueOf(user.id));
            form.field("user_key", SessionManager.getUserKey(mContext));
            form.field("is_public", String.valueOf(isPublic));
            form.field("height", String.valueOf(height));
            // The check is case-sensitive and looks only at the publish file: "a.png" sends png,
            // while "a.PNG" or "a.webp" send jpg.
            form.field("type", publishImagePath.endsWith(".png") ? "png" : "jpg");
            form.file("image", new File(publishImagePath), "application/octet-stream");
            if (picturePath != null) {
                form.file("image_original", new File(picturePath), "application/octet-stream");
            }
            JSONObject response = form.send();
            // A reply without an "error" or "photo_id" key makes getBoolean or getInt throw
            // JSONException, which the catch turns into the -1 path.
            if (!response.getBoolean("error")) {
                photoId = response.getInt("photo_id");
            }
        } catch (Exception e) {
            Log.e("ShareUploadFileAsync", "upload failed", e);
        }

        // The anonymous Runnable can only capture a final local, so the result is copied into one.
        final int id = photoId;
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // The dialog may be null or already closed by the time the UI thread runs this, so
                // both are checked before dismiss().
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                if (id != -1) {
                    onTaskCompleted.onTaskCompleted(isPublic, id);
                }
            }
        });
    }
}
