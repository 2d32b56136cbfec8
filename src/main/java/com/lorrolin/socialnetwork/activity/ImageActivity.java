/*
 * Full-screen viewer for one photo whose address arrives in ARG_PHOTO_USER_PATH. onCreate loads it
 * with Picasso and wires the back, share and delete buttons. Sharing reloads the same path as a
 * bitmap with Glide, writes it to app-private storage in getLocalBitmapUri and hands the
 * FileProvider URI to Utils.shareUri. Deleting asks for confirmation, posts the photo id, then
 * leaves through openHomePage. How the screen is left depends on ARG_NOT_PROFILE: the value 1
 * means plain back navigation, and any other value opens the profile given by ARG_PROFILE_USER_ID
 * and ARG_PROFILE_SELECTED_TAB.
 */
package com.lorrolin.socialnetwork.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class ImageActivity extends AppCompatActivity {

    public static final String ARG_PHOTO_USER_ID = "photo_user_id";
    public static final String ARG_PHOTO_ID = "photo_id";
    public static final String ARG_PROFILE_USER_ID = "profile_user_id";
    public static final String ARG_PROFILE_SELECTED_TAB = "profile_user_selected_tab";
    public static final String ARG_PHOTO_PATH = "photo_path";
    public static final String ARG_PHOTO_USER_PATH = "photo_user_path";
    public static final String ARG_NOT_PROFILE = "not_from_profile";
    /**
     * Whether the top bar is showing; the image click listener flips it after each toggle.
     */
    private boolean isShowTop = true;
    /**
     * Picks PNG or JPEG for the shared copy; shareItem sets it from the path suffix.
     */
    boolean isPng = false;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static int RESULT_SHARE_IMAGE = 5;
    private int photoID;
    int user_id;
    int profile_user_id;
    LinearLayout imageContent;

    private String imageSharePath = "";
    ImageActivity outer = this;


    /**
     * With ARG_NOT_PROFILE equal to 1 this defers to onBackPressed, which then takes the default
     * back path. For any other value onBackPressed calls back into here instead, so the two
     * methods never call each other in a loop.
     */
    private void openHomePage() {

        int notFromProfile = getIntent().getIntExtra(ARG_NOT_PROFILE, -1);
        if (notFromProfile==1) {
            outer.onBackPressed();
        } else {
            int selTab =  getIntent().getIntExtra(ARG_PROFILE_SELECTED_TAB, -1);
            // Passes a zeroed two-element location array; the tab is -1 when its extra is absent.
            UserProfileActivity.startUserProfileFromImageActivity(new int[2], this, profile_user_id, selTab);
        }


    }
    /**
     * Sets only the path extra, so the ids read in onCreate default to -1 and the delete button
     * stays hidden; a calling Activity is finished right after the start.
     */
    public static void startImageActivity(Context ctx, String photoPath) {
        Intent i = new Intent(ctx, ImageActivity.class);
        i.putExtra(ARG_PHOTO_USER_PATH, photoPath);
        ctx.startActivity(i);
        if (ctx instanceof Activity) {((Activity)ctx).finish();}
    }
    /**
     * Returns null when writing the file throws IOException.
     */
    public Uri getLocalBitmapUri(Bitmap bmp, boolean isPng) {
        Uri bmpUri = null;
        try {
            // Because the name is fixed, each share overwrites the previous copy with the same
            // extension; for example, every PNG share rewrites share_image.png.
            imageSharePath = "share_image."+ (isPng ? "png" : "jpg");
            FileOutputStream out = openFileOutput(imageSharePath, Context.MODE_PRIVATE);
            if (isPng) {
                // PNG is lossless, so the quality value has no effect on it; JPEG is written at
                // quality 80.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            out.close();
            // openFileOutput writes into getFilesDir(), so this File points at the bytes just
            // written.
            File file = new File(getFilesDir() + "/" + imageSharePath);
            // The authority is the package name plus ".provider"; FileProvider can resolve it only
            // if a provider with that authority is declared for the app.
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);


        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }



    @Override
    public void onBackPressed() {
        // Only the value 1 keeps the default back behaviour; a missing extra gives -1 and goes
        // through openHomePage to the profile.
        int notFromProfile = getIntent().getIntExtra(ARG_NOT_PROFILE, -1);
        if (notFromProfile==1) {
            super.onBackPressed();
        } else {
            openHomePage();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.image_activity_main);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        ImageButton btnShare = (ImageButton) findViewById(R.id.btnShare);
        final ImageButton btnDelete = (ImageButton) findViewById(R.id.btnDelete);


        profile_user_id = getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);
        user_id = getIntent().getIntExtra(ARG_PHOTO_USER_ID, -1);
        int photo_id =  getIntent().getIntExtra(ARG_PHOTO_ID, -1);

        final User user = SessionManager.getCurrentUser(this);

        // Delete is offered only to the owner: the session user's id has to equal the photo owner
        // id, and -1 (extra absent) never qualifies.
        if (user != null && user.id==user_id && user_id!=-1) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }

        // Final so that the share listener can capture it.
        final  String path = getIntent().getStringExtra(ARG_PHOTO_USER_PATH);



        final LinearLayout imageTop = (LinearLayout) findViewById(R.id.imageTop);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE hides the bar but keeps its space, so the image does not shift when
                // the bar is toggled.
                imageTop.setVisibility(isShowTop ? View.INVISIBLE : View.VISIBLE);
                isShowTop = !isShowTop;
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(path);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick(photo_id);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHomePage();
            }
        });

        imageContent = (LinearLayout) findViewById(R.id.imageContent);

        Picasso.with(this)
                .load(path)
                .into(imageView);




    }
    /**
     * The delete request is built only when the positive button is pressed; the negative button
     * just closes the dialog.
     */
    public void onDeleteClick(final int photo_id) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        StringRequest deleteRequest = new StringRequest(Request.Method.POST, AppConfig.URL_IMAGE_DELETE, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                // Any successful HTTP reply leaves the screen, whatever its body;
                                // on an error reply the user stays on the image.
                                openHomePage();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new Hashtable<String, String>();
                                // photo_id comes from ARG_PHOTO_ID and is -1 when that extra was
                                // absent.
                                params.put("photo_id", ""+photo_id);
                                return params;
                            }
                        };

                    Volley.newRequestQueue(ImageActivity.this).add(deleteRequest);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_delete_title)
                .setMessage(getString(R.string.text_delete_confirm))
                .setPositiveButton(getString(R.string.delete_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.delete_no), dialogClickListener)
                .show();
    }



    public void shareItem(String path) {
        // The suffix check is case-sensitive: "a.png" selects PNG, while "a.PNG" or "a.jpg"
        // selects JPEG. Once set, the flag stays true for the life of this activity.
        if (path != null && path.endsWith(".png")) {
            isPng = true;
        }
        // Glide decodes the image again from the path instead of reusing the displayed one, and
        // hands the bitmap to onResourceReady.
        Glide.with(this).load(path).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                       // uri is null when the write failed, and it is passed to Utils.shareUri as
                       // it is.
                       Uri uri =  getLocalBitmapUri(resource, isPng);
                        Utils.shareUri(uri, ImageActivity.this);
                    }
                });

    }

}
