package com.lorrolin.socialnetwork.view;

/**
 * The more-menu of a feed photo; its actions are reported to an OnFeedContextMenuItemClickListener.
 */
public class FeedContextMenu {

    public interface OnFeedContextMenuItemClickListener {
        void onReportClick(int position);

        void onSharePhotoClick(int position);

        void onCopyShareUrlClick(int position);

        void onDeleteClick(int position);

        void onCancelClick(int position);
    }
}
