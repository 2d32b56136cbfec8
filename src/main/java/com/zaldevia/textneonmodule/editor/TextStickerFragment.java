/*
 * Shows the text tool menu as a horizontal icon strip. Tapping a row greys its background and
 * opens that tool's panel in the host TextActivity through setPreviewFragment. Row 0 opens a
 * FontEditorFragment, row 1 a stroke slider (EffectSliderFragment mode 19) and row 2 an opacity
 * slider (mode 21). Each panel is built on first use and reused on later taps, and each receives
 * this fragment's activity and TextEditorFragment listener.
 */
package com.zaldevia.textneonmodule.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zaldevia.textneonmodule.ResourceIds;
import com.zaldevia.textneonmodule.activity.TextActivity;

public class TextStickerFragment extends Fragment {


        RecyclerView recyclerView;
        View rootView;
        public Activity activity;
        public TextEditorFragment listener;

        int iconResId;
        /**
         * Icon for each row by position, falling back to iconResId when an entry has no resource.
         * It must stay aligned with stickerTitles, which sets the row count.
         */
        TypedArray stickerIcons;
        TypedArray stickerTitles;
        int lastIndex = -1;
        int pendingIndex = -1;
        /**
         * Row currently greyed, or -1 before any tap. Being static, it is shared by all instances
         * and keeps its value when a new fragment and adapter are built.
         */
        static int selectedIndex = -1;
        /**
         * Panels built lazily by onToolSelected and kept for reuse while this fragment lives.
         */
        EffectSliderFragment sizeSliderFragment;
        EffectSliderFragment opacitySliderFragment;
        TextView selectedTitle = null;
        RectF bounds = new RectF();
        FontEditorFragment fontFragment = null;
        public TextStickerFragment() {

        }

