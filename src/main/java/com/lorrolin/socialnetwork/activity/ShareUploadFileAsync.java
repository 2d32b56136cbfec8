package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.utils.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the publish copy (and the full-size share file, when there is one) of the edited image
 * for the session user, with its height and public flag. The dialog is dismissed either way; on
 * success the callback gets the new photo id on the UI thread.
 */
class ShareUploadFileAsync extends Thread {

    private static final String URL_IMAGE_UPLOAD = AppConfig.HOST + "image_upload.php";
    private static final String BOUNDARY = "----LorrolinShareUpload";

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
        int photoId = -1;
        try {
            User user = SessionManager.getCurrentUser(mContext);
            HttpURLConnection connection = (HttpURLConnection) new URL(URL_IMAGE_UPLOAD).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                field(out, "user_id", String.valueOf(user.id));
                field(out, "user_key", SessionManager.getUserKey(mContext));
                field(out, "is_public", String.valueOf(isPublic));
                field(out, "height", String.valueOf(height));
                field(out, "type", publishImagePath.endsWith(".png") ? "png" : "jpg");
                file(out, "image", new File(publishImagePath));
                if (picturePath != null) {
                    file(out, "image_original", new File(picturePath));
                }
                out.writeBytes("--" + BOUNDARY + "--\r\n");
            }
            JSONObject response = new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
            if (!response.getBoolean("error")) {
                photoId = response.getInt("photo_id");
            }
        } catch (Exception e) {
            Log.e("ShareUploadFileAsync", "upload failed", e);
        }

        final int id = photoId;
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                if (id != -1) {
                    onTaskCompleted.onTaskCompleted(isPublic, id);
                }
            }
        });
    }

    private static void field(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void file(DataOutputStream out, String name, File file) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        try (InputStream in = new FileInputStream(file)) {
            out.write(read(in));
        }
        out.writeBytes("\r\n");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
