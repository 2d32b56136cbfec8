/*
 * Drives a RecyclerView grid of a user's photos, with paged loading and a pop-in animation. The
 * constructor attaches a scroll listener that, like init, asks the OnLoadMoreListener for the next
 * page number. isLoading blocks further requests until the caller adds the photos and calls
 * setLoaded. Each bound cell loads its image at cellSize square and, once loaded, scales in after
 * a delay that grows with position; a tap opens ImageActivity and finishes the current activity.
 * setCellSize and setCellSizeToThree switch between full-width cells and three cells per row.
 */
package com.lorrolin.socialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.ImageActivity;
import com.lorrolin.socialnetwork.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Base delay in milliseconds before the first cell scales in; each later position adds 30 ms.
	 */
	private static final int PHOTO_ANIMATION_DELAY = 600;
	private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
	private final Context context;
	
	/**
	 * Cell side in pixels, read when a holder is created and on every bind for the Picasso resize.
	 */
	private int cellSize;
	private List<PhotoItem> photos = new ArrayList<PhotoItem>();
	private boolean lockedAnimations = false;
	/**
	 * Highest position bound so far. When that cell animates, animations lock, so cells bound
	 * afterwards no longer scale in.
	 */
	private int lastAnimatedItem = -1;
	private RecyclerView rvUserProfile;
	/**
	 * True while a page request is outstanding; set on each request and cleared only by setLoaded.
	 */
	private boolean isLoading;
	private int totalItemCount = 0;
	private int page = 1;
	int selectedTab;
	int profileUserId = -1;

	public UserProfileAdapter(Context context, final RecyclerView rvUserProfile, int cellSz, int profUserId, int slctdTab) {
		this.context = context;
		this.rvUserProfile = rvUserProfile;
		selectedTab = slctdTab;
		profileUserId = profUserId;
		// A screen 1080 px wide gives 360 px cells, three to a row.
		cellSize = Utils.getScreenWidth(context) / 3;

		// The RecyclerView must already have a StaggeredGridLayoutManager set, or this cast fails;
		// with no manager set, the null surfaces at the first scroll.
		final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rvUserProfile.getLayoutManager();

		// a scroll event that shows the last loaded item requests the next page from the listener
		rvUserProfile.setOnScrollListener(new RecyclerView.OnScrollListener() {
           @Override
           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               super.onScrolled(recyclerView, dx, dy);

               Log.d("totalItemCount", "totalItemCount="+totalItemCount);
               Log.d("lastVisibleItem", "lastVisibleItem="+totalItemCount);
               // page always holds the next page to request. After init() asks for page 1, the
               // first scroll asks for page 2, the next for page 3, and so on. One page is asked
               // for at a time; setLoaded ends its wait.
               int lastVisibleItem = -1;
               // Passing null lets the manager allocate one slot per span. The maximum over spans
               // gives the furthest visible item, for example spans showing 7, 8 and 6 give 8.
               for (int position : layoutManager.findLastVisibleItemPositions(null)) {
                   lastVisibleItem = Math.max(lastVisibleItem, position);
               }
               // With 18 photos, a last visible position of 17 meets 18 - 1 and triggers a
               // request; with no listener set, nothing is requested.
               if (mOnLoadMoreListener != null && !isLoading && lastVisibleItem >= getItemCount() - 1) {
                   isLoading = true;
            	   Log.d("adapter", "loadddddddddddddddddddddddddddd");
            	   mOnLoadMoreListener.onLoadMore(page);
            	   page++;
            	   // Grows by one page's worth per scroll request and returns to 0 in
            	   // resetItemCount.
            	   totalItemCount = totalItemCount + AppConfig.RESULT_PER_PAGE;
               }
           }
       });
	}

	private void animatePhoto(PhotoViewHolder holder) {
		if (!lockedAnimations) {
			if (lastAnimatedItem == holder.getPosition()) {
				setLockedAnimations(true);
			}

			// Position 5 gets 600 + 5 * 30 = 750 ms.
			long animationDelay = PHOTO_ANIMATION_DELAY + holder.getPosition() * 30;

			// Starting from zero scale makes the cell grow to full size over 200 ms, slowing down
			// as it ends.
			holder.flRoot.setScaleY(0);
			holder.flRoot.setScaleX(0);
			holder.flRoot.animate().scaleY(1).scaleX(1).setDuration(200).setInterpolator(INTERPOLATOR).setStartDelay(animationDelay).start();
		}
	}

	private void bindPhoto(final PhotoViewHolder holder, final int position) {
		Picasso.with(context).load(photos.get(position).photoPath).resize(cellSize, cellSize).centerCrop().into(holder.ivPhoto, new Callback() {
			@Override
			public void onError() {
			}

			@Override
			public void onSuccess() {
				// Only a successful load animates the cell; a failed load leaves it as it was.
				animatePhoto(holder);
			}
		});

		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageActivity.class);
				// position is captured at bind time and read again at click time, so photos must
				// still hold that index when the tap happens.
				intent.putExtra("photo_id", photos.get(position).photoid);
				intent.putExtra("photo_user_id", photos.get(position).userId);
				intent.putExtra("photo_user_path", photos.get(position).photoPath);
				intent.putExtra("profile_user_id", profileUserId);
				intent.putExtra("profile_user_selected_tab", selectedTab);
				context.startActivity(intent);
				// Finishing is skipped when the context is not an Activity.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});

		if (lastAnimatedItem < position)
			lastAnimatedItem = position;
	}

	public void addFeedItem(PhotoItem item) {
		photos.add(item);
	}

	public void clear() {
		int size = photos.size();
		photos.clear();
		// Removal is reported for the old size; addFeedItem does no notifying, so callers must
		// notify after adding.
		notifyItemRangeRemoved(0, size);
	}

	public List<PhotoItem> getFeedItems() {
		return photos;
	}

	@Override
	public int getItemCount() {
		return photos.size();
	}

	public OnLoadMoreListener getOnLoadMoreListener() {
        return mOnLoadMoreListener;
    }

	/**
	 * A listener must be set first, or this throws. The request goes out for the current page,
	 * which is 1 after construction or resetItemCount, and scroll requests are blocked until
	 * setLoaded.
	 */
	public void init() {
		isLoading = true;
		mOnLoadMoreListener.onLoadMore(page);
		page = page + 1;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPhoto((PhotoViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
		StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
		// Forces square cells of cellSize that stay in one span.
		lp.height = cellSize;
		lp.width = cellSize;
		lp.setFullSpan(false);
		view.setLayoutParams(lp);

		return new PhotoViewHolder(view);
	}

	public void removeFeedItems(int position) {
		photos.remove(position);
	}

	/**
	 * Restarts page numbering at 1 for a reload; isLoading is left as it is.
	 */
	public void resetItemCount() {
		totalItemCount = 0;
		page = 1;
	}
	
	public void setCellSize() {
		// Sets one photo per row at full screen width less 13 px, with 7 px margins round the
		// list; it affects cells created or bound after the call.
		cellSize = Utils.getScreenWidth(context) - 13;
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) rvUserProfile.getLayoutParams();
		p.setMargins(7, 7, 7, 7);
		rvUserProfile.setLayoutParams(p);
	}

	public void setCellSizeToThree() {
		cellSize = Utils.getScreenWidth(context) / 3;
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) rvUserProfile.getLayoutParams();
		p.setMargins(1, 1, 1, 1);
		rvUserProfile.setLayoutParams(p);
	}
	
	/**
	 * Must be called after each page has been added, or no further page is requested.
	 */
	public void setLoaded() {
        isLoading = false;
    }

	public void setLockedAnimations(boolean lockedAnimations) {
		this.lockedAnimations = lockedAnimations;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }
	
    private OnLoadMoreListener mOnLoadMoreListener;

	/**
	 * Receives the 1-based page number to fetch.
	 */
	public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

	static class PhotoViewHolder extends RecyclerView.ViewHolder {
		FrameLayout flRoot;
		ImageView ivPhoto;

		public PhotoViewHolder(View itemView) {
			super(itemView);
			flRoot = (FrameLayout) itemView.findViewById(R.id.flRoot);
			ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
		}
	}

	public static class PhotoItem {
		public int photoid;
		public int userId;
		public String photoPath;
	}
}
