/*
 * On creation, loads the session user's current name from the server into the field. On Save, it
 * posts the trimmed new name to the same endpoint; a reply without error updates the stored
 * session user and, through onBackPressed, opens that user's profile and closes this screen.
 * Without a session user the screen closes at once.
 */
package com.lorrolin.socialnetwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
 * Edits the session user's name. It shows the name the server holds; Save sends the new one and
 * returns to the profile, which the profile screen closed when it opened this one.
 */
public class ActivityEditProfile extends AppCompatActivity {
    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        etName = (EditText) findViewById(R.id.etName);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
        setSupportActionBar(toolbar);
        // The toolbar arrow also goes through onBackPressed, so both ways back reopen the profile.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank entry is sent as "", which the reply handler treats as a
                // fetch, so it only refills the field.
                send(etName.getText().toString().trim());
            }
        });
        // The empty name makes this first call a fetch of the stored name.
        send("");
    }

    /**
     * Asks for the profile; a non-empty name changes it first, and then the profile opens again.
     */
    private void send(final String name) {
        final User user = SessionManager.getCurrentUser(this);
        if (user == null) {
            finish();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_USER_UPDATE_PROFILE_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The server's error_msg is shown and nothing else changes.
                    if (json.getBoolean("error")) {
                        Toast.makeText(ActivityEditProfile.this, json.getString("error_msg"), Toast.LENGTH_LONG).show();
                    } else if (name.isEmpty()) {
                        etName.setText(json.getString("name"));
                    } else {
                        // Stores the name from the reply, not the typed one, before leaving.
                        user.name = json.getString("name");
                        SessionManager.setCurrentUser(user, ActivityEditProfile.this);
                        onBackPressed();
                    }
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
                // Hashtable rejects null, so both values must be non-null; name always is, and
                // user.id is an int.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("user_id", "" + user.id);
                params.put("name", name);
                return params;
            }
        };
        // Each call builds a new request queue.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public void onBackPressed() {
        User user = SessionManager.getCurrentUser(this);
        if (user != null) {
            // Passes a zero start location.
            UserProfileActivity.startUserProfileFromLocation(new int[2], this, user.id);
        }
        // Finishes even without a session user.
        finish();
    }
}
