/*
 * Runs a photo feed in a RecyclerView. It builds the list, pages photos in from the server, and
 * answers taps on each feed item and on its context menu. setupFeed must run first: it installs a
 * layout manager, replaces the adapter given to the constructor with a new FeedAdapter, and
 * registers a load-more callback that posts page requests and appends the parsed items. The item
 * actions (like, delete, report, copy link, share) read the item at the tapped position from the
 * adapter's list and send Volley POST requests. When the server replies, they update or remove
 * items in that list. The page counter, the stop and in-progress flags, and the current dialog are
 * fields shared by these callbacks.
 */
package com.lorrolin.socialnetwork.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.UserProfileActivity;
import com.lorrolin.socialnetwork.adapter.FeedAdapter;
import com.lorrolin.socialnetwork.adapter.FeedAdapter.FeedItem;
import com.lorrolin.socialnetwork.view.FeedContextMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedHelper implements FeedAdapter.OnFeedItemClickListener, FeedContextMenu.OnFeedContextMenuItemClickListener
{
    /**
     * Result code that deleteFile compares the incoming code against.
     */
    private static int RESULT_SHARE_IMAGE = 5;
    /**
     * Holds the dialog last built by onMoreClick or onReportClick. Each of those calls overwrites
     * it, so dismisDialog reaches only the most recent one.
     */
    androidx.appcompat.app.AlertDialog alertDialogObject;
    File cachePath;
    /**
     * Name of the private file last written by getLocalBitmapUri. It is reassigned on every share.
     */
    private String imageSharePath = "";
    /**
     * Set to true by scrollToFeedId once the target photo is found among the loaded items.
     */
    boolean isScrollTo = false;
    /**
     * Last page number requested. It is 0 before any load and is incremented before each request,
     * so the first request sends page 1 and the second sends page 2.
     */
    private int page = 0;
    /**
     * Becomes true once a reply brings fewer photos than AppConfig.RESULT_PER_PAGE. From then on,
     * onLoadMore returns at once and no further pages are requested.
     */
    private boolean stop = false;
    /**
     * True while a page request is in flight, so a second load-more call neither sends an
     * overlapping request nor advances page twice. Both the success and the error listener clear
     * it.
     */
    private boolean inProgres = false;
    LinearLayout imgTopLayout = null;
    /**
     * Output format for the bitmap being shared. shareItem sets it from the URL's extension.
     */
    boolean isPng = false;
    Activity activity;
    FeedAdapter feedAdapter;
    RecyclerView rvFeed;

    /**
     * Only stores the references and sets nothing up. setupFeed later replaces fAdapter with an
     * adapter of its own.
     */
    public FeedHelper(Activity act, FeedAdapter fAdapter, RecyclerView rview)
    {
        activity = act;
        feedAdapter = fAdapter;
        rvFeed = rview;
    }


    public void deleteFile(Intent intent, int resultCode) {

        if (resultCode == RESULT_SHARE_IMAGE) {
        }
    }


    /**
     * Dismisses the stored dialog and clears the field, so a second call does nothing. It does
     * nothing when no dialog is stored.
     */
    public void dismisDialog() {
        if(alertDialogObject!=null)
        {
            alertDialogObject.dismiss();
            alertDialogObject=null;
        }
    }

    public FeedAdapter getFeedAdapter() {
        return feedAdapter;
    }

    /**
     * Compresses the bitmap into share_image.png or share_image.jpg in the app's private files
     * directory, overwriting any earlier file of that name. It then wraps the file in a
     * FileProvider content URI so another app can read it. PNG is written at quality 100 and JPEG
     * at 80. On an IOException the stack trace is printed and null is returned.
     */
    public Uri getLocalBitmapUri(Bitmap bmp, boolean isPng) {
        Uri bmpUri = null;
        try {


            imageSharePath = "share_image." + (isPng ? "png" : "jpg");
            FileOutputStream outputStream = activity.openFileOutput(imageSharePath, Context.MODE_PRIVATE);
            if (isPng) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            }
            outputStream.close();

            // The authority is the package name plus ".provider". FileProvider.getUriForFile needs
            // a provider registered under exactly this authority that covers the files directory.
            String authority =activity.getPackageName()+".provider";
            File newFile = new File(activity.getFilesDir()+"/"+ imageSharePath);

            bmpUri = FileProvider.getUriForFile(activity, authority, newFile);


        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Builds the full image URL for the item at position. Gif items go through Helper.getGifPath,
     * and every other type goes through Helper.getPicPath with the type passed along.
     */
    public String getPhotoPath(int position) {
        String imageUrl = null;
        if (!"gif".equals(feedAdapter.getFeedItems().get(position).type))
            imageUrl = Helper.getPicPath(feedAdapter.getFeedItems().get(position).picPath, feedAdapter.getFeedItems().get(position).type);
        else
            imageUrl = Helper.getGifPath(feedAdapter.getFeedItems().get(position).picPath);

        return imageUrl;
    }

    @Override
    public void onCancelClick(int position) {

    }

    @Override
    public void onCopyShareUrlClick(int position) {
        // Puts the item's picture URL on the clipboard as plain text. For gif items this is the
        // getPicPath form, not the gif path that sharing uses.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("LorroLin_photo_url", Helper.getPicPath(feedAdapter.getFeedItems().get(position).picPath, feedAdapter.getFeedItems().get(position).type));
        clipboard.setPrimaryClip(clip);
    }


    @Override
    public void onDeleteClick(final int position) {
        // The photo id is read before the dialog opens and is captured for the request parameters.
        final int photo_id = feedAdapter.getFeedItems().get(position).id;
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // On confirmation, photo_id is posted to the delete endpoint. The item is
                    // removed locally only after the server answers, whatever the body says.
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_IMAGE_DELETE,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {


                                        // Removes the entry at the index captured when the dialog
                                        // was built, then redraws the whole list.
                                        feedAdapter.getFeedItems().remove(position);
                                        feedAdapter.notifyDataSetChanged();
                                    }
                                }, new Response.ErrorListener() {

                            // A failed request leaves the list as it was.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() {

                                Map<String, String> params = new Hashtable<String, String>();

                                params.put("photo_id", "" + photo_id);


                                return params;
                            }

                        };
                        Volley.newRequestQueue(activity).add(stringRequest);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.text_delete_title).setMessage(activity.getString(R.string.text_delete_confirm)).setPositiveButton(activity.getString(R.string.delete_yes), dialogClickListener)
                .setNegativeButton(activity.getString(R.string.delete_no), dialogClickListener).show();

    }


    /**
     * Sends the current user's id, or 0 when there is no session user, along with the photo id.
     * The reply's like_count and like_ids overwrite the item's fields in place and the adapter
     * redraws. A reply that doesn't parse is ignored. If like_count is read but like_ids is
     * missing, likeCount is updated and likeIds is not.
     */
    @Override
    public void onLikeClick(int position)
    {
        Log.d("position=", "" + position);
        // The item object is captured rather than its index, so the reply updates this photo even
        // if the list changes in the meantime.
        final FeedItem item = feedAdapter.getFeedItems().get(position);
        // The answer holds the photo's likes after this user's like or take-back.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_IMAGE_LIKE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            item.likeCount = jObj.getInt("like_count");
                            item.likeIds = jObj.getString("like_ids");
                            feedAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                }, null) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                User user = SessionManager.getCurrentUser(activity);
                params.put("user_id", "" + (user != null ? user.id : 0));
                params.put("photo_id", "" + item.id);
                return params;
            }

        };
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    @Override
    public void onMoreClick(View view, final int position) {
        // The owner id is read up front to decide below whether delete is offered.
        final int ownerId = feedAdapter.getFeedItems().get(position).userId;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.view_context_menu, null);
        // Kept in a field so each button handler can hide or dismiss it before running its action,
        // and so dismisDialog can reach it.
        alertDialogObject = builder.create();
        alertDialogObject.setView(dialogLayout);

        Button btnReport = (Button) dialogLayout.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Report dismisses the menu fully, because onReportClick opens its own dialog and
                // stores it in alertDialogObject in place of this one.
                alertDialogObject.dismiss();

                onReportClick(position);


            }
        });

        Button btnSharePhoto = (Button) dialogLayout.findViewById(R.id.btnSharePhoto);
        btnSharePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Share, copy and delete only hide the menu, so the dialog object stays in
                // alertDialogObject until dismisDialog or the next menu replaces it.
                alertDialogObject.hide();
                onSharePhotoClick(position);


            }
        });


        Button btnCopyShareUrl = (Button) dialogLayout.findViewById(R.id.btnCopyShareUrl);
        btnCopyShareUrl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                alertDialogObject.hide();
                onCopyShareUrlClick(position);


            }
        });

        Button btnDeletePhoto = (Button) dialogLayout.findViewById(R.id.btnDeletePhoto);
        btnDeletePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogObject.hide();
                onDeleteClick(position);
            }
        });


        // Only the photo owner (or user 27) may delete
        User user = SessionManager.getCurrentUser(activity);
        // When there is no session user, the delete button stays hidden.
        if (user != null && user.id == ownerId) {
            btnDeletePhoto.setVisibility(View.VISIBLE);
        } else {
            btnDeletePhoto.setVisibility(View.GONE);
            if (user != null && user.id == 27) {
                btnDeletePhoto.setVisibility(View.VISIBLE);
            }
        }
        // Showing a dialog for an activity that is finishing can fail, so the menu is shown only
        // while the activity is still alive.
        if (!activity.isFinishing()) {
            alertDialogObject.show();
        }
    }

    @Override
    public void onProfileClick(View view, int userId)
    {
        // Takes the tapped view's screen position and moves x to its horizontal centre. For
        // example, a view at x=100 that is 80 wide gives 140. The profile screen uses this as its
        // start point, and overridePendingTransition(0, 0) turns off the default activity
        // transition.
        int[] startingLocation = new int[2];
        view.getLocationOnScreen(startingLocation);
        startingLocation[0] += view.getWidth() / 2;
        UserProfileActivity.startUserProfileFromLocation(startingLocation, activity,userId);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onReportClick(final int position) {
        final int photo_id = feedAdapter.getFeedItems().get(position).id;
        // Lists two reasons. Index 0 is sent as "spam", and any other index is sent as
        // "inappropriate".
        final CharSequence[] reportReasons = {activity.getString(R.string.text_spam_1), activity.getString(R.string.text_spam_2)};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.text_report_title));
        builder.setItems(reportReasons, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                final String reason = (which == 0) ? "spam" : "inappropriate";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_IMAGE_REPORT,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {


                                // On any reply, the reported photo is removed from this feed at
                                // the index captured when the menu opened.
                                feedAdapter.getFeedItems().remove(position);
                                feedAdapter.notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new Hashtable<String, String>();
                        User user = SessionManager.getCurrentUser(activity);
                        Log.d("PublishActivity", "uuuuuuuuuuuuuuuuuuuuu=" + (user != null ? user.id : 0));
                        params.put("user_id", "" + (user != null ? user.id : 0));
                        params.put("photo_id", "" + photo_id);
                        params.put("reason", "" + reason);

                        return params;
                    }

                };
                Volley.newRequestQueue(activity).add(stringRequest);
            }
        });
        // The report dialog is stored in alertDialogObject in place of the context menu, so
        // dismisDialog reaches it.
        alertDialogObject = builder.create();
        ListView mListView = alertDialogObject.getListView();
        // Draws a 1-pixel divider in the dialog_divider colour between the reason rows.
        mListView.setDivider(new ColorDrawable(androidx.core.content.ContextCompat.getColor(activity,R.color.dialog_divider))); // set color
        mListView.setDividerHeight(1); // set height
        if (!activity.isFinishing()) {
            alertDialogObject.show();
        }
    }

    @Override
    public void onSharePhotoClick(int position) {
        shareClick(position);
    }

    /**
     * Searches the loaded items by id and scrolls to the first match. An id of -1 means there is
     * no target. A photo not yet loaded causes no scroll, and the method returns 0 in every case.
     */
    public int scrollToFeedId(int scrollToPhotoId) {
        if (scrollToPhotoId == -1)
            return 0;
        List<FeedItem> feedItems = feedAdapter.getFeedItems();
        for (int i = 0; i < feedItems.size(); i++) {
            if (feedItems.get(i).id == scrollToPhotoId) {
                isScrollTo = true;
                rvFeed.getLayoutManager().scrollToPosition(i);
                return 0;

            }
        }
        return 0;

    }

    /**
     * Installs a linear layout manager and a fresh FeedAdapter with this object as the item
     * listener, then registers the load-more callback. Each load posts the session user, user key,
     * scrollToPhotoId and the next page number, and appends every returned photo. imgTop is kept
     * in imgTopLayout, and layout_noPhote is used as the empty or error state. feedAdapter.init()
     * is called last, after the listener is in place.
     */
    public void setupFeed(final int scrollToPhotoId, final int photo_id, final LinearLayout imgTop, final TextSwitcher curTitle, final LinearLayout layout_noPhote, final ProgressBar progressBar) {
        imgTopLayout = imgTop;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
                // prepared before they scroll in.
                return 300;
            }
        };
        Log.d("lllllllllllllllll=", "" + layoutManager.toString());
        Log.d("nnnnnnnnnnnn=", "" + rvFeed.toString());
        rvFeed.setLayoutManager(layoutManager);
        // Replaces the adapter passed to the constructor. From here on, getFeedAdapter and every
        // item action use this new one.
        feedAdapter = new FeedAdapter(activity, rvFeed);
        feedAdapter.setOnFeedItemClickListener(this);
        rvFeed.setAdapter(feedAdapter);
        feedAdapter.setOnLoadMoreListener(new FeedAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {


                Log.d("qqqqqqqqqqqq", "eeeeeeeeeeeeee");
                if (stop || inProgres) {
                    return;
                }

                // For any page after the first, the progress bar is hidden at once. On the first
                // call it stays as the caller left it until a reply arrives.
                if (progressBar != null && page != 0) {
                    progressBar.setVisibility(View.GONE);
                }
                // page is advanced before the request is queued, and getParams reads the field
                // when the request is sent, so this call's request carries the new value.
                page++;
                Log.e("haint", "Load More");
                inProgres = true;
                StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_IMAGE_GET,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                inProgres = false;
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                JSONObject jObj = null;
                                try {
                                    feedAdapter.getFeedItems();
                                    jObj = new JSONObject(response);
                                    // A missing "photos" key or a malformed entry jumps to the
                                    // catch block. Items added before the failure stay in the
                                    // list, and on the first page the empty-state layout is shown.
                                    JSONArray photos = jObj.getJSONArray("photos");
                                    // A non-empty page hides the empty-state layout.
                                    if (photos.length() > 0) {
                                        if (layout_noPhote != null)
                                            layout_noPhote.setVisibility(View.GONE);
                                    }
                                    // A short page means there is nothing more to load
                                    if (photos.length() < AppConfig.RESULT_PER_PAGE) {
                                        stop = true;
                                    }
                                    for (int i = 0; i < photos.length(); i++) {

                                        JSONObject object = photos.getJSONObject(i);
                                        String photo_type = object.getString("type");
                                        int id = object.getInt("id");
                                        int user_id = object.getInt("user_id");
                                        int height = object.getInt("height");
                                        int width = object.getInt("width");
                                        String user_photo = object.getString("user_photo");
                                        String user_name = object.getString("user_name");
                                        int like_count = object.getInt("like_count");
                                        String pic_path = object.getString("pic_name");

                                        String like_ids = object.getString("like_ids");
                                        // The avatar name is turned into a URL by
                                        // AppConfig.getUserPhoto in its "tiny" form, and the
                                        // display name is passed through Utils.getUserName.
                                        user_photo = AppConfig.getUserPhoto(user_photo, "", "tiny");
                                        user_name = Utils.getUserName(user_name);
                                        feedAdapter.addFeedItem(new FeedItem(id, user_id, pic_path, photo_type, height, width, user_name, user_photo, like_count, like_ids));
                                        // Each photo is appended and announced one at a time at
                                        // the last index, getItemCount() - 1.
                                        feedAdapter.notifyItemInserted(feedAdapter.getItemCount() - 1);

                                    }
                                } catch (Exception e) {
                                    if (page == 1) {
                                        layout_noPhote.setVisibility(View.VISIBLE);

                                    }
                                }
                                // setLoaded runs after every parsed or unparsed reply, so the
                                // adapter may fire load-more again. inProgres was already cleared
                                // above.
                                feedAdapter.setLoaded();
                                Log.d("PublishActivity", "=============================" + response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path also clears inProgres and calls setLoaded, so a later
                        // scroll can trigger another load-more.
                        inProgres = false;
                        feedAdapter.setLoaded();
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        String message = null;
                        // Network, auth-failure, no-connection and timeout errors each set
                        // message, and any non-null message shows layout_noPhote. A server error
                        // instead writes no_server_error into its error_text view before showing
                        // it. Any other error type leaves the layout as it was.
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ServerError) {
                            ((TextView) layout_noPhote.findViewById(R.id.error_text)).setText(R.string.no_server_error);
                            layout_noPhote.setVisibility(View.VISIBLE);
                        } else if (error instanceof com.android.volley.AuthFailureError || error instanceof com.android.volley.NoConnectionError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof TimeoutError) {
                            message = "Connection TimeOut! Please check your internet connection.";
                        }
                        if (message != null) {
                            layout_noPhote.setVisibility(View.VISIBLE);
                        }


                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new Hashtable<String, String>();
                        String user_key = SessionManager.getUserKey(activity);
                        // Uses the session user's id when registered and 0 otherwise.
                        int login_user_id = (SessionManager.isRegestered(activity) ? SessionManager.getCurrentUser(activity).id : 0);
                        Log.d("PublishActivity", "uuuuuuuuuuuuuuuuuuuuu=" + user_key);
                        params.put("user_id", "" + login_user_id);

                        params.put("user_key", "" + user_key);
                        // scrollToPhotoId is sent with every page, and show_png is always 1.
                        params.put("photo_id", "" + scrollToPhotoId);
                        params.put("page", "" + page);
                        params.put("show_png", "" + 1);

                        return params;
                    }

                };
                Volley.newRequestQueue(activity).add(stringRequest);

            }
        });
        feedAdapter.init();

    }



    /**
     * Gif items go to Utils.shareGif with their path. Other types are shared as a bitmap, and a
     * null path is skipped.
     */
    public void shareClick(int position) {

        String name = getPhotoPath(position);
        if (!"gif".equals(feedAdapter.getFeedItems().get(position).type)) {
            if (name != null) {
                shareItem(name);

            }
        } else {
            Utils.shareGif(activity, name);
        }
    }

    public void shareItem(String url) {
        // isPng is true only when the URL ends in ".png", compared case-sensitively. Every other
        // URL is saved as JPEG.
        isPng = url != null && url.endsWith(".png");
        // Glide loads the image as a bitmap without blocking. Writing and sharing happen only in
        // onResourceReady.
        Glide.with(activity)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bmp, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        // Writes the decoded bitmap to the share file and hands the resulting URI
                        // to Utils.shareUri. The URI is null if writing failed.
                        Utils.shareUri(getLocalBitmapUri(bmp, isPng), activity);
                    }
                });
    }


}
