/*
 * Sends follow/unfollow, registration and push-token POST requests through Volley, updates follow
 * buttons to match, restarts an activity on logout and builds image URLs. The follow and unfollow
 * calls both go through followAction, which uses the instance flag isRequested so one Helper sends
 * only one follow request until the server answers. registerUser stores its progress dialog in the
 * static pDialog, which showDialog and hideDialog then use, so it must assign the dialog before
 * either runs. The path builders return absolute "http" names unchanged and turn any other name
 * into a URL under AppConfig.HOST.
 */
package com.lorrolin.socialnetwork.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrolin.common.AppConfig;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    private static final String TAG = com.lorrolin.common.Helper.class.getSimpleName();
    /**
     * These strings go out as the "action" POST parameter, and on success they decide which label
     * the button gets.
     */
    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_UN_FOLLOW = "unfollow";

    /**
     * Static and shared by every caller of registerUser; each call replaces it with a new dialog
     * for the given context.
     */
    private static ProgressDialog pDialog;
    /**
     * Only queues the request; the button is relabelled later, and only if the server reports no
     * error.
     */
    public void follow(final int userId1, final int userId2, final View btnFollow, final Activity activity){
        followAction(userId1, userId2, ACTION_FOLLOW, btnFollow, activity);
    }
    public void unFollow(final int userId1, final int userId2, final View btnFollow, final Activity activity){
        followAction(userId1, userId2, ACTION_UN_FOLLOW, btnFollow, activity);
    }
    /**
     * Picks the style from the current label: any text other than the "follow" string counts as
     * already following and gets the pressed background with white text, and the "follow" label
     * gets the btn_following drawable with black text.
     */
    public void correctColors(TextView btnFollow, Activity activity){
        int color  =0;
        if(!btnFollow.getText().equals(activity.getString(R.string.button_follow))){
            btnFollow.setBackgroundResource(R.color.btn_send_pressed);
            color = Color.parseColor("#ffffff");
        } else {
            btnFollow.setBackgroundResource(R.drawable.btn_following);
            color = Color.parseColor("#000000");
        }
        btnFollow.setTextColor(color);

    }
    /**
     * Per-instance guard against overlapping follow requests; it is set once a request is queued
     * and cleared by either listener.
     */
    private boolean isRequested = false;
    /**
     * Posts both user ids and the action, then on a success reply sets the button label to the new
     * state and restyles it. The button must be a TextView or a subclass, because the success path
     * casts it for correctColors.
     */
    private void followAction(final int userId1, final int userId2,
                              final String action,
                              final View btnFollow,
                              final Activity activity){

        // A second tap while a request is pending is dropped silently, with no queueing and no
        // feedback.
        if(!isRequested) {
            StringRequest req = new StringRequest(Request.Method.POST,
                    AppConfig.URL_USER_FOLLOW_UNFOLLOW, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {


                    try {
                        JSONObject jObj = new JSONObject(response);
                        // getBoolean throws if "error" is missing, which sends control to the
                        // JSONException handler and leaves the button unchanged.
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {
                            Log.d("UserProfileActivity", "=============================UU3=" + userId1);
                            Log.d("UserProfileActivity", "=============================" + action);
                            if (ACTION_FOLLOW.equals(action)) {
                                if (btnFollow instanceof TextView) {
                                    ((TextView) btnFollow).setText(R.string.button_following);
                                } else {
                                    if (btnFollow instanceof Button) {
                                        ((Button) btnFollow).setText(R.string.button_following);
                                    }
                                }
                            }else
                            if (ACTION_UN_FOLLOW.equals(action)) {
                                if (btnFollow instanceof TextView) {
                                    ((TextView) btnFollow).setText(R.string.button_follow);
                                }
                                if (btnFollow instanceof Button) {
                                    ((Button) btnFollow).setText(R.string.button_follow);
                                }
                            }
                            // Runs after the label change so the colors match the new text; after
                            // a follow the label is "following", so the button gets the pressed
                            // background and white text.
                            correctColors((TextView) btnFollow, activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("UserProfileActivity", "=============================" + response);
                    // Sits outside the try, so the guard clears even when the reply is an error or
                    // cannot be parsed.
                    isRequested = false;
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the guard on a network failure lets the user tap again.
                    isRequested = false;
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new Hashtable<>();
                    // The ints are sent as decimal strings, so user 42 becomes "42".
                    params.put("user_id1", "" + userId1);
                    params.put("user_id2", "" + userId2);
                    Log.d("UserProfileActivity", "=============================UU1=" + userId1);
                    Log.d("UserProfileActivity", "=============================UU2=" + userId2);
                    params.put("action", action);
                    Log.d("UserProfileActivity", "=============================2=" + action);
                    return params;
                }

            };

            // Adding request to request queue

            Volley.newRequestQueue(activity).add(req);

            // Set after the request is queued; the listeners clear it once the reply arrives.
            isRequested = true;
        }
    }
    /**
     * Clears the stored user, then finishes the activity and starts it again with its own intent,
     * which reloads the screen as logged out.
     */
    public static void logout(Activity activity) {
        SessionManager.clearCurrentUser(activity);
        // Restarting the current activity
        activity.finish();
        activity.startActivity(activity.getIntent());
    }
    public static void logoutUser(Activity activity) {
        logout(activity);
    }
    /**
     * Shows a blocking dialog, posts the user's profile fields, and on success passes the new
     * server id to callback.onDoComplete. Server errors are toasted and logged to Firebase
     * Analytics, and the callback is not called on any failure path.
     */
    public static void registerUser(final FirebaseAnalytics mFirebaseAnalytics, final User user, final Context context, final MyCallBackInterface callback) {
        pDialog = new ProgressDialog(context);
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        pDialog.setMessage(context.getString(R.string.text_registering));
        // setCancelable(false) above means the user cannot dismiss the dialog; only hideDialog in
        // a listener closes it.
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                com.lorrolin.common.AppConfig.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Register Response: " + response.toString());
                // The dialog is hidden before parsing, so it also closes when the reply reports an
                // error or is malformed.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    Log.d(TAG, "Register Response status: " + error);
                    // Check for error node in json
                    if (!error) {
                        Log.d(TAG, "Register Response status: 1");
                        // getInt throws if "id" is missing, and the JSONException branch then logs
                        // it instead of calling the callback.
                        int userId = jObj.getInt("id");
                        Log.d(TAG, "Register Response status: 2");
                        callback.onDoComplete(userId);
                    } else {

                        // Error occurred in registration. Get the error
                        // message
                        String errorMsg = jObj.getString("error_msg");
                        Bundle paramsBundle = new Bundle();
                        paramsBundle.putString("Message", errorMsg);
                        // The server's message is logged under the "errorMsg" event and is also
                        // shown to the user.
                        mFirebaseAnalytics.logEvent("errorMsg", paramsBundle);
                        Toast.makeText(context,
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Bundle paramsBundle = new Bundle();
                    paramsBundle.putString("Message", e.getMessage());
                    // A malformed reply is only logged; the user sees no toast.
                    mFirebaseAnalytics.logEvent("JSONException", paramsBundle);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Registration Error: " + error.getMessage());
                Bundle paramsBundle = new Bundle();
                paramsBundle.putString("Message", error.getMessage());
                mFirebaseAnalytics.logEvent("onErrorResponse", paramsBundle);
                // The dialog closes on network failure as well, so the screen does not stay
                // blocked.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();

                params.put("username", user.username);
                params.put("password", user.password);
                params.put("facebook_id", user.facebookID);
                params.put("google_id", user.googleID);
                params.put("gender", user.gender);
                params.put("photo_url", user.photoUrl);
                params.put("friend_list", user.friendsList);
                // A missing stored token or user key is sent as an empty string instead of being
                // left out.
                params.put("token", SessionManager.getRegToken(context)!=null?SessionManager.getRegToken(context):"");
                params.put("key", SessionManager.getUserKey(context)!=null?SessionManager.getUserKey(context):"");

                return params;
            }

        };

        // Adding request to request queue
        Volley.newRequestQueue(context).add(strReq);
    }
    /**
     * Posts the push token, user id and language; on any reply it saves the token and language
     * without parsing the body. An id of -1 means no user, so the token is not marked as linked to
     * one.
     */
    public static void sendRegistrationToServer(final String token, final int user_id, final String lang, final Context activity) {
        Log.e(TAG, "sendRegistrationToServer");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                com.lorrolin.socialnetwork.utils.AppConfig.URL_TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());

                // Saved without checking the body, so a reply carrying an error flag still updates
                // the session.
                SessionManager.setRegToken(token, activity);
                SessionManager.setRegUserLang(lang, activity);
                if(user_id != -1) {
                    SessionManager.setRegTokenWithUser("1", activity);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so nothing is stored and a later call has to send
                // again.
                Log.e(TAG, "Login Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_key", SessionManager.getUserKey(activity)!=null?SessionManager.getUserKey(activity):"");
                params.put("firebase_token", token);
                params.put("user_id", user_id+"");
                params.put("lang", lang);



                return params;
            }

        };

        // Adding request to request queue
        Volley.newRequestQueue(activity).add(strReq);
    }


    /**
     * Depends on registerUser having assigned pDialog; the isShowing check stops a second show.
     */
    private static void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private static void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * A null format means "jpg", so the name "p1" gives HOST + "p1_android.jpg", and a name
     * starting with "http" comes back as it is. A null name gives null.
     */
    public static String getPicPath(String picName, String format) {
        if(format==null) format = "jpg";
        if (picName != null) {
            if (picName.startsWith("http")) {
                return picName;
            }
            return AppConfig.HOST + picName + "_android." + format;
        }
        return null;
    }

    public static String getGifPath(String picName) {
        if (picName != null) {
            if (picName.startsWith("http")) {
                return picName;
            }
            // The name "p1" gives HOST + "p1_original.gif".
            return AppConfig.HOST + picName + "_original.gif";
        }
        return null;
    }

    public static String getProfilePicPath(String picName, String size) {
        if (picName != null) {
            if (picName.startsWith("http")) {
                return picName;
            }
            // The size is used as given, so ("p1", "small") gives HOST + "p1_small.jpg".
            return AppConfig.HOST + picName + "_" + size + ".jpg";
        }
        return null;
    }

}
