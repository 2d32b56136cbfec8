/*
 * Shows one user's profile: the header counts, name and avatar come from a profile-info POST, and
 * a RecyclerView pages that user's photos from a second endpoint through UserProfileAdapter.
 * onCreate binds views, builds the tabs, then fires getUserInfo. The info reply stores postCount
 * and, when the photo_id extra is absent or 0, rebuilds the grid so the adapter gets the real
 * count. Every tab switch goes through showImages, which replaces the adapter and its load-more
 * listener; paging stops once a short page arrives. On the owner's own profile the avatar becomes
 * tappable, leading through the storage permission and the image picker to onActivityResult, which
 * scales, saves and uploads the new picture and stores its URL in the session.
 */
package com.lorrolin.socialnetwork.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.google.android.material.tabs.TabLayout;
import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.UserProfileAdapter;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Helper;
import com.lorrolin.socialnetwork.utils.Utils;

import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launched through the static start methods at the bottom, which differ in the extras they set and
 * in whether they finish the calling activity.
 */
public class UserProfileActivity extends AppCompatActivity
{
    /**
     * Request code for the gallery pick started in onbtnLoadPhotoClick and checked in
     * onActivityResult. It shares the value 1 with REQUEST_EXTERNAL_STORAGE without clashing,
     * since permission results and activity results arrive through different callbacks.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Holds the picked image's media-store path at first; onActivityResult then overwrites it with
     * the path of the scaled copy in app storage, which is the file that gets uploaded.
     */
    String picturePath;
    /**
     * Extra key for the screen point the opening tap came from, set by the starter methods below.
     */
    public final static String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    /**
     * Extra key for the profile owner's id. It is read from the intent with a default of -1
     * wherever the id is needed, rather than cached in a field.
     */
    public final static String ARG_PROFILE_USER_ID = "arg_profile_user_id";
    public static final int IMAGE_SIZE = 150;
    /**
     * Start delay in milliseconds for the tab-bar slide in animateUserProfileOptions.
     */
    private static final int USER_OPTIONS_ANIMATION_DELAY = 300;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Form-field names used by uploadImage for the user id, the encoded image and the image
     * extension.
     */
    private String KEY_USER_ID = "user_id";
    private String KEY_USER_IMAGE = "image";
    private String KEY_IMAGE_EXTENSION = "img_ext";
    /**
     * Total post count from the profile-info reply. It is 0 until that reply arrives and is handed
     * to every new adapter built by the grid and list setup.
     */
    private int postCount = 0;

    /**
     * Extra key for a tab id; setupTabs uses it to decide whether a photo_id other than 0, 1 or -1
     * opens the private tab.
     */
    public final static String ARG_TAB_ID = "arg_tab_id";
    /**
     * Self reference for the anonymous listeners, passed as the Activity to Helper and to the
     * follow pages.
     */
    final UserProfileActivity outer = this;

    /**
     * Permission requested by verifyStoragePermissions before the gallery is opened.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    RecyclerView rvUserProfile;
    TabLayout tlUserProfileTabs;
    ImageView ivUserProfilePhoto;
    ProgressDialog loading;
    TextView btnEditProfile;
    TextView btnFollow;
    /**
     * Lock tab, created only on the viewer's own profile. It stays null otherwise, which setupTabs
     * checks before selecting it.
     */
    TabLayout.Tab tabPrivate;

    TextView userFullName;
    TextView username;
    TextView userPostsCount;
    TextView userFollowersCount;
    TextView userFollowingCount;
    LinearLayout userFollowersLinear;
    LinearLayout userFollowingLinear;

    /**
     * Signed-in user from SessionManager, or null when nobody is logged in; the follow button
     * refreshes it on each click.
     */
    User currentU;
    TabLayout.Tab tListsmall;
    TabLayout.Tab tListLarg;

    private Helper helper = new Helper();

    TextView noPhotoYet;
    /**
     * Position of the last selected tab, handed to each new UserProfileAdapter; 2 means the
     * private grid.
     */
    int selectedTab = 0;

    View vUserDetails;
    View vUserProfileRoot;
    View vUserStats;

