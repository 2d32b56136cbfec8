/*
 * Email and password login screen. onCreate inflates the layout, then runs initViews,
 * initListeners and initObjects in that order, because the listeners attach to the views found
 * first. The login button trims both fields and calls checkLogin, which shows a blocking progress
 * dialog and posts the credentials with the stored token and key through Volley. When the reply
 * has error false, a User is stored in SessionManager and a back key press closes the screen;
 * otherwise the server's message is shown. The register link swaps to RegisterActivity and
 * finishes this screen.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.InputValidation;
import com.lorrolin.socialnetwork.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * The same object as this, used inside anonymous classes where this would refer to the
     * listener.
     */
    private final AppCompatActivity activity = LoginActivity.this;

    private ScrollView nestedScrollView;

    private TextInputLayout textInputLayoutEmail;
    private TextInputLayout textInputLayoutPassword;

    private TextInputEditText textInputEditTextEmail;
    private TextInputEditText textInputEditTextPassword;

    private AppCompatButton appCompatButtonLogin;

    private AppCompatTextView textViewLinkRegister;


    private InputValidation inputValidation;


    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        initListeners();
        initObjects();
    }

    private void initViews() {
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is running; only
        // hideDialog closes it.
        pDialog.setCancelable(false);

        nestedScrollView = findViewById(R.id.nestedScrollView);

        textInputLayoutEmail = findViewById(R.id.textInputLayoutEmail);
        textInputLayoutPassword = findViewById(R.id.textInputLayoutPassword);

        textInputEditTextEmail = findViewById(R.id.textInputEditTextEmail);
        textInputEditTextPassword = findViewById(R.id.textInputEditTextPassword);

        appCompatButtonLogin = findViewById(R.id.appCompatButtonLogin);

        textViewLinkRegister = findViewById(R.id.textViewLinkRegister);

    }

    private void initListeners() {
        appCompatButtonLogin.setOnClickListener(this);
        textViewLinkRegister.setOnClickListener(this);
    }

    private void initObjects() {

        inputValidation = new InputValidation(activity);

    }

    private void checkLogin(final String email, final String password) {
        pDialog.setMessage(getString(R.string.logging_title));
        showDialog();



        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                // Hidden before parsing so the dialog closes even when the JSON is malformed.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws when "error" is missing, which lands in the JSONException
                    // handler with no session saved.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        // username is read from the top level of the reply; the other fields come
                        // from the nested "user" object.
                        String username = jObj.getString("username");
                        JSONObject user = jObj.getJSONObject("user");

                        int id = user.getInt("id");
                        // getString throws when created_at is missing, so its absence aborts the
                        // login before the session is saved.
                        String created_at = user.getString("created_at");

                        User logedUser = new User();
                        logedUser.id = id;
                        // Email logins get the facebook id "-1" and the gender "unknown", because
                        // the reply carries neither.
                        logedUser.facebookID = "-1";
                        logedUser.email = user.getString("email");
                        logedUser.name = user.getString("name");
                        logedUser.gender = "unknown";
                        logedUser.username = Utils.getUserName(username);
                        logedUser.photoUrl = user.getString("photo_url");

                        // The session is saved before the back press, so it is already in place
                        // when this screen closes.
                        SessionManager.setCurrentUser(logedUser, getApplicationContext());

                        com.lorrolin.common.Utils.isRefreshed = false;
                        // Simulate a press of the back key to leave the login screen
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

                    } else {
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        // The text comes straight from the server's "error_msg"; the input fields
                        // keep their content for another try.
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                // Network and HTTP failures are only logged and close the dialog; no message is
                // shown.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", email);
                params.put("password", password);
                // Each lookup runs twice; a null token or key is sent as an empty string, so both
                // parameters are always present.
                params.put("token", SessionManager.getRegToken(activity)!=null? SessionManager.getRegToken(activity):"");
                params.put("key", SessionManager.getUserKey(activity)!=null? SessionManager.getUserKey(activity):"");
                return params;
            }

        };

        // Adding request to request queue
        Volley.newRequestQueue(this).add(strReq);
    }

    /**
     * This method sends the entered credentials to the login service
     */
    private void submitLogin() {
        // Both fields are trimmed, so " bob " is sent as "bob", and leading or trailing spaces in
        // the password are dropped too.
        checkLogin(textInputEditTextEmail.getText().toString().trim(),  textInputEditTextPassword.getText().toString().trim());

    }





    /**
     * This implemented method is to listen the click on view
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.appCompatButtonLogin:
                submitLogin();
                break;
            case R.id.textViewLinkRegister:
                // Navigate to RegisterActivity
                Intent intentRegister = new Intent(this, RegisterActivity.class);
                startActivity(intentRegister);
                // Finishing here keeps the login screen out of the back stack, so going back from
                // the register screen does not return to it.
                finish();
                break;
        }
    }

    // Empty the input edit text
    private void emptyInputEditText() {
        textInputEditTextEmail.setText(null);
        textInputEditTextPassword.setText(null);
    }

    private void showDialog() {
        // The guard keeps the same dialog from being shown twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }


    private void hideDialog() {
        if (pDialog != null) {

            // Dismissing is skipped while the activity is finishing, since its window may already
            // be gone, and any exception thrown by dismiss is ignored.
            if (pDialog.isShowing() && !isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (Exception ignored) {
                }

            }
        }
    }
}
