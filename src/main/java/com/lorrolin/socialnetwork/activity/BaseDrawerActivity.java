/*
 * Wraps a screen in a navigation drawer. setContentView inflates the drawer shell, places the
 * subclass layout in its content frame, and then builds the menu header, the item listener and the
 * drawer toggle. SessionManager.isRegestered picks which header is shown: registered users get
 * their name, a round avatar and a styled notification item, while others get a register prompt
 * and lose the notification and logout items. The class also offers camera capture into a
 * timestamped file under the app's external Pictures folder, and a photo flow that may show an
 * interstitial ad before reflectively launching the configured photo activity. onResume redraws
 * the header every time and restarts the activity once when a shared refresh flag is false.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.lorrolin.common.ADSingleton;
import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Helper;
import com.lorrolin.socialnetwork.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base-class which encapsulates the logic of the global-menu.
 * 1) Displays the menu header if user is unregistered
 * 2) Displays greated menu header if user is registered
 */
public class BaseDrawerActivity extends BaseActivity {
  DrawerLayout drawerLayout;
  NavigationView vNavigation;

  private BroadcastReceiver mRegistrationBroadcastReceiver;

  String profilePhoto;
  private ImageView ivMenuUserProfilePhoto;

  private static final int REQUEST_INVITE = 0;
  private SessionManager session;

