/*
 * Shows a photo feed through FeedHelper, which is set up on rvFeed with the intent's photo_id (-1
 * when absent) along with the empty-state and progress views. Storage-permission checks gate two
 * actions: request code 3 opens the gallery picker, and any other code goes to helper.shareClick.
 * onRequestPermissionsResult resumes the same choice after a grant. A picked gallery image is
 * copied into the private file share_image.png, the adapter refreshes on each onResume, and the
 * helper's dialog is dismissed on stop and on destroy.
 */
package com.lorrolin.socialnetwork.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.FeedAdapter;
import com.lorrolin.socialnetwork.utils.FeedHelper;
import com.lorrolin.socialnetwork.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Configures different states of the adapter
 */
public class FeedActivity extends AppCompatActivity {
  private static final int ANIM_DURATION_TOOLBAR = 300;
  private static final int ANIM_DURATION_FAB = 400;
  private static int REQUEST_EXTERNAL_STORAGE = 1;

  private static String[] PERMISSIONS_STORAGE = {
      Manifest.permission.READ_EXTERNAL_STORAGE
  };

  private MenuItem searchMenuItem;
  private boolean pendingIntroAnimation;
  private final List<FeedAdapter.FeedItem> feedItems = new ArrayList<>();
  private FeedAdapter feedAdapter;
  private FeedHelper helper;

  RecyclerView rvFeed;
  CoordinatorLayout clContent;
  LinearLayout noPhotoYet;
  ProgressBar progressBar;

  public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
  public static final String ACTION_SHOW_LOADING_ITEM = "action_show_loading_item";

  /**
   * type doubles as the permission request code, so after a grant onRequestPermissionsResult can
   * route to the same action that was asked for.
   */
  public void verifyStoragePermissions(Activity activity, int type) {
    int permission =
        androidx.core.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

    if (permission != PackageManager.PERMISSION_GRANTED) {
      androidx.core.app.ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
          type);
    } else {
      // type 3 requests the gallery, any other type a share action
      if (type == 3) {
        onbtnLoadPhotoClick();
      } else {
        helper.shareClick(type);
      }
    }
  }

  private boolean isDeviceSupportCamera() {
    if (getApplicationContext().getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      return true;
    } else {
      return false;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    rvFeed = (RecyclerView) findViewById(R.id.rvFeed);
    clContent = (CoordinatorLayout) findViewById(R.id.content);
    noPhotoYet = (LinearLayout) findViewById(R.id.noPhotoYet);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    Utils.regUser(this, null);
    // feedAdapter is still null at this point, so the adapter used from here on is the one read
    // back from helper.getFeedAdapter() after setupFeed.
    helper = new FeedHelper(this, feedAdapter, rvFeed);
    int photoId = getIntent().getIntExtra("photo_id", -1);
    helper.setupFeed(-1, photoId, null, null, noPhotoYet, progressBar);
    feedAdapter = helper.getFeedAdapter();
    // A fresh start marks the intro animation as pending; a restored instance calls
    // updateItems(false) on the adapter instead.
    if (savedInstanceState == null) {
      pendingIntroAnimation = true;
    } else {
      feedAdapter.updateItems(false);
    }

    // The check runs after setup, and finish() only ends the activity once onCreate has returned.
    if (!isDeviceSupportCamera()) {
      finish();
    }
  }

  private void showFeedLoadingItemDelayed() {
    // After 500 ms the list scrolls through smoothScrollToPosition(0) and the loading view is shown.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        rvFeed.smoothScrollToPosition(0);
        feedAdapter.showLoadingView();
      }
    }, 500);
  }

  private void startContentAnimation() {

  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    searchMenuItem = menu.findItem(R.id.action_search_1);
    return true;
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only intents with ACTION_SHOW_LOADING_ITEM trigger the delayed scroll to the top and the
    // loading item; other new intents are ignored.
    if (ACTION_SHOW_LOADING_ITEM.equals(intent.getAction())) {
      showFeedLoadingItemDelayed();
    }
  }

  private static int RESULT_LOAD_IMAGE = 1;

  public void onbtnLoadPhotoClick() {
    Intent i = new Intent(Intent.ACTION_PICK,
        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(i, RESULT_LOAD_IMAGE);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Runs for every result, before the request and result codes are checked, and even when data
    // is null.
    helper.deleteFile(data, requestCode);

    // Only a successful gallery pick that returns data goes on to the copy step.
    if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
      Uri selectedImage = data.getData();
      String[] filePathColumn = { MediaStore.Images.Media.DATA };

      Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
      if (cursor == null) {
        return;
      }
      cursor.moveToFirst();

      int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
      // A provider without the DATA column gives an index of -1, and the method then returns
      // without copying.
      String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
      cursor.close();
      if (picturePath == null) {
        return;
      }

      File sourceFile = new File(picturePath);
      // Copy the picked image into the app's private storage
      try {
        // MODE_PRIVATE replaces any earlier share_image.png. The copy moves 1024 bytes at a time,
        // so a 2500-byte image is written as 1024, 1024 and 452 bytes, and the loop stops when
        // read returns -1 at the end.
        FileOutputStream outStream = openFileOutput("share_image.png", Context.MODE_PRIVATE);
        InputStream inStream = new FileInputStream(sourceFile);
        byte[] buff = new byte[1024];
        int read;
        while ((read = inStream.read(buff)) > 0) {
          outStream.write(buff, 0, read);
        }
        inStream.close();
        outStream.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    Log.d("aaaaaaa", "rrrrrrrrrr");
    // Refreshes on every resume, including the first one right after onCreate, and relies on
    // feedAdapter having been set there.
    feedAdapter.refresh();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_search_1) {
      Log.d("DDD", "11111111onOptionsItemSelectedonOptionsItemSelected");
      Intent intent = new Intent(this, SearchActivity.class);
      startActivity(intent);
    }
    return true;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The dialog is dismissed in both onStop and onDestroy, so it does not outlive the visible
    // activity.
    helper.dismisDialog();
  }

  @Override protected void onStop() {
    super.onStop();
    helper.dismisDialog();
  }

  private Boolean isFabOpen = false;

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // This uses the same split as verifyStoragePermissions. An empty grantResults array, as when
    // the request is cancelled, or a denial does nothing.
    if (requestCode == 3) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        onbtnLoadPhotoClick();
      }
    } else {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        helper.shareClick(requestCode);
      }
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }
}
