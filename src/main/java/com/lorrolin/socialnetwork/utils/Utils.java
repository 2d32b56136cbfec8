/*
 * Covers push-token registration with the server, sharing text, images and GIFs through the system
 * chooser, and taking a user name from an email address. regUser decides whether registration is
 * needed and hands a token, either given or fetched from Firebase Instance ID, to store. store
 * posts at most once per process, guarded by common Utils.isRegistered, and on success saves the
 * user key, token and language in SessionManager. shareGif downloads bytes with Glide, writes them
 * to an app file and shares that file's FileProvider URI through shareUri.
 */
package com.lorrolin.socialnetwork.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrolin.common.SessionManager;
import com.lorrolin.socialnetwork.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Request code for the share chooser started by shareUri.
     */
    private static int RESULT_SHARE_IMAGE = 5;


    public static String getUserName(final String sourceEmail) {
        if(sourceEmail != null) {
            int ind = sourceEmail.indexOf('@');
            if (ind != -1) {
                return sourceEmail.substring(0, ind);
            }
        }
        return sourceEmail;
    }



    /**
     * Registers the token with the server unless a token, language and user key are stored
     * and the stored language matches the current one.
     */
    public static void regUser(final Context activity, final String tokenParam) {
        try {
        Log.d("wwwwwwwwww", "1111111=" +SessionManager.getRegUserLang(activity));
        Log.d("wwwwwwwwww", "1111111uu=" +(SessionManager.getUserKey(activity) != null));
        SessionManager.getCurrentUser(activity);
        // Re-registers when anything stored is missing or the stored language differs from the
        // device language, for example a stored "en" on a device now set to "de".
        if(SessionManager.getRegToken(activity) == null
                || SessionManager.getRegUserLang(activity) == null
                ||
                   !SessionManager.getRegUserLang(activity).equals(Locale.getDefault().getLanguage())
                || SessionManager.getUserKey(activity) == null) {
            if(tokenParam != null) {
                store(activity, tokenParam);
            } else if(SessionManager.getRegToken(activity) == null) {
                // The Firebase listener is bound to an Activity's lifecycle, so a plain Context
                // never fetches a token here.
                if (activity instanceof Activity) {
                    // 'activity' is an Activity, continue without exception
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener((Activity) activity, new OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
                        @Override
                        public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult) {
                            String mToken = instanceIdResult.getToken();
                            Log.e("Token", "Token received");
                            store(activity, mToken);
                        }
                    });
                }
            }
        }
        } catch (Exception ex) {
            // Registration is best effort
        }
    }

    /**
     * The message and URL go out as one text joined by a newline; NEW_TASK lets the chooser start
     * outside the caller's task.
     */
    public static void shareTextUrl(Activity activity, String title, String message, String url) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message + "\n" + url);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.text_url_share_title)));
    }

    public static void shareUri(Uri uri, Activity activity) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // Grants the receiving app read access to the content URI; without it a FileProvider URI
        // could not be opened.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setDataAndType(uri, activity.getContentResolver().getType(uri));
        share.putExtra(Intent.EXTRA_TEXT, activity.getResources().getText(R.string.image_share_body_text) + "\n" + com.lorrolin.common.AppConfig.GOOGLE_PLAY_URL + activity.getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/*");

        try {
            activity.startActivityForResult(Intent.createChooser(share, activity.getResources().getText(R.string.image_share_to_text)), RESULT_SHARE_IMAGE);
        } catch (ActivityNotFoundException ax) {
            // Shown when no app can take the chooser intent.
            Toast.makeText(activity, activity.getResources().getText(R.string.text_activity_not_found_exception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the token with the user key, package name, language and SIM country, and on success
     * saves the returned user key, token and current language. These are the values regUser checks
     * next time.
     */
    public static void store(final Context activity, final String token) {

        // Null, empty and "BLACKLISTED" tokens are never sent.
        if (token==null || "".equals(token) || "BLACKLISTED".equals(token)) {
            return;
        }
        synchronized (com.lorrolin.common.Utils.isRegistered) {
            if (com.lorrolin.common.Utils.isRegistered) {
                return;
            }
            // Set before the request, so a later call in this process returns early even if this
            // request fails.
            com.lorrolin.common.Utils.isRegistered = true;
        }
        Log.d("9999999999999", "0000000000000000");
        Log.d("wwwwwwwwww", "222222=" +SessionManager.getRegUserLang(activity));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_TOKEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("9999999999999", "111111111111111111");

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    Log.d("9999999999999", "999999");
                    // Check for error node in json
                    if (!error) {

                        Log.d("9999999999999", "888888888="+String.valueOf(activity));
                        String user_key = jObj.getString("user_key");
                        SessionManager.setUserKey(user_key, activity);
                        SessionManager.setRegToken(token, activity);
                        // The current language is saved so regUser can detect a later language
                        // change.
                        SessionManager.setRegUserLang(Locale.getDefault().getLanguage(), activity);
                    }
                } catch (JSONException e) {
                    // JSON error

                    Log.d("9999999999999", "777777777777"+e.getMessage());
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Login Error: " + error.toString());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // With no stored key, an empty user_key is sent.
                String userKey = "";
                if(SessionManager.getUserKey(activity) != null) {
                    userKey = SessionManager.getUserKey(activity);
                }
                String packagename = activity.getPackageName();
                if(packagename == null) packagename = "";
                params.put("package_name", packagename);
                if (userKey != null) {
                    params.put("user_key", userKey);
                } else {
                    params.put("user_key", "");
                }
                params.put("firebase_token", (token!=null?token:""));
                params.put("lang", Locale.getDefault().getLanguage());
                TelephonyManager tm = (TelephonyManager) activity
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String countryCode= tm.getSimCountryIso();

                if (countryCode != null) {
                    params.put("country", countryCode);
                }else {
                    // getSimCountryIso returns a lowercase ISO code such as "us"; a null value is
                    // replaced by "unknown".
                    params.put("country", "unknown");
                }

                return params;
            }

        };

        // Adding request to request queue

        Volley.newRequestQueue(activity).add(strReq);
    }


    /**
     * Glide loads the URL as GIF bytes on the caller's Activity; errors while writing or sharing
     * are printed and nothing is shared.
     */
    public static void shareGif(final Activity context, String url) {
        Glide.with(context).load(url).asGif().toBytes().into(new SimpleTarget<byte[]>() {
            @Override
            public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> transition) {
                // Every share overwrites the same file in the app's private files directory.
                File file = new File(context.getFilesDir() + "/" + "LorroLin" + ".gif");
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    outputStream.write(bytes);
                    outputStream.close();
                    // The authority must match a FileProvider declared for this app, or
                    // getUriForFile throws and the share is skipped.
                    shareUri(FileProvider.getUriForFile(context, "com.lorrolin.android.fileprovider", file), context);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