  private void onRateUsClicked() {
    try {
      Uri uri = Uri.parse("market://details?id=" + getPackageName());
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException e) {
      Uri uri =
          Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
  }

  /**
   * The reveal origin is the horizontal centre of the avatar's root view (a root at x=0 that is
   * 1080 wide gives x=540), with y left at the view's top. It needs ivMenuUserProfilePhoto, which
   * setupHeader sets only for registered users.
   */
  private void openProfile(int userID) {
    View rootView = ivMenuUserProfilePhoto.getRootView();
    int[] startingLocation = new int[2];
    rootView.getLocationOnScreen(startingLocation);
    startingLocation[0] += rootView.getWidth() / 2;
    UserProfileActivity.startUserProfileFromLocation(startingLocation, this, userID);
  }

  /**
   * Same origin calculation as above, but measured from the clicked view and passed to
   * UserProfileActivity as the point the profile screen opens from.
   */
  private void openProfile(View vRoot, int userID) {
    int[] startingLocation = new int[2];
    vRoot.getLocationOnScreen(startingLocation);
    startingLocation[0] += vRoot.getWidth() / 2;
    UserProfileActivity.startUserProfileFromLocation(startingLocation, this, userID);
  }

  /**
   * Only the notification and logout items change; every other item keeps its current visibility.
   */
  private void setNavMenuVisibility(boolean visibility, Menu menu) {
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).getItemId() == R.id.menu_notification || menu.getItem(i)
          .getItemId() == R.id.menu_logout) {
        menu.getItem(i).setVisible(visibility);
      }
    }
  }

  /**
   * Set in setContentView before setupHeader reads it for the Picasso resize; it stays zero until
   * then.
   */
  int avatarSize;

  /**
   * Sets up the header of the global menu. Menu Header can be a 1)
   * vMenuHeader view prompting the user to register. 2) vloginedMenuHeader
   * view with the details of the user
   */
  private void setupHeader() {
    // setContentView inflates the header into the NavigationView, so index 0 refers to that
    // header.
    View headerLayout = vNavigation.getHeaderView(0); // 0-index header
    // Both header variants live in the same header layout and one is always hidden. Because
    // onResume calls this again, a login or logout made on another screen shows when the user
    // returns.
    if (SessionManager.isRegestered(this)) {
      //User is logged in
      headerLayout.findViewById(R.id.vMenuHeader).setVisibility(View.GONE);
      ivMenuUserProfilePhoto =
          (ImageView) headerLayout.findViewById(R.id.ivMenuUserProfilePhoto);

      TextView ivMenuUserProfileName =
          (TextView) headerLayout.findViewById(R.id.ivMenuUserProfileName);

      headerLayout.findViewById(R.id.vloginedMenuHeader)
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onGlobalMenuHeaderClick(v);
            }
          });

      headerLayout.findViewById(R.id.vloginedMenuHeader).setVisibility(View.VISIBLE);

      // The result is used without a null check, so a registered session is assumed to have a
      // current user.
      final User user = SessionManager.getCurrentUser(this);

      ivMenuUserProfileName.setText(Utils.getUserName(user.username));

      profilePhoto = AppConfig.getUserPhoto(user.photoUrl, user.facebookID, "tiny");

      // Both the memory and network caches are bypassed, so a changed profile photo appears on the
      // next setupHeader call instead of a cached copy. The placeholder stays until the load
      // finishes.
      Picasso.with(this)
          .load(profilePhoto)
          .memoryPolicy(MemoryPolicy.NO_CACHE)
          .networkPolicy(NetworkPolicy.NO_CACHE)
          .placeholder(R.drawable.img_circle_placeholder)
          .resize(avatarSize, avatarSize)
          .centerCrop()
          .transform(new CircleTransformation())
          .into(ivMenuUserProfilePhoto);
    } else {
      headerLayout.findViewById(R.id.vloginedMenuHeader).setVisibility(View.GONE);
      headerLayout.findViewById(R.id.vMenuHeader).setVisibility(View.VISIBLE);
      headerLayout.findViewById(R.id.vMenuHeader)
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // With CLEAR_TOP, if RegisterActivity is already in the back stack, the activities
              // above it are removed instead of a second copy being stacked.
              Intent intent = new Intent(BaseDrawerActivity.this, RegisterActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
            }
          });
    }
  }

  private void setupListener() {
    // Inside the anonymous listener, this would refer to the listener, so the activity is captured
    // here for the helper calls.
    final BaseDrawerActivity outer = this;
    vNavigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
      @Override public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer is closed first for every selection, whatever screen opens next.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
          drawerLayout.closeDrawer(Gravity.LEFT);
        }
        if (menuItem.getItemId() == R.id.menu_logout) {
          Log.d("DDD", "onOptionsItemSelectedonOptionsItemSelected");
          Helper.logoutUser(outer);
          return true;
        } else if (menuItem.getItemId() == R.id.menu_notification) {
          Intent intent = new Intent(BaseDrawerActivity.this, NotificationActivity.class);
          startActivity(intent);
          return true;
        } else if (menuItem.getItemId() == R.id.share_friends) {
          Utils.shareTextUrl(
              outer, getResources().getString(R.string.text_google_play_url_share_title),
              getResources().getString(R.string.text_google_play_url_share_text),
              com.lorrolin.common.AppConfig.GOOGLE_PLAY_URL + getPackageName());
          return true;
        } else if (menuItem.getItemId() == R.id.rate_us) {
          onRateUsClicked();
          return true;
        } else {
          // An unknown item shows a toast but still falls through to return true, so the selection
          // is still treated as handled.
          Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
        }
        return true;
      }
    });
  }

  /**
   * The class named by the main_core_activity string must have a public static
   * startFromCamera(Activity, String), because invoke is given a null receiver. Any failure, such
   * as a missing class or method or an exception thrown inside it, is caught and dropped, so
   * nothing happens.
   */
  private void startFromCamera(String filepath) {
    Log.d("startFromCamera", "startFromCamera");
    try {
      // The main photo activity class is configured by resource name and invoked reflectively
      Class<?> c = Class.forName(getString(R.string.main_core_activity));
      Method method;
      method = c.getMethod("startFromCamera", Activity.class, String.class);
      method.invoke(null, BaseDrawerActivity.this, filepath);
    } catch (Exception exception) {

    }
  }

  /**
   * The ad path is taken only when an ad object exists, its isLoaded() check passes and ADSingleton has
   * not yet flagged one as shown. Setting the flag sends later calls straight to the camera flow.
   * On the ad path, startFromCamera runs only from onAdClosed or onAdFailedToLoad, not here.
   */
  protected void callMainPhoto(final String filepath) {
    try {

      InterstitialAd mInterstitialAd = ADSingleton.getInstance().getmInterstitialAd();
      if (mInterstitialAd != null
          && mInterstitialAd.isLoaded()
          && !ADSingleton.getInstance().isShown()) {
        mInterstitialAd.show();
        ADSingleton.getInstance().setIsShown(true);
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
          @Override public void onAdLoaded() {

          }

          @Override public void onAdFailedToLoad(int errorCode) {
            startFromCamera(filepath);
          }

          @Override public void onAdClosed() {
            startFromCamera(filepath);
          }
        });
      } else {
        startFromCamera(filepath);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only action_search starts anything, but true is returned for every item, so none reaches
   * further handlers.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_search) {
      Log.d("DDD", "11111111onOptionsItemSelectedonOptionsItemSelected");
      Intent intent = new Intent(this, SearchActivity.class);
      startActivity(intent);
    }
    return true;
  }

  /**
   * Called from the logged-in header click; the drawer is closed before the profile opens from the
   * clicked view's position.
   */
  public void onGlobalMenuHeaderClick(final View v) {
    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
      drawerLayout.closeDrawer(Gravity.LEFT);
    }

    User user = SessionManager.getCurrentUser(this);
    openProfile(v, user.id);
  }

  /**
   * When the shared isRefreshed flag is false, it is set to true first so the restarted instance
   * does not loop, and then this instance finishes and relaunches with the same intent.
   * super.onResume and setupHeader still run on the finishing instance.
   */
  @Override public void onResume() {
    if (!com.lorrolin.common.Utils.isRefreshed) {
      com.lorrolin.common.Utils.isRefreshed = true;
      finish();
      startActivity(getIntent());
    }
    super.onResume();
    setupHeader();
  }

  int MEDIA_TYPE_IMAGE = 1;
  File mediaFile;

  /*
  * returning image
  */
  public File getOutputMediaFile(Activity activity, int type) {

    // The folder named IMAGE_DIRECTORY_NAME sits under the app-specific external Pictures
    // directory. The method returns null if that folder cannot be created or if type is not
    // MEDIA_TYPE_IMAGE.
    File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
        IMAGE_DIRECTORY_NAME);

    // Create the storage directory if it does not exist
    if (!mediaStorageDir.exists()) {
      if (!mediaStorageDir.mkdirs()) {
        Log.d(IMAGE_DIRECTORY_NAME,
            "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
        return null;
      }
    }

    // Create a media file name
    String timeStamp =
        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    // The name is IMG_ followed by the yyyyMMdd_HHmmss stamp in the default locale, so two calls
    // within the same second yield the same path.
    if (type == MEDIA_TYPE_IMAGE) {
      // The path is also kept in the mediaFile field, so the last image path stays readable after
      // the call.
      mediaFile = new File(mediaStorageDir.getPath() + File.separator
          + "IMG_"
          + timeStamp
          + ".jpg");
      return mediaFile;
    }
    return null;
  }

  protected Uri fileUri;

  public Uri getOutputMediaFileUri(int type) {
    return Uri.fromFile(getOutputMediaFile(this, type));
  }

  int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
  public File cameraFilePath;

  /**
   * Launching camera app to capture image
   */
  protected void startCamera() {
    // The target path is kept in cameraFilePath because, with EXTRA_OUTPUT, the camera writes the
    // photo to that file and the result Intent need not carry the image.
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    // create a file to save the image
    cameraFilePath = getOutputMediaFile(this, MEDIA_TYPE_IMAGE);

    // The authority is the package name plus ".provider" and must match a provider declared for
    // the app, or getUriForFile throws IllegalArgumentException. The read and write grant flags
    // below let the camera app use this content Uri.
    fileUri = FileProvider.getUriForFile(
        this, getPackageName() + ".provider", cameraFilePath);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

    // start the image capture Intent
    startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
  }

  /**
   * Also used as the log tag when the folder cannot be created.
   */
  String IMAGE_DIRECTORY_NAME = "ZaldeVia";

  /**
   * This activity finishes after launching the feed, so Back from the feed does not return here.
   */
  public void openFeed() {
    Intent intent = new Intent(this, FeedActivity.class);
    startActivity(intent);
    finish();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override protected void setupToolbar() {
    super.setupToolbar();

    // Layouts without a toolbar skip this; otherwise the navigation icon toggles the left drawer
    // open or closed.
    if (getToolbar() != null) {
      getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
          } else {
            drawerLayout.openDrawer(Gravity.LEFT);
          }
        }
      });
    }
  }

  /**
   * Order matters here. The drawer shell must be set before the lookups, the subclass layout must
   * be inflated into flContentRoot before bindViews so its views exist, and drawerLayout,
   * vNavigation and avatarSize must be set before setupHeader and setupListener run.
   */
  @Override public void setContentView(int layoutResID) {
    super.setContentViewWithoutInject(R.layout.activity_drawer);
    avatarSize = (int) getResources().getDimension(R.dimen.global_menu_avatar_size);

    drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
    vNavigation = (NavigationView) findViewById(R.id.vNavigation);
    vNavigation.inflateHeaderView(R.layout.view_global_menu_header);

    ViewGroup vContentRoot = (ViewGroup) findViewById(R.id.flContentRoot);
    LayoutInflater.from(this).inflate(layoutResID, vContentRoot, true);
    bindViews();

    setupHeader();
    setupListener();
    // The first menu item is shown as checked when the screen opens.
    vNavigation.getMenu().getItem(0).setChecked(true);

    // Setup drawer view
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle =
        new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

          @Override public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
          }

          @Override public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
          }
        };

    // The toggle is registered as a drawer listener, and syncState then matches the toolbar icon
    // to the drawer's current open or closed state.
    drawerLayout.addDrawerListener(drawerToggle);
    drawerToggle.syncState();

    if (SessionManager.isRegestered(this)) {
      // The notification item's action view, obtained through MenuItemCompat.getActionView, must be a TextView or this cast
      // throws. It is styled and then passed to getUserNotification.
      TextView view = (TextView) MenuItemCompat.getActionView(vNavigation.getMenu().findItem(R.id.menu_notification));
      view.setGravity(Gravity.CENTER_VERTICAL);
      view.setTypeface(null, Typeface.BOLD);
      view.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent));
      getUserNotification(view);
    } else {
      // Unregistered users do not see the notification or logout items.
      setNavMenuVisibility(false, vNavigation.getMenu());
    }
  }
}
