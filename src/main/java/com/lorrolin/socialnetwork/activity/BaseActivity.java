/*
 * Gives toolbar screens shared setup and a notification badge. A subclass sets its layout and then
 * calls bindViews, which looks up the toolbar and installs it as the action bar when the layout
 * has one. getUserNotification posts the session user's id to the backend and writes the returned
 * count into a TextView.
 */
package com.lorrolin.socialnetwork.activity;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.AppConfig;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Superclass of the screens with a toolbar: bindViews finds the toolbar once the layout is set and
 * sets it up as the action bar.
 */
public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    /**
     * Calls AppCompatActivity's setContentView directly, skipping any override a subclass adds.
     */
    public void setContentViewWithoutInject(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void bindViews() {
        // This is null when the layout has no view with this id, and setupToolbar then does
        // nothing.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();
    }

    protected void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Shows the number of the session user's notifications in view, or nothing when there are none.
     */
    public void getUserNotification(final TextView view) {
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_USER_NOTIFICATION_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The count is the length of the reply's notification array; a zero count
                    // clears the text instead of showing 0.
                    int count = new JSONObject(response).getJSONArray("notification").length();
                    view.setText(count > 0 ? "" + count : "");
                } catch (Exception ignored) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                User user = SessionManager.getCurrentUser(BaseActivity.this);
                // With no session user the id sent is -1.
                params.put("user_id", "" + (user != null ? user.id : -1));
                params.put("action", "ALL");
                return params;
            }
        };
        // Builds a new request queue per call.
        Volley.newRequestQueue(this).add(request);
    }
}
