/*
 * Starts editing from a camera shot or a gallery pick, and both return through onActivityResult.
 * Camera capture, the photo handoff and the feed are inherited from BaseDrawerActivity.
 */
package com.lorrolin.socialnetwork.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.lorrolin.socialnetwork.R;

import lorrolin.com.editorcore.EditorMainPhoto;

/**
 * The home screen, the program's start: take a photo or pick one to edit, or open the feed; the
 * drawer holds the account and the app's links.
 */
public class HomeActivity extends BaseDrawerActivity {
    /**
     * Request code for the gallery pick, checked again in onActivityResult.
     */
    static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera();
            }
        });
        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.btnFeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and shots are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // cameraFilePath is inherited; a null value skips the editor.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && cameraFilePath != null) {
            callMainPhoto(cameraFilePath.getAbsolutePath());
        } else if (requestCode == REQUEST_PICK_IMAGE && data != null && data.getData() != null) {
            // parseId reads the trailing number of the content URI, e.g. .../images/media/42 gives
            // 42, and the editor is opened with that media id.
            EditorMainPhoto.startFromHome(this, ContentUris.parseId(data.getData()));
        }
    }
}
