/*
 * Hosts the text editing screen by showing the current bitmap from StoreManager in a zoomable
 * image view and placing a TextEditorFragment in the controls container. Entry comes through
 * launchWithPhoto, which replaces the caller's activity with this one. Exit goes through
 * launchMainActivity, which resolves the main activity class from a string resource and finishes
 * this one. The toolbar's post action applies the typed text and starts rendering, while the close
 * icon and the back key both ask through a dialog whether to leave. The fragment reads the image
 * view back through getImageView, so the view is set before the fragment is created.
 */
package com.zaldevia.textneonmodule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaldevia.textneonmodule.ResourceIds;
import com.zaldevia.textneonmodule.editor.TextEditorFragment;
import com.lorrolin.common.LZActivityOnResume;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class TextActivity extends AppCompatActivity implements LZActivityOnResume {
    /**
     * Static and set by launchWithPhoto just before the caller's activity is finished.
     */
    private static IEditorMainPhoto pendingPhoto;
    ImageViewTouch imageView;
    public TextEditorFragment textFragment = null;
    int stage = 1;

    Bitmap currentBitmap = null;


    /**
     * Reads the main activity's class name from a string resource, loads it by reflection, passes
     * the three flags as intent extras and then finishes the caller. If the class cannot be found,
     * the stack trace is printed and the caller stays open, because finish sits inside the try
     * after startActivity.
     */
    public static void launchMainActivity(Activity activity, boolean fromCamera, boolean containSticker, boolean fromCollage) {
        try {
            Intent intent = new Intent(activity, Class.forName(activity.getString(ResourceIds.string.main_core_activity)));
            intent.putExtra("from_collage", fromCollage);
            intent.putExtra("arg_is_camera", fromCamera);
            intent.putExtra("contain_sticker", containSticker);
            activity.startActivity(intent);
            activity.finish();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The photo must itself be an Activity, since it is cast to one, and a photo of any other type
     * throws ClassCastException. The caller's from_collage flag is copied forward (false if
     * absent) so it can be handed back on exit, and the caller is finished so this screen takes
     * its place.
     */
    public static void launchWithPhoto(IEditorMainPhoto photo) {
        pendingPhoto = photo;
        Activity activity = (Activity)photo;
        Intent intent =  new Intent(activity, TextActivity.class);
        intent.putExtra("from_collage", activity.getIntent().getBooleanExtra("from_collage", false));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The negative button does nothing beyond closing the dialog, so the user stays in the editor.
     * The positive button leaves without rendering the text, returning to the main activity with
     * containSticker set and the from_collage flag this screen was started with.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TextActivity.this);
        builder.setMessage(getResources().getString(ResourceIds.string.text_splash_image_save))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(ResourceIds.string.text_splash_image_save_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(getResources().getString(ResourceIds.string.text_splash_image_save_remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TextActivity.launchMainActivity(TextActivity.this, false, true, TextActivity.this.getIntent().getBooleanExtra("from_collage", false));
                    }
                });
        builder.create().show();
    }

    public ImageViewTouch getImageView() {
        return imageView;
    }

    /**
     * Each call replaces whatever fragment is in the controls container; commit is asynchronous,
     * so the new fragment is not attached yet when this returns.
     */
    public void setControlsFragment(androidx.fragment.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.id.controls_container, fragment).commit();
    }

    public void setPreviewFragment(androidx.fragment.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.id.preview_container, fragment).commit();
    }

    /**
     * The back key never closes the screen directly and always goes through the leave dialog.
     */
    @Override
    public void onBackPressed() {
        showSaveDialog();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.add_text_layout);

        Toolbar toolbar = findViewById(ResourceIds.id.postToolbar);
        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, ResourceIds.drawable.ic_close_black_24dp));
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("uuuuuuuuuu", "pppppppppp");
                // Resets the shared change flag before asking, whereas the back key path leaves it
                // as it is.
                Utils.isChanged = false;
                showSaveDialog();
            }
        });

        // The image view must be assigned before the fragment runs, since TextEditorFragment reads
        // it through getImageView in resetEditor and startRender.
        imageView = findViewById(ResourceIds.id.imageViewCenter);
        Bitmap bitmapNew = StoreManager.getCurrentBitmap(this);
        imageView.setImageBitmap(bitmapNew);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        textFragment = TextEditorFragment.newInstance(this);
        setControlsFragment(textFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(ResourceIds.menu.menu_text_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Post runs applyText and then startRender, and startRender still runs even when applyText
        // returned early on empty text.
        if (itemId == ResourceIds.id.action_text_post) {
            if (textFragment != null) {
                textFragment.applyText();
                textFragment.startRender();
            }
        }
        // Returns true for every item, including items other than post, so every menu selection is
        // treated as handled here.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
