/*
 * Shows the current user's notifications in a list that is refilled from the server.
 * showNotifications posts the session user's id to the notification endpoint. When the reply
 * arrives, it clears the NotificationAdapter, turns each JSON entry into a NotificationItem and
 * redraws the list. It runs from onCreate and again from every onResume, so the list is fetched
 * again whenever the screen comes back to the front. onCreate also cancels the app's status-bar
 * notifications and makes the toolbar arrow act as the back key.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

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
import com.lorrolin.socialnetwork.adapter.NotificationAdapter;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Helper;
import com.lorrolin.socialnetwork.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity
{
    /**
     * Holds the rows shown in listView; every reply empties it before adding, so each later fetch
     * replaces the rows rather than appending to them.
     */
    private NotificationAdapter adapter;
    private ListView listView;

    private ArrayList<com.lorrolin.socialnetwork.adapter.NotificationAdapter.NotificationItem> listViewItems;

    /**
     * Sends one POST per call; Volley delivers the reply or error on the main thread, so the
     * adapter is only touched there.
     */
    private void showNotifications() {
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_USER_NOTIFICATION_INFO, new Response.Listener<String>() {

            public void onResponse(String response) {
                Log.d("aaa", "sssssssssssssssss=: " + response);
                // Clearing first makes the final list match the latest reply: on first launch
                // onCreate and onResume both fetch, and the second reply replaces the first.
                NotificationActivity.this.adapter.clearNotificationItems();
                try {
                    // A missing key or bad JSON jumps to the empty catch, which keeps the entries
                    // added before the failure; the redraw below still runs.
                    JSONArray itemArray = new JSONObject(response).getJSONArray("notification");
                    int i = 0;
                    while (i < itemArray.length()) {
                        JSONObject notification = itemArray.getJSONObject(i);
                        NotificationAdapter.NotificationItem notificationItem = new NotificationAdapter.NotificationItem();
                        notificationItem.userId = notification.getInt("user_id2");
                        String fb_id = notification.getString("fb_id");
                        // The tiny avatar path is built from the stored user path together with
                        // the Facebook id.
                        notificationItem.userPhotoPath = AppConfig.getUserPhoto(notification.getString("user_path"), fb_id, "tiny");
                        notificationItem.userName = notification.getString("user_name");
                        notificationItem.userName=Utils.getUserName(notificationItem.userName);
                        notificationItem.notificationText = notification.getString("notification_text");
                        notificationItem.iamgeId = notification.getInt("photo_id");
                        notificationItem.imagePath = Helper.getPicPath(notification.getString("image_path"), notification.getString("image_type"));
                        notificationItem.itemType = notification.getString("action");
                        // An entry is kept when photo_id is -1 or when image_path is not the text
                        // "null". For example, photo_id 7 with image_path "null" is dropped, while
                        // photo_id -1 with "null" is kept.
                        if (notificationItem.iamgeId == -1 || !notification.getString("image_path").equals("null")) {
                            NotificationActivity.this.adapter.addNotificationItem(notificationItem);
                        }
                        i++;
                    }
                } catch (Exception e) {
                }
                // Runs after both success and a parse failure, so a partly read reply is still
                // shown.
                NotificationActivity.this.adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                // Errors are only toasted; the list keeps whatever it showed before.
                Toast.makeText(NotificationActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable();
                // With no session user the server receives user_id "-1".
                int userId = -1;
                User user = SessionManager.getCurrentUser(NotificationActivity.this);
                if (user != null) {
                    userId = user.id;
                }
                Log.d("PublishActivity", "uuuuuuuuuuuuuuuuuuuuu=" + userId);
                params.put("user_id", "" + userId);
                // "ALL" is sent as the action on every fetch.
                params.put("action", "ALL");
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helper.logoutUser is called when the session is not registered, and the setup below
        // continues in both cases.
        if (!SessionManager.isRegestered(this)) {
            Helper.logoutUser(this);
        }
        setContentView(R.layout.notification_main);
        this.listView = (ListView) findViewById(R.id.notListView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.not_toolbar);
        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
        setSupportActionBar(toolbar);
        final NotificationActivity outer = this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d("uuuuuuuuuu", "pppppppppp");
                // Emulate a back key press
                outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        // The adapter must exist before showNotifications runs, because its reply writes into it.
        this.adapter = new NotificationAdapter(this);
        this.listView.setAdapter(this.adapter);

        // The fetch starts first; then NotificationManager.cancelAll removes every status-bar
        // notification this app has posted.
        showNotifications();
        ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancelAll();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again each time the activity resumes, including right after onCreate.
        showNotifications();
    }
}
