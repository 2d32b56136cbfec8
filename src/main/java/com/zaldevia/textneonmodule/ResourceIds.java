/*
 * Gives the text and neon module's code one place to name its resources. Each constant copies the
 * id that the app's R assigns to the resource of the same name. So module code can use
 * ResourceIds.string.x and so on while the resources themselves live in the app. A resource the
 * module starts using needs both a resource in the app and an entry here, spelled exactly as in R.
 */
package com.zaldevia.textneonmodule;

import com.lorrolin.socialnetwork.R;

/**
 * The text module's resource ids, forwarding to the app's R.
 */
public final class ResourceIds {
    /**
     * String ids for the screen's title, the save-or-cancel prompt, dialog buttons, the saving
     * message and the amount label.
     */
    public static final class string {
        public static final int main_core_activity = R.string.main_core_activity;
        public static final int text_splash_image_save = R.string.text_splash_image_save;
        public static final int text_splash_image_save_cancel = R.string.text_splash_image_save_cancel;
        public static final int text_splash_image_save_remove = R.string.text_splash_image_save_remove;
        public static final int cancel = R.string.cancel;
        public static final int ok_action = R.string.ok_action;
        public static final int saving_image = R.string.saving_image;
        public static final int text_amount = R.string.text_amount;
    }

    /**
     * View ids looked up in the module's layouts and menu, from the preview and control containers
     * to the sticker panel, text input and sliders.
     */
    public static final class id {
        public static final int controls_container = R.id.controls_container;
        public static final int preview_container = R.id.preview_container;
        public static final int postToolbar = R.id.postToolbar;
        public static final int imageViewCenter = R.id.imageViewCenter;
        public static final int action_text_post = R.id.action_text_post;
        public static final int color_picker_accent = R.id.color_picker_accent;
        public static final int cp_accent_title = R.id.cp_accent_title;
        public static final int text_sticker_panel = R.id.text_sticker_panel;
        public static final int text_cancel = R.id.text_cancel;
        public static final int text_apply = R.id.text_apply;
        public static final int text_input = R.id.text_input;
        public static final int text_color = R.id.text_color;
        public static final int check_auto_newline = R.id.check_auto_newline;
        public static final int editor_item_image = R.id.editor_item_image;
        public static final int editor_item_title = R.id.editor_item_title;
        public static final int ll_effect_wrapper = R.id.ll_effect_wrapper;
        public static final int editor_recyclerview = R.id.editor_recyclerview;
        public static final int name = R.id.name;
        public static final int progress = R.id.progress;
        public static final int slider = R.id.slider;
        public static final int recyclerViewColor = R.id.recyclerViewColor;
        public static final int rSlider = R.id.rSlider;
    }

    /**
     * Layouts the module inflates for its text panel, colour picker, sticker and font lists and
     * editor fragment.
     */
    public static final class layout {
        public static final int add_text_layout = R.layout.add_text_layout;
        public static final int color_piker_accent = R.layout.color_piker_accent;
        public static final int fragment_edit_image_add_text = R.layout.fragment_edit_image_add_text;
        public static final int editor_text_sticker_iconitem = R.layout.editor_text_sticker_iconitem;
        public static final int text_fragment_editor_recycler = R.layout.text_fragment_editor_recycler;
        public static final int editor_fontitem = R.layout.editor_fontitem;
        public static final int font_editor_recycler = R.layout.font_editor_recycler;
        public static final int text_fragment_editor = R.layout.text_fragment_editor;
    }

    /**
     * Drawables for the close and filter icons and for the sticker's delete, rotate and resize
     * handles.
     */
    public static final class drawable {
        public static final int ic_close_black_24dp = R.drawable.ic_close_black_24dp;
        public static final int ic_photo_filter = R.drawable.ic_photo_filter;
        public static final int st_delete = R.drawable.st_delete;
        public static final int st_rotate = R.drawable.st_rotate;
        public static final int st_resize = R.drawable.st_resize;
    }

    /**
     * The options menu that holds action_text_post.
     */
    public static final class menu {
        public static final int menu_text_post = R.menu.menu_text_post;
    }

    /**
     * Array resources listing the text stickers, their titles and the fonts.
     */
    public static final class array {
        public static final int text_stickers = R.array.text_stickers;
        public static final int text_sticker_titles = R.array.text_sticker_titles;
        public static final int text_fonts = R.array.text_fonts;
    }

    /**
     * Colour ids used for text, backgrounds and the pressed state of footer buttons.
     */
    public static final class color {
        public static final int font_text = R.color.font_text;
        public static final int black = R.color.black;
        public static final int md_grey_200 = R.color.md_grey_200;
        public static final int view_flipper_bg_color = R.color.view_flipper_bg_color;
        public static final int footer_button_color_pressed = R.color.footer_button_color_pressed;
    }

    /**
     * The size of an icon item in the module's recycler lists.
     */
    public static final class dimen {
        public static final int icon_item_image_size_recycler = R.dimen.icon_item_image_size_recycler;
    }
}
