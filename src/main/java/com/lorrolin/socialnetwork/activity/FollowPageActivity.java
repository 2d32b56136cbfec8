/*
 * Shows the users tied to one profile user through follow relations. onCreate checks the session,
 * builds the toolbar and the list, then reads the profile id from the launch intent and calls
 * showFollow. showFollow posts the viewer's id, the profile id and the action "ALL" with Volley,
 * and its response listener empties the FollowPageAdapter and refills it from the JSON "follow"
 * array. The adapter field is shared by onCreate and that callback, so it has to be set before
 * showFollow runs. Other screens open this one through startFollowPageFromLocation, which writes
 * the extras that onCreate reads.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.FollowPageAdapter;
import com.lorrolin.socialnetwork.adapter.NotificationAdapter;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Helper;
import com.lorrolin.socialnetwork.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowPageActivity extends AppCompatActivity {
    private ArrayList<NotificationAdapter.NotificationItem> listViewItems;
    private FollowPageAdapter adapter;
    private ListView listView;
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    public static final String ARG_PROFILE_USER_ID = "arg_profile_user_id";




    /**
     * Runs asynchronously: the method returns as soon as the request is queued, and the list
     * changes only later, when Volley delivers the response on the main thread.
     */
    private void showFollow(final int user_id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_USER_FOLLOW_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("aaa","sssssssssssssssss=: "+response);
                // Clearing before parsing makes each reply replace the list rather than append to
                // it; a reply that fails to parse leaves the list empty or holding only the rows
                // parsed before the failure.
                adapter.clearFollowItems();
                String userName = "";


                try {
                    JSONObject mainobj = new JSONObject(response);
                    // A reply without a "follow" array throws here and skips the loop, so nothing
                    // is added.
                    JSONArray jsonitems = mainobj.getJSONArray("follow");


                    Log.d("aaa","yy="+jsonitems.length());
                        for (int i = 0; i < jsonitems.length(); i++) {

                            Log.d("aaa","123456789");

                            JSONObject follow = jsonitems.getJSONObject(i);

                            FollowPageAdapter.FollowItem item = new FollowPageAdapter.FollowItem();
                            item.userId = follow.getInt("user_id");

                            String facebookId = follow.getString("fb_id");

                            // The photo path comes from AppConfig.getUserPhoto, given the stored
                            // photo URL, the "fb_id" value and the size "tiny".
                            item.userPhotoPath = AppConfig.getUserPhoto(follow.getString("user_photo_url"), facebookId, "tiny");


                            userName = follow.getString("user_name");
                            userName = Utils.getUserName(userName);

                            // When "user_name" comes out empty after Utils.getUserName, the
                            // "username" field is used instead and passed through the same helper
                            // before it is stored.
                            if ("".equals(userName))
                            {
                                userName = follow.getString("username");
                            }
                            userName = Utils.getUserName(userName);
                            item.userName = userName;
                            // getInt throws on a missing or non-numeric "is_follow", which ends
                            // the loop for this row and every later row.
                            item.isFollow = follow.getInt("is_follow");
                            adapter.addFollowItem(item);

                            Log.d("aaa","123456789");
                        }

                } catch (Exception ignored) {
                }

                // Sits outside the try so the view refreshes even when parsing stops early.
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                // 0 is sent when no user is stored in the session.
                int logined_user_id = 0;
                User user = SessionManager.getCurrentUser(FollowPageActivity.this);
                if (user != null) {
                    logined_user_id = user.id;
                }

                // Both values are built by string concatenation, so neither is null; Hashtable
                // rejects null values.
                params.put("logined_user_id", "" + logined_user_id );
                params.put("current_user_id", "" + user_id );
                Log.d("aaa", "logined_user_id=" + logined_user_id);
                Log.d("aaa", "current_user_id=" + user_id);
                params.put("action", "ALL");

                return params;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Packs the start location and the profile id into the intent extras under the ARG_ keys;
     * onCreate reads ARG_PROFILE_USER_ID back.
     */
    public static void startFollowPageFromLocation(int[] startingLocation, Activity startingActivity, int user_id) {
        Intent intent = new Intent(startingActivity, FollowPageActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(ARG_PROFILE_USER_ID, user_id);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // isRegestered is asked again after logoutUser, so the branch below depends on the state
        // after that call.
        if (!SessionManager.isRegestered(this)) {
            Helper.logoutUser(this);
        }
        // When the session is still not registered, only the register screen is started: no layout
        // is set and showFollow is never called.
        if (!SessionManager.isRegestered(this)) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {


            setContentView(R.layout.notification_main);

            listView =  (ListView) findViewById(R.id.notListView);

            Toolbar toolbar = (Toolbar) findViewById(R.id.not_toolbar);
            toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
            setSupportActionBar(toolbar);
            final FollowPageActivity outer = this;

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("uuuuuuuuuu","pppppppppp");
                    // Simulate a press of the back key
                    outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            });



            // The adapter is attached before showFollow so that the response listener finds a
            // non-null adapter to fill.
            adapter = new FollowPageAdapter(this);
            listView.setAdapter(adapter);

            // A launch without the extra gives -1, which is sent unchanged as current_user_id.
            int user_id =  getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);
            showFollow(user_id);

        }
    }
}
