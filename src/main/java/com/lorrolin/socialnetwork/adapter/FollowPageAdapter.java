/*
 * Shows a list of users with avatar, name and a follow button in a ListView, reusing recycled row
 * views. Tapping the row or the avatar opens that user's profile, animated from the tap point. The
 * follow button is hidden on the session user's own row. A tap sends a guest to registration;
 * otherwise it follows or unfollows through the shared Helper. Before sending the request, it
 * updates the item's isFollow so later rebinds show the new state.
 */
package com.lorrolin.socialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.RegisterActivity;
import com.lorrolin.socialnetwork.activity.UserProfileActivity;
import com.lorrolin.socialnetwork.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for the list of users someone follows. Each row shows the avatar, the name and a
 * follow/following button (none on one's own row); a tap on the row or the avatar opens the profile.
 */
public class FollowPageAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * One Helper serves every row, both for the button colours and for the follow and unfollow
	 * requests.
	 */
	private final Helper helper = new Helper();
	private final ArrayList<FollowItem> list = new ArrayList<FollowItem>();

	public FollowPageAdapter(Activity a) {
		activity = a;
	}

	public void addFollowItem(FollowItem item) {
		list.add(item);
	}

	public void clearFollowItems() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Row ids are just positions, so they change when items are added or cleared.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		// A recycled row is reused as is. Every view in it is rebound below, so nothing from the
		// previous user remains.
		View v = view != null ? view : LayoutInflater.from(activity).inflate(R.layout.follow_listview_item, parent, false);
		final FollowItem item = (FollowItem) getItem(index);
		ImageView avatar = (ImageView) v.findViewById(R.id.followUserProfile);
		TextView name = (TextView) v.findViewById(R.id.followUserName);
		final TextView btnFollow = (TextView) v.findViewById(R.id.btnFollowUser);

		int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.search_avatar_size);
		Picasso.with(activity).load(item.userPhotoPath).placeholder(R.drawable.img_circle_placeholder).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation()).into(avatar);
		name.setText(item.userName);
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start point is the tapped view's horizontal centre on its top edge in screen
				// pixels. Example: a view at x=100 that is 80 wide gives x=140.
				int[] startingLocation = new int[2];
				v.getLocationOnScreen(startingLocation);
				startingLocation[0] += v.getWidth() / 2;
				UserProfileActivity.startUserProfileFromLocation(startingLocation, activity, item.userId);
			}
		};
		avatar.setOnClickListener(open);
		v.setOnClickListener(open);

		User currentUser = SessionManager.getCurrentUser(activity);
		// With no session user the button stays visible, so a guest's tap leads to registration.
		btnFollow.setVisibility(currentUser != null && currentUser.id == item.userId ? View.GONE : View.VISIBLE);
		// isFollow 1 shows "following"; any other value shows "follow".
		btnFollow.setText(item.isFollow == 1 ? R.string.button_following : R.string.button_follow);
		helper.correctColors(btnFollow, activity);
		btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User currentUser = SessionManager.getCurrentUser(activity);
				if (currentUser == null) {
					Intent intent = new Intent(activity, RegisterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				} else if (btnFollow.getText().equals(activity.getString(R.string.button_follow))) {
					item.isFollow = 1;
					helper.follow(currentUser.id, item.userId, btnFollow, activity);
				} else {
					item.isFollow = 0;
					helper.unFollow(currentUser.id, item.userId, btnFollow, activity);
				}
			}
		});
		return v;
	}

	/**
	 * Plain row data filled by the caller. isFollow is 1 when the session user follows this user.
	 */
	public static class FollowItem {
		public int userId;
		public String userPhotoPath;
		public String userName;
		public int isFollow;
	}
}
