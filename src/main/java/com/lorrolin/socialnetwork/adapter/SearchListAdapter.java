/*
 * Feeds a ListView of user search results for SearchActivity. Results are added one at a time with
 * addSearchItem and dropped with clearSearchItems, removeSearchItems or filter. getView shows each
 * user as a circular avatar and a name, using the username when the name is empty.
 */
package com.lorrolin.socialnetwork.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.SearchActivity;
import com.lorrolin.socialnetwork.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	private SearchActivity activity;
	private Typeface typeface;
	/**
	 * Display order equals list order, so position N shows filteredList.get(N).
	 */
	private ArrayList<User> filteredList = new ArrayList<User>();

	public SearchListAdapter(SearchActivity a) {
		activity = a;
	}
	
	public void addSearchItem(User item) {
		// Does not notify the ListView. Of the methods that change the list, only filter calls
		// notifyDataSetChanged, so callers must notify after the others.
		filteredList.add(item);
	}
	
	public void clearSearchItems() {
		filteredList.clear();
	}

	/**
	 * Always empties the results and redraws the list.
	 */
	public void filter(String charText) {
		filteredList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when earlier items are removed.
		return position;
	}

	public List<User> getSearchItems() {
		return filteredList;
	}

	// populate the view of a single listview item
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		View v = view;
		final User item = (User) getItem(index);

		// Inflates only when no recycled row is given and stores the looked-up views in the tag
		// for reuse.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.search_user_listview_item, parent, false);
			ViewHolder vh = new ViewHolder();
			vh.icon = (ImageView) v.findViewById(R.id.srchUserProfile);
			vh.name = (TextView) v.findViewById(R.id.srchUserName);
			v.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) v.getTag();

		int searchAvatarSize = activity.getResources().getDimensionPixelSize(R.dimen.search_avatar_size);
		// The URL comes from AppConfig.getUserPhoto with the "tiny" size. The placeholder shows
		// until the load ends, and the image is scaled to the avatar size, cropped and made
		// circular.
		Picasso.with(activity).load(AppConfig.getUserPhoto(item.photoUrl, item.facebookID, "tiny")).placeholder(R.drawable.img_circle_placeholder).resize(searchAvatarSize, searchAvatarSize).centerCrop().transform(new CircleTransformation()).into(vh.icon);
		// fall back to the username when no display name is set
		if (item.name != null && !"".equals(item.name))
			vh.name.setText(item.name);
		else
			vh.name.setText(item.username);

		return v;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}

	public void removeSearchItems(int position) {
		// Later results shift down one place; an out-of-range index throws
		// IndexOutOfBoundsException.
		filteredList.remove(position);
	}
}
