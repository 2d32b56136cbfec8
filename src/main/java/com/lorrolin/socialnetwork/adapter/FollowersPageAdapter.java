package com.lorrolin.socialnetwork.adapter;

import android.app.Activity;

/**
 * Adapter for the list of someone's followers; the rows are those of the following list.
 */
public class FollowersPageAdapter extends FollowPageAdapter {

	public FollowersPageAdapter(Activity a) {
		super(a);
	}
}
