/*
 * Backs a ListView of notifications shown by a NotificationActivity. Callers fill an in-memory
 * list through the add, clear and remove methods, and getView binds each entry into a recycled row
 * with a circular avatar, the sender's name and the text. Tapping the avatar or the name opens
 * that user's profile. Items whose type is not "follow" also get a thumbnail that opens
 * ImageActivity for that photo. getNotificationItems returns the same list the adapter draws from,
 * so edits through it change what is shown.
 */
package com.lorrolin.socialnetwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.ImageActivity;
import com.lorrolin.socialnetwork.activity.NotificationActivity;
import com.lorrolin.socialnetwork.activity.UserProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	public static final String ARG_PHOTO_ID = "photo_id";
	/**
	 * Serves as the Context for inflating rows, Picasso loads and resources, and starts the
	 * profile and image activities.
	 */
	private final NotificationActivity activity;

	// create our only constructor
	public NotificationAdapter(NotificationActivity a) {
		activity = a;
	}

	/**
	 * Opens the user's profile, starting the reveal from the horizontal center of the clicked view
	 */
	private void openProfile(View v, int userId) {
		int[] startingLocation = new int[2];
		v.getLocationOnScreen(startingLocation);
		startingLocation[0] += v.getWidth() / 2;
		UserProfileActivity.startUserProfileFromLocation(startingLocation, activity, userId);
		// Passing 0 for both animations turns off the default window transition, so only the
		// profile's reveal from startingLocation is seen.
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * List order is display order: position N in the ListView is list.get(N).
	 */
	private ArrayList<NotificationItem> list = new ArrayList<NotificationItem>();

	public void addNotificationItem(NotificationItem item) {
		// Does not call notifyDataSetChanged; the caller must notify after adding, clearing or
		// removing, or the ListView keeps drawing stale rows.
		list.add(item);
	}

	public void clearNotificationItems() {
		list.clear();
	}

	// return list size
	@Override
	public int getCount() {
		return list.size();
	}

	// return item at index position
	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	// return item id
	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an item's id changes when an earlier item is removed.
		return index;
	}

	public List<NotificationItem> getNotificationItems() {
		return list;
	}

	// populate the view of a single listview item
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		View v = view;

		final NotificationItem notification = (NotificationItem) getItem(index);

		// A row is inflated only when the ListView has no recycled view to offer; its ViewHolder
		// is stored in the tag so later binds skip findViewById.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = inflater.inflate(R.layout.notificaton_listview_item, parent,
					false);

			ViewHolder vh = new ViewHolder(v);
			v.setTag(vh);
		}
		
		// A recycled row still carries the previous item's image, text and listeners, so each is
		// set again below for this item.
		final ViewHolder vh = (ViewHolder) v.getTag();

		// The same pixel size is used for the avatar and for the thumbnail.
		int searchAvatarSize = activity.getResources().getDimensionPixelSize(R.dimen.search_avatar_size);
		
		Picasso.with(activity).load(notification.userPhotoPath).placeholder(R.drawable.img_circle_placeholder).resize(searchAvatarSize, searchAvatarSize).centerCrop().transform(new CircleTransformation()).into(vh.notUserProfile);
		vh.notUserName.setText(notification.userName);
		vh.notText.setText(notification.notificationText);
		
		vh.notUserProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openProfile(v, notification.userId);
			}
		});

		vh.notUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openProfile(v, notification.userId);
			}
		});
		// itemType must not be null, or equals throws. The else branch is needed because a
		// recycled row may come from an item whose thumbnail was visible.
		if (!notification.itemType.equals("follow")) {
			Picasso.with(activity).load(notification.imagePath).resize(searchAvatarSize, searchAvatarSize).centerCrop().into(vh.notImage);
			vh.notImage.setVisibility(View.VISIBLE);
			vh.notImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User currentUser = SessionManager.getCurrentUser(activity);
					// Stays -1 when no user is signed in.
					int userId = -1;
					if (currentUser != null) {
						userId = currentUser.id;
					}
					Intent intent = new Intent(activity, ImageActivity.class);
					intent.putExtra(ARG_PHOTO_ID, notification.iamgeId);
					// Carries the signed-in user's id, not the notification sender's userId.
					intent.putExtra("photo_user_id", userId);
					intent.putExtra("photo_user_path", notification.imagePath);
					intent.putExtra("not_from_profile", 1);
					activity.startActivity(intent);
				}
			});
		}else {
			vh.notImage.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Holds the four child views, looked up once per inflated row.
	 */
	static class ViewHolder {
		ImageView notUserProfile;
		TextView notUserName;
		TextView notText;
		ImageView notImage;

		public ViewHolder(View v) {
			notUserProfile = (ImageView) v.findViewById(R.id.notUserProfile);
			notUserName = (TextView) v.findViewById(R.id.notUserName);
			notText = (TextView) v.findViewById(R.id.notText);
			notImage = (ImageView) v.findViewById(R.id.notImage);
		}
	}

	public void removeNotificationItems(int position) {
		// Later items shift down one place; an index outside 0..size-1 throws
		// IndexOutOfBoundsException.
		list.remove(position);
	}

	/**
	 * Plain record filled by the caller; itemType "follow" means the item has no photo to show.
	 */
	public static class NotificationItem {
		public int iamgeId;
		public int userId;
		public String userName, userPhotoPath;
		public String notificationText;
		public String imagePath;
		public String itemType;
	}
}
