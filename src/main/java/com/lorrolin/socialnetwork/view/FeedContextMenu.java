package com.lorrolin.socialnetwork.view;

/**
 * The more-menu of a feed photo; its actions are reported to an OnFeedContextMenuItemClickListener.
 */
public class FeedContextMenu {

    public interface OnFeedContextMenuItemClickListener {
        void onReportClick(int feedItem);

        void onSharePhotoClick(int feedItem);

        void onCopyShareUrlClick(int feedItem);

        void onDeleteClick(int feedItem);

        void onCancelClick(int feedItem);
    }
}
