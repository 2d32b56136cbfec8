/*
 * Lets the user search for other users by text and open a chosen profile. On every text change the
 * toolbar's SearchView cancels the previous request and sends a POST to the search endpoint. The
 * reply replaces the contents of the SearchListAdapter, and clearing the text empties the list
 * without a request. Tapping a row opens UserProfileActivity, animated from the row's horizontal
 * center. Request failures show the noPhotoYet panel with an error text, and the next successful
 * reply hides it.
 */
package com.lorrolin.socialnetwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.SearchListAdapter;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity
{
    private SearchListAdapter adapter;
    private ListView listView;
    /**
     * Error panel: the error listener shows it and each successful reply hides it.
     */
    LinearLayout noPhotoYet;
    private ArrayList<User> stringArrayList;
    /**
     * The latest search request, kept so the next text change can cancel it.
     */
    private StringRequest searchRequest;
    
    /**
     * For a row at x 40 px that is 200 px wide, the start point becomes x 140, the row's
     * horizontal center; y stays at the row's top.
     */
    private void openProfile(View view, int id)
    {
        int[] imageLocation = new int[2];
        view.getLocationOnScreen(imageLocation);
        imageLocation[0] = imageLocation[0] + (view.getWidth() / 2);
        UserProfileActivity.startUserProfileFromLocation(imageLocation, this, id);
        // Passing 0 for both animations turns off the default activity transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_listview_main);
        this.listView = (ListView) findViewById(R.id.srch_list_item_1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.srch_toolbar);

        Log.d("ssssssss", "chhhhhhhhh");

        noPhotoYet=(LinearLayout)findViewById(R.id.noPhotoYet);
        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
        setSupportActionBar(toolbar);
        final SearchActivity outer = this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("uuuuuuuuuu", "pppppppppp");
                // Emulate a back key press
                outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        this.adapter = new SearchListAdapter(this);
        this.listView.setAdapter(this.adapter);
        // position indexes the adapter's current items, so rows and adapter entries must stay in
        // the same order.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                User selectedItem = adapter.getSearchItems().get(position);
                openProfile(view, selectedItem.id);
            }
        });

    }

    
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // If the menu item has no action view, no listener is attached, but the menu is still
        // shown.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.text_user_search));
            // Expanded at once so the query field is open when the menu appears.
            searchView.setIconified(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {

                public boolean onQueryTextSubmit(String query)
                {
                    // Returning false leaves submit to the SearchView's default handling;
                    // searching already happens as the text changes.
                    return false;
                }

                
                public boolean onQueryTextChange(final String newText)
                {
                    // A request for the earlier text is cancelled, so its late reply changes
                    // nothing.
                    if (searchRequest != null) {
                        searchRequest.cancel();
                    }
                    // Empty text clears the list locally and leaves the error panel as it was; the
                    // cancel above still drops any pending request.
                    if (TextUtils.isEmpty(newText)) {
                        adapter.clearSearchItems();
                        adapter.notifyDataSetChanged();
                    } else {
                        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.URL_USER_SEARCH, new Response.Listener<String>() {

                            public void onResponse(String response) {
                                // A successful reply hides the error panel left by any earlier
                                // failure.
                                noPhotoYet.setVisibility(View.GONE);
                                Log.d("aaa", "sssssssssssssssss=: " + response);
                                adapter.clearSearchItems();
                                try {
                                    // A bad reply or missing key ends the loop in the empty catch,
                                    // which keeps the users already added; the list is still
                                    // redrawn.
                                    JSONArray itemArray = new JSONObject(response).getJSONArray("users");
                                    for (int i = 0; i < itemArray.length(); i++) {

                                        JSONObject    userJson = itemArray.getJSONObject(i);

                                        String fb_id = userJson.getString("fb_id");

                                        String photoPath = userJson.getString("user_photo");
                                        Log.d("aaa", "ffffffffffffffffffff=: " + fb_id);
                                        // The avatar path follows the same tiny-size rule as the
                                        // notification list, built from user_photo and fb_id.
                                        String  userPhoto = AppConfig.getUserPhoto(photoPath, fb_id, "tiny");
                                        String  name = userJson.getString("name");
                                        int  uid = userJson.getInt("id");
                                        User user = new User();
                                        user.id = uid;
                                        user.photoUrl = userPhoto;
                                        user.facebookID = fb_id;
                                        user.name = name;
                                        user.username = userJson.getString("username");


                                        // The raw username is stored first and then replaced with
                                        // what Utils.getUserName returns.
                                        user.username=Utils.getUserName(user.username);

                                        adapter.addSearchItem(user);
                                    }
                                } catch (Exception e) {
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                String message=null;
                                // A ServerError shows the server text and the other known types
                                // their message. The panel is made visible for every error,
                                // whatever the type.
                                if(error instanceof NetworkError){
                                    message = "Cannot connect to Internet...Please check your connection!";
                                }else if(error instanceof ServerError){
                                    ((TextView)noPhotoYet.findViewById(R.id.error_text)).setText(R.string.no_server_error);
                                    noPhotoYet.setVisibility(View.VISIBLE);
                                }else if(error instanceof com.android.volley.AuthFailureError){
                                    message = "Cannot connect to Internet...Please check your connection!";
                                }
                                else if(error instanceof NoConnectionError){
                                    message = "Cannot connect to Internet...Please check your connection!";
                                }
                                else if(error instanceof TimeoutError){
                                    message = "Connection TimeOut! Please check your internet connection.";
                                }
                                if(message!=null){
                                   ((TextView)noPhotoYet.findViewById(R.id.error_text)).setText(message);
                                   noPhotoYet.setVisibility(View.VISIBLE);
                                }
                                    noPhotoYet.setVisibility(View.VISIBLE);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new Hashtable();
                                // newText is captured from the enclosing call, so each request
                                // sends the text it was created for.
                                params.put("srch", "" + newText);
                                return params;
                            }
                        };
                        // Stored before queueing, so a text change that arrives before the reply
                        // can cancel it.
                        searchRequest = request;
                        // A new RequestQueue is created for every non-empty change.
                        com.android.volley.toolbox.Volley.newRequestQueue(SearchActivity.this).add(request);
                    }
                    // Returning true tells the SearchView the change was handled.
                    return true;
                }
            });
        }
        return true;
    }
}