    int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        rvUserProfile = (RecyclerView) findViewById(R.id.rvUserProfile);
        noPhotoYet = (TextView) findViewById(R.id.noPhotoYet);
        tlUserProfileTabs = (TabLayout) findViewById(R.id.tlUserProfileTabs);
        ivUserProfilePhoto = (ImageView) findViewById(R.id.ivUserProfilePhoto);
        btnEditProfile = (TextView) findViewById(R.id.btnEditProfile);
        vUserDetails = findViewById(R.id.vUserDetails);
        btnFollow = (TextView) findViewById(R.id.btnFollow);
        vUserStats = findViewById(R.id.vUserStats);
        vUserProfileRoot = findViewById(R.id.vUserProfileRoot);

        userFullName = (TextView) findViewById(R.id.user_name);
        username = (TextView) findViewById(R.id.username);
        userPostsCount = (TextView) findViewById(R.id.userPostsCount);
        userFollowersCount = (TextView) findViewById(R.id.userFollowersCount);
        userFollowingCount = (TextView) findViewById(R.id.userFollowingCount);
        userFollowersLinear = (LinearLayout) findViewById(R.id.userFollowersLinear);
        userFollowingLinear = (LinearLayout) findViewById(R.id.userFollowingLinear);

        // Edit opens ActivityEditProfile and finishes this screen, so returning from editing does
        // not land back on this instance.
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(UserProfileActivity.this, ActivityEditProfile.class);
                startActivity(i);
                finish();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
        setSupportActionBar(toolbar);

        final UserProfileActivity outer = this;

        // The back arrow clears the shared isChanged flag, then replays a BACK key press as a down
        // event followed by an up event, so it goes through the same back handling as the hardware
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.d("uuuuuuuuuu", "pppppppppp");

