/*
 * Binds feed cards in a RecyclerView and requests pages of items. Each bind loads the owner's
 * circular avatar with Picasso and sizes the picture view from the item's width and height and the
 * list's width. It wires the avatar, name, more and like taps to the click listener. Binding the
 * last card calls loadMore(), which asks OnLoadMoreListener for the next page only while the
 * loading flag is clear. The owner appends items with addFeedItem, calls setLoaded() to allow the
 * next request, and calls one of the notify methods to redraw.
 */
package com.lorrolin.socialnetwork.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrolin.common.CircleTransformation;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's cards: the owner's avatar and name, the picture at its own aspect ratio and the like
 * count. Taps go to the OnFeedItemClickListener; the next page is asked for by init() and when the
 * last card is shown.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {
    private final Activity activity;
    private final RecyclerView rvFeed;
    /**
     * This list is handed out as is by getFeedItems(), so changes made through either path are
     * only shown after a notify call.
     */
    private final List<FeedItem> feedItems = new ArrayList<>();
    private OnFeedItemClickListener onFeedItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when a page is requested and cleared only by setLoaded(). Without it, every rebind of
     * the last card would fire another request.
     */
    private boolean loading;

    public FeedAdapter(Activity activity, RecyclerView rvFeed) {
        this.activity = activity;
        this.rvFeed = rvFeed;
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(final FeedViewHolder holder, int position) {
        final FeedItem item = feedItems.get(position);
        // The avatar uses the search screen's avatar size for both sides, then centerCrop and the
        // circle transform make it round.
        int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.search_avatar_size);
        Picasso.with(activity).load(item.userPhoto).placeholder(R.drawable.img_circle_placeholder).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation()).into(holder.ivUserAvatar);
        holder.tvUserName.setText(item.userName);
        holder.tvLikesCounter.setText("" + item.likeCount);
        // Before the first layout the RecyclerView reports width 0, so the screen width stands in.
        int width = rvFeed.getWidth() > 0 ? rvFeed.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        // This keeps the picture's aspect ratio with integer division. Example: a 1080 px list and
        // an 800×600 item give 1080*600/800 = 810. A width of 0 falls back to a square, which also
        // avoids dividing by zero.
        int height = item.width > 0 ? width * item.height / item.width : width;
        // The view's height is set to the same computed value, so the picture resized to width ×
        // height fills it.
        holder.ivFeedCenter.getLayoutParams().height = height;
        // GIF items get their path from getGifPath; every other type passes its type to
        // getPicPath.
        String path = "gif".equals(item.type) ? Helper.getGifPath(item.picPath) : Helper.getPicPath(item.picPath, item.type);
        Picasso.with(activity).load(path).resize(width, height).centerCrop().into(holder.ivFeedCenter);
        // One listener is shared by the avatar and the name, so both open the same profile.
        View.OnClickListener profile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFeedItemClickListener != null) {
                    onFeedItemClickListener.onProfileClick(v, item.userId);
                }
            }
        };
        holder.ivUserAvatar.setOnClickListener(profile);
        holder.tvUserName.setOnClickListener(profile);
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFeedItemClickListener != null) {
                    // The holder's current adapter position is read at click time, because the
                    // bind-time position can be stale after the list changes. RecyclerView reports
                    // NO_POSITION (-1) for a holder that has been removed.
                    onFeedItemClickListener.onMoreClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFeedItemClickListener != null) {
                    onFeedItemClickListener.onLikeClick(holder.getAdapterPosition());
                }
            }
        });
        // Reaching the last card is the only trigger for more pages besides init().
        if (position == feedItems.size() - 1) {
            loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    /**
     * Both the flag and a listener are needed. With no listener set, the flag stays clear, so a
     * listener set later can still be asked.
     */
    private void loadMore() {
        if (!loading && onLoadMoreListener != null) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Requests the first page. Calling it before setOnLoadMoreListener does nothing.
     */
    public void init() {
        loadMore();
    }

    /**
     * Must be called after every requested page, including an empty or failed one, or no further
     * page will ever be asked for.
     */
    public void setLoaded() {
        loading = false;
    }

    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

    public void addFeedItem(FeedItem item) {
        feedItems.add(item);
    }

    /**
     * The animated argument is not read: this, refresh() and showLoadingView() all rebind every
     * card.
     */
    public void updateItems(boolean animated) {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void showLoadingView() {
        notifyDataSetChanged();
    }

    public void setOnFeedItemClickListener(OnFeedItemClickListener onFeedItemClickListener) {
        this.onFeedItemClickListener = onFeedItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Looks up the card's views once per inflated row, so rebinding does no findViewById.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUserAvatar;
        TextView tvUserName;
        ImageView ivFeedCenter;
        View btnLike;
        TextView tvLikesCounter;
        View btnMore;

        public FeedViewHolder(View view) {
            super(view);
            ivUserAvatar = (ImageView) view.findViewById(R.id.ivUserAvatar);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            ivFeedCenter = (ImageView) view.findViewById(R.id.ivFeedCenter);
            btnLike = view.findViewById(R.id.btnLike);
            tvLikesCounter = (TextView) view.findViewById(R.id.tvLikesCounter);
            btnMore = view.findViewById(R.id.btnMore);
        }
    }

    /**
     * width and height are the picture's pixel size and are used only for its aspect ratio. A type
     * of "gif" selects the GIF path.
     */
    public static class FeedItem {
        public int id;
        public int userId;
        public String picPath;
        public String type;
        public int height;
        public int width;
        public String userName;
        public String userPhoto;
        public int likeCount;
        public String likeIds;

        public FeedItem(int id, int userId, String picPath, String type, int height, int width, String userName,
                        String userPhoto, int likeCount, String likeIds) {
            this.id = id;
            this.userId = userId;
            this.picPath = picPath;
            this.type = type;
            this.height = height;
            this.width = width;
            this.userName = userName;
            this.userPhoto = userPhoto;
            this.likeCount = likeCount;
            this.likeIds = likeIds;
        }
    }

    /**
     * Positions passed here come from getAdapterPosition() and index into getFeedItems().
     */
    public interface OnFeedItemClickListener {
        void onProfileClick(View view, int userId);

        void onMoreClick(View view, int position);

        void onLikeClick(int position);
    }

    /**
     * The implementer must call setLoaded() when the page has been handled.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