        public static TextStickerFragment newInstance(Activity activity, TextEditorFragment listener) {
            TextStickerFragment fragment = new TextStickerFragment();
            fragment.activity = activity;
            fragment.listener = listener;
            return fragment;
        }
        class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
            StickerAdapter () {
                iconResId = ResourceIds.drawable.ic_photo_filter;
                stickerIcons  =  getActivity().getResources().obtainTypedArray(ResourceIds.array.text_stickers);
                stickerTitles  =  getActivity().getResources().obtainTypedArray(ResourceIds.array.text_sticker_titles);
            }
            class StickerViewHolder extends RecyclerView.ViewHolder{
                View itemRoot;
                ImageView image;
                TextView title;
                LinearLayout wrapper;
                StickerViewHolder (View view) {
                    super(view);
                    itemRoot = view;
                    image = (ImageView)(view.findViewById(ResourceIds.id.editor_item_image));
                    title = (TextView)(view.findViewById(ResourceIds.id.editor_item_title));
                    title.setTextColor(getResources().getColor(ResourceIds.color.font_text));
                    wrapper = (LinearLayout)(view.findViewById(ResourceIds.id.ll_effect_wrapper));
                }
            }
            /**
             * Moves the grey highlight from selectedIndex to the tapped row. Tapping row 2 while
             * row 0 is selected first rebinds row 0, which bindStickerItem clears to transparent,
             * and also clears it directly if its holder is on screen. It then greys row 2 and
             * stores 2. Tapping the selected row again only greys it again.
             */
            private void updateSelection (final int position, View view) {
                int wrapperBackgroundColor = ContextCompat.getColor(view.getContext(), ResourceIds.color.md_grey_200);
                if (selectedIndex != position)
                {
                    // Change animations are then switched off, so the old row's rebind swaps in
                    // place instead of cross-fading.
                    notifyItemChanged(selectedIndex);
                    ((SimpleItemAnimator) recyclerView.getItemAnimator())
                            .setSupportsChangeAnimations(false);
                }

                // A row scrolled off screen has no holder; it is cleared when it is bound again.
                if (selectedIndex != -1 && recyclerView.findViewHolderForAdapterPosition(selectedIndex) != null) {
                    ((StickerViewHolder)(recyclerView.findViewHolderForAdapterPosition(selectedIndex))).wrapper.setBackgroundColor(Color.TRANSPARENT);
                }

                ((StickerViewHolder)(recyclerView.findViewHolderForAdapterPosition(position))).wrapper.setBackgroundColor(wrapperBackgroundColor);

                selectedIndex = position;
            }
            public StickerViewHolder createItemHolder(ViewGroup parent, int type) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIds.layout.editor_text_sticker_iconitem, parent, false);
                return new StickerViewHolder(itemView);
            }

            /**
             * Binds the row's icon and title and resets the wrapper to transparent, so a row that
             * is bound again loses its grey until the next tap.
             */
            public void bindStickerItem(StickerViewHolder holder, final int position) {

                // Each icon is a square with the icon_item_image_size_recycler side, centred
                // horizontally in its row.
                int actionWidth = (int) getActivity().getResources().getDimension(ResourceIds.dimen.icon_item_image_size_recycler);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(actionWidth, actionWidth);

                lparams.gravity = Gravity.CENTER_HORIZONTAL;
                holder.image.setLayoutParams(lparams);
                holder.image.setImageResource(stickerIcons.getResourceId(position, iconResId));
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(stickerTitles.getString(position));
                holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
                // The position is captured at bind time. The highlight moves before the panel
                // switches.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateSelection(position, view);
                        onToolSelected(position, view);
                    }
                });

            }
            @Override
            public int getItemCount() {
                return  stickerTitles != null ? stickerTitles.length() : 0;
            }

            @Override
            public void onBindViewHolder(StickerViewHolder holder, int position) {
                bindStickerItem(holder, position);
            }

            @Override
            public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemHolder(parent, viewType);
            }
        }
        /**
         * Sends a tapped row to its panel: 0 fonts, 1 stroke width and color, 2 text opacity;
         * other indexes do nothing. Each panel is created once and reused on later taps, so the
         * slider modes 19 and 21 are fixed when the panel is created.
         */
        void onToolSelected(int index, View view) {
            if (index == 0)
            {
                if (fontFragment ==null)
                {
                    fontFragment = FontEditorFragment.newInstance(activity, listener);
                    ((TextActivity)activity).setPreviewFragment(fontFragment);

                }
                else
                {
                    ((TextActivity)activity).setPreviewFragment(fontFragment);
                }
            }
            else if (index == 1)
            {
                if (sizeSliderFragment ==null)
                {
                    sizeSliderFragment = EffectSliderFragment.newInstance(19, activity, listener);
                    ((TextActivity)activity).setPreviewFragment(sizeSliderFragment);
                }
                else
                {
                    ((TextActivity)activity).setPreviewFragment(sizeSliderFragment);
                }
            }
            else if (index == 2)
            {
                if (opacitySliderFragment ==null)
                {
                    opacitySliderFragment = EffectSliderFragment.newInstance(21, activity, listener);
                    ((TextActivity)activity).setPreviewFragment(opacitySliderFragment);

                }
                else
                {
                    ((TextActivity)activity).setPreviewFragment(opacitySliderFragment);
                }
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // A fragment that the system recreates through the empty constructor takes both from
            // its TextActivity.
            activity = getActivity();
            // The cast needs a TextActivity host, and onToolSelected relies on the same cast.
            listener = ((TextActivity) activity).textFragment;
            recyclerView = (RecyclerView)rootView.findViewById(ResourceIds.id.editor_recyclerview);
            LinearLayoutManager linearLayoutManager
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            // Built here, after attach, because its constructor reads resources through
            // getActivity.
            final StickerAdapter adapter = new StickerAdapter();
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // onActivityCreated reads rootView, and the fragment lifecycle runs this method first.
            rootView = inflater.inflate(ResourceIds.layout.text_fragment_editor_recycler, container, false);
            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        @Override
        public void onResume() {
            super.onResume();
        }



}