                com.lorrolin.common.Utils.isChanged = false;
                outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
                outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
            }
        });

        SessionManager.getCurrentUser(getApplicationContext());

        // Read before getUserInfo is issued, because the avatar load in its reply resizes to this
        // size.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);

        currentU = SessionManager.getCurrentUser(getApplicationContext());

        // Both extras default to -1 when absent. tId is the photo_id extra and decides which tab
        // setupTabs selects.
        int profileUserId = getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);
        int tId = getIntent().getIntExtra("photo_id", -1);

        // Tabs are built before the info request, so a tab picked from tId loads while postCount
        // is still 0. The info reply rebuilds the grid with the real count only when photo_id is
        // absent or 0.
        setupTabs(profileUserId, currentU, tId);

        getUserInfo();


        // The owner sees Edit with Follow hidden and the owner's empty-state text; everyone else,
        // guests included, gets the public empty-state text and a Follow handler.
        if ((currentU != null && currentU.id == profileUserId)) {
            btnFollow.setVisibility(View.GONE);
            btnEditProfile.setVisibility(View.VISIBLE);
            noPhotoYet.setText(R.string.no_photos);
        } else {
            noPhotoYet.setText(R.string.public_profile_no_photos);
            btnEditProfile.setVisibility(View.GONE);
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The session is read again at click time, so a login made after the screen
                    // opened counts. With no session the click goes to registration instead.
                    currentU  = SessionManager.getCurrentUser(UserProfileActivity.this);
                    if ( currentU == null)
                    {
                        Intent intent = new Intent(UserProfileActivity.this, RegisterActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return;
                    }
                    // Follow or unfollow is chosen from the button's current label, which
                    // getUserInfo sets from the server's follow flag. Helper receives the button
                    // so it can update it.
                    if(btnFollow.getText().equals(getString(R.string.button_follow))){
                        helper.follow(currentU.id, profileUserId, btnFollow, outer);
                    }
                    else{
                        helper.unFollow(currentU.id, profileUserId, btnFollow, outer);
                    }
                }
            });
        }

        getIntent().getIntExtra("arg_tab_id", -1);
    }

    /**
     * Makes the avatar tappable only when the signed-in user owns this profile; the tap starts the
     * permission check that leads to the gallery pick. It is called from the info reply, so the
     * avatar is not tappable before that reply arrives.
     */
    private void addImageLisener(ImageView ivUserProfilePhoto) {
        int profileUserId = getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);
        User currentUser = SessionManager.getCurrentUser(UserProfileActivity.this);
        if (currentUser != null && currentUser.id == profileUserId) {
            ivUserProfilePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verifyStoragePermissions(outer);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the picker-upload dialog held in the loading field, so it does not outlive the
        // window.
        if (loading != null) {
            loading.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the storage request is handled. On grant the gallery opens; on denial, or on a
        // cancelled request with empty grantResults, nothing happens.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onbtnLoadPhotoClick();
                }
                return;
            }
        }
    }

    private void getUserInfo() {
        // POSTs the viewer and profile ids to the profile-info endpoint. The reply fills the
        // counters, name, username, follow label and avatar, wires the follower and following
        // taps, and triggers the first grid load.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppConfig.URL_USER_PROFILE_INFO, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("88888888=", "" + response);
                    boolean error = jsonObject.getBoolean("error");
                    // Profile id captured once for the two follow-list listeners below.
                    final int uId = getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);

                    userFollowingLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Guests are sent to registration with CLEAR_TOP instead of to the
                            // follow list.
                            if ( !SessionManager.isRegestered(UserProfileActivity.this))
                            {
                                Intent intent = new Intent(UserProfileActivity.this, RegisterActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                return;
                            }

                            int[] startingLocation = new int[2];
                            userFollowingLinear.getLocationOnScreen(startingLocation);
                            // Shifts the start x to the view's horizontal centre: a view at x=100
                            // that is 200 px wide gives 200. The y value stays at the top edge.
                            startingLocation[0] += userFollowingLinear.getWidth() / 2;
                            FollowPageActivity.startFollowPageFromLocation(startingLocation, outer, uId);
                        }
                    });

                    userFollowersLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if ( !SessionManager.isRegestered(UserProfileActivity.this))
                            {
                                Intent intent = new Intent(UserProfileActivity.this, RegisterActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                return;
                            }

                            int[] startingLocation = new int[2];
                            userFollowersLinear.getLocationOnScreen(startingLocation);
                            startingLocation[0] += userFollowersLinear.getWidth() / 2;
                            FollowersPageActivity.startFollowersPageFromLocation(startingLocation, outer, uId);
                        }
                    });

                    // getInt throws if a count is missing. The catch below then skips every later
                    // update in this block, including the avatar and the avatar tap.
                    userFollowersCount.setText("" + jsonObject.getInt("followers_count"));
                    userFollowingCount.setText("" + jsonObject.getInt("following_count"));
                    userPostsCount.setText("" + jsonObject.getInt("post_count"));
                    userFullName.setText(jsonObject.getString("name"));
                    // The username is shown only when it has at least two characters and is not
                    // the literal text "null", which org.json's getString returns for a JSON null.
                    // A value of "a" or "" leaves the view in its layout state.
                    if (jsonObject.getString("username") != null && !"".equals(jsonObject.getString("username")) && jsonObject.getString("username").length() > 1 && !"null".equals(jsonObject.getString("username"))
                            ) {
                        String uname = Utils.getUserName(jsonObject.getString("username"));
                        username.setText("@" + uname);
                        username.setVisibility(View.VISIBLE);
                    }
                    // postCount is stored before the grid rebuild so the new adapter receives it.
                    // The rebuild happens when photo_id is -1 (absent) or 0, which leaves a list
                    // or private tab chosen in setupTabs in place.
                    postCount = jsonObject.getInt("post_count");
                    if (getIntent().getIntExtra("photo_id", -1) == -1)
                        setupUserProfileGrid(1);

                    if (getIntent().getIntExtra("photo_id", -1) == 0)
                        setupUserProfileGrid(1);

                    // The label set here is what the follow click reads to choose between follow
                    // and unfollow.
                    if (jsonObject.getBoolean("follow")) {
                        btnFollow.setText(R.string.button_following);
                    } else {
                        btnFollow.setText(R.string.button_follow);
                    }
                    helper.correctColors(btnFollow, outer);

                    // Construct the image URL
                    String profilePhoto = AppConfig.getUserPhoto(jsonObject.getString("photo_url"), jsonObject.getString("fb_id"), "small");

                    Log.d("this.profilePhoto =", profilePhoto);

                    // Get user profile photo
                    Picasso.with(getApplicationContext()).load(profilePhoto).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.img_circle_placeholder).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation()).into(ivUserProfilePhoto, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                            Picasso.with(getApplicationContext()).load(AppConfig.getUrlUserDefaultPhoto("small")).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.img_circle_placeholder).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation()).into(ivUserProfilePhoto);

                        }
                    });

                    addImageLisener(ivUserProfilePhoto);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("UserProfileActivity", "=============================" + response);
            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // A failed info request shows the server-error text in the empty-state label and
                // skips the grid rebuild.
                noPhotoYet.setText(R.string.no_server_error);
                noPhotoYet.setVisibility(View.VISIBLE);
            }
        }
        ) {
            // Form body: user_id1 is the viewer (0 for guests), user_id2 is the profile owner from
            // the extra, and show_png is fixed at 1.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new Hashtable<String, String>();
                int uId = getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);

                Log.d( "uuuuuuuuuuuuuuuuuuu=",""+uId );
                User currentU = SessionManager.getCurrentUser(UserProfileActivity.this);

                params.put("user_id1", "" + (currentU != null ? currentU.id : 0));
                params.put("user_id2", "" + uId);
                params.put("show_png", "1");

                return params;
            }
        };

        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Adds the grid and list tabs, plus the lock tab for the owner, then attaches the listener and
     * selects a tab from tId. The listener is attached after the tabs are added, so adding them
     * loads nothing; only a later selection calls the setup methods.
     */
    private void setupTabs(int profileUserId, User currentUser, int tId) {

        // Create tabs
        tListLarg = tlUserProfileTabs.newTab().setIcon(R.drawable.ic_list_white);
        tListsmall = tlUserProfileTabs.newTab().setIcon(R.drawable.ic_grid_on_white);
        tlUserProfileTabs.addTab(tListsmall);
        tlUserProfileTabs.addTab(tListLarg);
        if (currentUser != null && currentUser.id == profileUserId) {
            // Add 3rd tab for own user profile only
            tabPrivate = tlUserProfileTabs.newTab();
            tabPrivate.setIcon(R.drawable.lock);
            tlUserProfileTabs.addTab(tabPrivate);
        }

        tlUserProfileTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the public grid, 1 the single-column list and 2 the private grid.
                // Each of them calls into showImages, which builds a fresh adapter.
                int tabPosition = tab.getPosition();
                selectedTab = tabPosition;
                if (tabPosition == 0) {
                    // First tab is the user profile grid
                    setupUserProfileGrid(1);
                } else if (tabPosition == 1) {
                    // Second tab is the user profile list
                    setupUserProfileList();
                }
                if (tabPosition == 2) {
                    // Third tab is the user profile grid for private images
                    setupUserProfileGrid(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // tId 0 selects the grid and 1 the list. Any other value except -1 selects the private
        // tab, but only on the owner's profile and only when no arg_tab_id extra was given.
        // Reselecting a tab reaches onTabReselected, which loads nothing.
        if (tId == 0)
            tListsmall.select();
        else if (tId == 1)
            tListLarg.select();
        else if (tId != -1 && tabPrivate != null) {
            int tab = getIntent().getIntExtra("arg_tab_id", -1);
            if (tab == -1)
                tabPrivate.select();
        }

    }

    /**
     * isPublic is 1 for the public photos and 0 for the private ones. It picks the empty-state
     * text and is sent to the server as is_public.
     */
    private void setupUserProfileGrid(int isPublic) {
        correctText(isPublic);

        // Three columns, laid out vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        rvUserProfile.setLayoutManager(layoutManager);


        showImages(0, postCount, isPublic);

    }

    /**
     * The list view always shows the public photos in one column, so correctText(1) picks the
     * public empty-state text.
     */
    private void setupUserProfileList() {


        correctText(1);

        Log.d("setupUserProfileList", "aaaaaaaaaaaa");
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        rvUserProfile.setLayoutManager(layoutManager);


        showImages(1, postCount, 1);

    }

    /**
     * Hides the empty-state label and sets the text it will show if the first page fails: the
     * private text, the owner's public text, or the visitor's text.
     */
    private void correctText(int isPublic) {
        noPhotoYet.setVisibility(View.GONE);

        if (isPublic == 0)
            noPhotoYet.setText(R.string.private_no_photos);
        else {
            User currentU = SessionManager.getCurrentUser(UserProfileActivity.this);
            int profileUserId = getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);

            if (currentU != null && currentU.id == profileUserId)
                noPhotoYet.setText(R.string.no_photos);
            else
                noPhotoYet.setText(R.string.public_profile_no_photos);
        }

    }


    private UserProfileAdapter userPhotosAdapter;
    private String profilePhoto;


    private int avatarSize;
    private boolean stop = false;


    /**
     * Creates a new adapter on every call, so paging restarts and the stop flag is cleared. isList
     * 1 uses setCellSize; a grid call (isList 0) uses setCellSizeToThree. The adapter calls
     * onLoadMore with a page number, the reply appends PhotoItems, and notifyDataSetChanged plus
     * setLoaded let it ask again.
     */
    private void showImages(final int isList, int postCount, final int isPublic) {
        int uId = getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);

        userPhotosAdapter = new UserProfileAdapter(UserProfileActivity.this, rvUserProfile, postCount, uId, selectedTab);

        rvUserProfile.setAdapter(userPhotosAdapter);
        userPhotosAdapter.clear();
        stop = false;
        if (isList == 1) {
            userPhotosAdapter.setCellSize();
        } else if (isPublic == 0 || isList == 0) {
            userPhotosAdapter.setCellSizeToThree();
        }

        if (userPhotosAdapter != null)
            userPhotosAdapter.resetItemCount();

        if (userPhotosAdapter.getOnLoadMoreListener() == null) {
            userPhotosAdapter.setOnLoadMoreListener(new UserProfileAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore(final int position) {
                    // Once a short page has been seen, further load requests return at once
                    // without a network call.
                    if ( stop) return;
                    Log.e("haint", "Load More");

                    com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppConfig.URL_PROFILE_IMAGES_GET, new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            JSONObject jsonObject;
                            try {
                                userPhotosAdapter.getFeedItems();

                                jsonObject = new JSONObject(response);
                                JSONArray userPhotos = jsonObject.getJSONArray("photos");

                                // A page shorter than AppConfig.RESULT_PER_PAGE is taken as the
                                // last one. Its items are still added below, and stop only blocks
                                // the requests that follow.
                                if ( userPhotos.length() < AppConfig.RESULT_PER_PAGE  )
                                {
                                    stop = true;
                                }

                                for (int i = 0; i < userPhotos.length(); i++) {

                                    JSONObject photo = userPhotos.getJSONObject(i);

                                    UserProfileAdapter.PhotoItem item = new UserProfileAdapter.PhotoItem();
                                    // Each photo's path is built from pic_name and type; id and
                                    // user_id are copied straight from the item.
                                    item.photoPath = Helper.getPicPath(photo.getString("pic_name"), photo.getString("type"));
                                    item.photoid = photo.getInt("id");
                                    item.userId = photo.getInt("user_id");
                                    userPhotosAdapter.addFeedItem(item);
                                }
                            } catch ( Exception e) {

                                // Any parse failure, such as a reply with no photos array, shows
                                // the empty-state label only on page 1. On later pages the photos
                                // already loaded stay and the label stays hidden.
                                if ( position == 1)
                                    noPhotoYet.setVisibility(View.VISIBLE);
                                else
                                    noPhotoYet.setVisibility(View.GONE);
                            }
                            // Reached on both the success path and the parse-failure path, so the
                            // adapter's loading state is released either way.
                            userPhotosAdapter.notifyDataSetChanged();
                            userPhotosAdapter.setLoaded();
                            Log.d("UserProfileActivity", "=============================" + response);

                        }

                    }, new com.android.volley.Response.ErrorListener() {


                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // Network errors also release the loading state, so the adapter can
                            // ask for more later.
                            userPhotosAdapter.setLoaded();
                        }
                    }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Posting parameters
                            Map<String, String> params = new Hashtable<String, String>();
                            int uId = getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);

                            Log.d( "uuuuuuuuuuuuuuuuuuu=",""+uId );

                            // Form body: the profile owner id, is_public as passed to showImages,
                            // the page number given by the adapter, and show_png fixed at 1.
                            params.put("user_id", "" + uId);
                            params.put("is_public", "" + isPublic);
                            params.put("page", "" + position);
                            params.put("show_png", "1");
                            return params;
                        }

                    };

                    Volley.newRequestQueue(UserProfileActivity.this).add(request);
                }
            });
        }

        userPhotosAdapter.init();

    }


    /**
     * Slides the root, avatar and details down from one own-height above their place over 300 ms,
     * staggered by 0, 100 and 200 ms, then fades the stats in from 400 ms. Animators without
     * start() still begin on the next frame.
     */
    private void animateUserProfileHeader() {
        vUserProfileRoot.setTranslationY(-vUserProfileRoot.getHeight());
        ivUserProfilePhoto.setTranslationY(-ivUserProfilePhoto.getHeight());
        vUserDetails.setTranslationY(-vUserDetails.getHeight());
        vUserStats.setAlpha(0);

        vUserProfileRoot.animate().translationY(0).setDuration(300).setInterpolator(INTERPOLATOR);
        ivUserProfilePhoto.animate().translationY(0).setDuration(300).setStartDelay(100).setInterpolator(INTERPOLATOR);
        vUserDetails.animate().translationY(0).setDuration(300).setStartDelay(200).setInterpolator(INTERPOLATOR);
        vUserStats.animate().alpha(1).setDuration(200).setStartDelay(400).setInterpolator(INTERPOLATOR).start();
    }

    /**
     * The tab bar slides down from one height above its place over 300 ms, after
     * USER_OPTIONS_ANIMATION_DELAY.
     */
    private void animateUserProfileOptions() {
        tlUserProfileTabs.setTranslationY(-tlUserProfileTabs.getHeight());
        tlUserProfileTabs.animate().translationY(0).setDuration(300).setStartDelay(USER_OPTIONS_ANIMATION_DELAY).setInterpolator(INTERPOLATOR);
    }


    /**
     * Uploads a bitmap as an encoded form field to the profile-upload endpoint behind a
     * non-cancellable progress dialog. On an error-free reply, the new URL is shown in the avatar
     * and saved into the session user.
     */
    private void uploadImage(final Bitmap bitmap, final String imgExt) {
        // Showing progress dialog while uploading.

        final ProgressDialog loading = ProgressDialog.show(this, getString(R.string.text_uploading), getString(R.string.text_wait), false, false);

        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppConfig.URL_IMAGE__PROFILE_UPLOAD, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismiss the progress dialog after receiving response from server.

                loading.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    // Only a reply whose error flag is false changes the avatar and the session. A
                    // parse failure leaves both as they were, with the dialog already dismissed.
                    if (!error) {
                        String url = jsonObject.getString("photo_url");
                        Picasso.with(getApplicationContext()).load(url).placeholder(R.drawable.img_circle_placeholder).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation()).into(ivUserProfilePhoto);

                        User currentU = SessionManager.getCurrentUser(UserProfileActivity.this);
                        // Stores the new URL on the session user, so code reading SessionManager
                        // afterwards sees it.
                        currentU.photoUrl = url;
                        SessionManager.setCurrentUser(currentU, UserProfileActivity.this);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("PublishActivity", "=============================" + response);

            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

                loading.dismiss();

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Converting Bitmap to String.
                String image = com.lorrolin.common.Helper.getStringImage(bitmap);

                // Posting parameters
                Map<String, String> params = new Hashtable<String, String>();
                // Fields: the user id from the session, the encoded image and its extension, under
                // the KEY_ names.
                User currentU = SessionManager.getCurrentUser(UserProfileActivity.this);
                Log.d("PublishActivity", "uuuuuuuuuuuuuuuuuuuuu=" + currentU.id);
                params.put(KEY_USER_ID, "" + currentU.id);
                params.put(KEY_USER_IMAGE, image);
                params.put(KEY_IMAGE_EXTENSION, imgExt);
                return params;
            }

        };

        Volley.newRequestQueue(this).add(request);
    }


    /**
     * Handles the gallery pick. It resolves the file path through the media store's DATA column
     * and decodes a bitmap, or uses a bundled default when no path comes back. It passes the
     * bitmap through scaleDown with 150, writes it as profile_image.jpg in private app storage,
     * and uploads that file with UploadFileAsync.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            // Get the Image from data
            Uri selectedImage = data.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);

            final String file_extn = "jpg";

            Bitmap pickedBitmap;
            cursor.close();

            // A null DATA path falls back to R.drawable.default_small. Otherwise the bitmap is
            // decoded from the content URI, not from the path, sampled at 150 by 150.
            if (picturePath == null) {
                pickedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_small);
            } else {

                pickedBitmap = com.lorrolin.common.Utils.decodeSampledBitmapFromUri(UserProfileActivity.this, data.getData(), 150, 150);
            }

            try {
                Bitmap bitmap = com.lorrolin.common.Utils.scaleDown(pickedBitmap, 150, true);

                // MODE_PRIVATE overwrites the same file on every pick, and picturePath is pointed
                // at it so the upload sends the scaled copy rather than the original.
                FileOutputStream fOut = openFileOutput("profile_image.jpg", MODE_PRIVATE);
                picturePath = getFilesDir() + "/profile_image.jpg";

                byte[] byteArray = com.lorrolin.common.Utils.bitmapToByteArray3(bitmap, file_extn);


                fOut.write(byteArray);
                fOut.flush();
                fOut.close();

                // Stored in the loading field so onDestroy dismisses it; the dialog is handed to
                // UploadFileAsync along with the file path.
                loading = ProgressDialog.show(UserProfileActivity.this, getString(R.string.text_uploading), getString(R.string.text_wait), false, false);

                UploadFileAsync uploadAsyncTask = new UploadFileAsync(new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(final String url) {


                        // Picasso's into() must run on the main thread, so it is posted through
                        // runOnUiThread whatever thread delivers the callback. The session update
                        // below touches no view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback's value is turned into the small-size profile
                                // picture URL, and caching is off so the replaced image is fetched
                                // again.
                                String photoUrl = Helper.getProfilePicPath(url, "small");
                                Picasso.with(getApplicationContext()).load(photoUrl).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.img_circle_placeholder).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation()).into(ivUserProfilePhoto);

                            }
                        });
                        // The session stores the value from the callback, not the derived small
                        // URL.
                        User currentU = SessionManager.getCurrentUser(UserProfileActivity.this);
                        currentU.photoUrl = url;
                        SessionManager.setCurrentUser(currentU, UserProfileActivity.this);

                    }
                }, picturePath, loading, this);
                uploadAsyncTask.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the system picker over external images; the choice returns to onActivityResult under
     * RESULT_LOAD_IMAGE.
     */
    public void onbtnLoadPhotoClick() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, RESULT_LOAD_IMAGE);

    }

    /**
     * With READ_EXTERNAL_STORAGE already granted, the picker opens at once. Otherwise the system
     * prompt is shown, and onRequestPermissionsResult opens the picker on grant.
     */
    public void verifyStoragePermissions(Activity activity) {


        // Check if we have read permission
        int permission = androidx.core.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            androidx.core.app.ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            onbtnLoadPhotoClick();
        }


    }

    /**
     * Opens a profile and keeps the caller on the back stack.
     */
    public static void startUserProfileFromLocation(int[] startingLocation, Activity startingActivity, int uId) {

        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(ARG_PROFILE_USER_ID, uId);

        startingActivity.startActivity(intent);
    }

    /**
     * Sets the same extras as startUserProfileFromLocation, but finishes the caller.
     */
    public static void startUserProfileFromLocation2(int[] startingLocation, Activity startingActivity, int uId) {

        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(ARG_PROFILE_USER_ID, uId);

        startingActivity.startActivity(intent);
        startingActivity.finish();
    }

    /**
     * Sets ARG_TAB_ID but no photo_id, so setupTabs sees tId -1 and selects no tab itself;
     * finishes the caller.
     */
    public static void startUserProfileByUserId(Activity source, int uId, int tId) {

        Intent intent = new Intent(source, UserProfileActivity.class);
        intent.putExtra(ARG_PROFILE_USER_ID, uId);
        intent.putExtra(ARG_TAB_ID, tId);
        source.startActivity(intent);
        source.finish();
    }

    /**
     * pId goes in as photo_id, which setupTabs reads as the tab choice: 0 for the grid, 1 for the
     * list, and other values except -1 for the private tab on the owner's profile. Finishes the
     * caller.
     */
    public static void startUserProfileFromImageActivity(int[] startingLocation, Activity startingActivity, int uId, int pId) {

        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra("photo_id", pId);
        intent.putExtra(ARG_PROFILE_USER_ID, uId);

        startingActivity.startActivity(intent);
        startingActivity.finish();
    }

    /**
     * Sets the same extras as startUserProfileFromImageActivity, but leaves the caller running.
     */
    public static void startUserProfileFromPrivateSave(int[] startingLocation, Activity startingActivity, int uId, int pId) {

        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra("photo_id", pId);
        intent.putExtra(ARG_PROFILE_USER_ID, uId);

        startingActivity.startActivity(intent);
    }

}
