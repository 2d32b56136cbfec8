/*
 * Gives the neon effects code one place for every app resource it uses. Each nested class mirrors
 * an inner class of the app's R, and each constant copies that R value under the same name.
 * Renaming or removing a resource in the app then means changing only the matching line here.
 */
package com.lorrolin.neoneffectsmodule;

import com.lorrolin.socialnetwork.R;

/**
 * The module's resource ids, forwarding to the app's R.
 */
public final class NeonEffectsR {
    /**
     * Copies R.string values; pass them to getString or setText, and never use them as text
     * themselves.
     */
    public static final class StringIds {
        public static final int main_core_activity = R.string.main_core_activity;
        public static final int text_common_image_save = R.string.text_common_image_save;
        public static final int text_common_image_save_cancel = R.string.text_common_image_save_cancel;
        public static final int text_common_image_save_remove = R.string.text_common_image_save_remove;
        public static final int text_dialog_neon_title = R.string.text_dialog_neon_title;
        public static final int text_dialog_neon_massage_downloading = R.string.text_dialog_neon_massage_downloading;
        public static final int text_toast_no_internet = R.string.text_toast_no_internet;
        public static final int tab_text_auto = R.string.tab_text_auto;
        public static final int tab_text_stickers = R.string.tab_text_stickers;
        public static final int saving_image = R.string.saving_image;
    }

    /**
     * Copies R.layout values, which are passed to setContentView or a layout inflater.
     */
    public static final class LayoutRes {
        public static final int neon_effects_activity = R.layout.neon_effects_activity;
        public static final int recycler_view_item = R.layout.recycler_view_item;
    }

    /**
     * Copies the R.menu value to inflate in onCreateOptionsMenu.
     */
    public static final class MenuRes {
        public static final int accept_neon_module_menu_main = R.menu.accept_neon_module_menu_main;
    }

    /**
     * Copies R.id values for findViewById and for matching the selected menu item.
     */
    public static final class IdRes {
        public static final int black_and_white_toolbar = R.id.black_and_white_toolbar;
        public static final int rvNeonFilters = R.id.rvNeonFilters;
        public static final int imageViewCenter = R.id.imageViewCenter;
        public static final int mainImage = R.id.mainImage;
        public static final int sticker_panel = R.id.sticker_panel;
        public static final int crop_progress_bar = R.id.crop_progress_bar;
        public static final int tabLayout = R.id.tabLayout;
        public static final int sliderColor = R.id.sliderColor;
        public static final int rSliderColor = R.id.rSliderColor;
        public static final int action_accept_neon = R.id.action_accept_neon;
        public static final int image_view_collage_icon = R.id.image_view_collage_icon;
    }

    /**
     * Copies R.drawable values for loading drawables by id.
     */
    public static final class DrawableIds {
        public static final int ic_close_black_24dp = R.drawable.ic_close_black_24dp;
        public static final int st_delete = R.drawable.st_delete;
        public static final int st_resize = R.drawable.st_resize;
        public static final int st_rotate = R.drawable.st_rotate;
        public static final int resize_width_height = R.drawable.resize_width_height;
    }
}
