/*
 * Lists the bundled fonts in a horizontal strip, drawing each title in its own typeface, and
 * applies a font to the edited text when a fling snaps the strip to it. onActivityCreated takes
 * the activity and its text fragment as the listener and builds a FontAdapter over the text_fonts
 * titles. It also attaches a LinearSnapHelper whose target calculation moves the black highlight
 * and calls setTextFont. Titles come from the resource array and typefaces from fontNames at the
 * same position, so both lists must stay in the same order.
 */
package com.zaldevia.textneonmodule.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.zaldevia.textneonmodule.ResourceIds;
import com.zaldevia.textneonmodule.activity.TextActivity;

public class FontEditorFragment extends Fragment {

        RecyclerView recyclerView;
        View rootView;
        public Activity activity;
        public TextEditorFragment listener;

        int iconResId;
        TypedArray fontTitles;
        /**
         * Title highlighted in black by the last fling snap, or null before the first one. The
         * next snap sets it back to font_text before highlighting another.
         */
        TextView selectedTitle = null;
        /**
         * Asset base names under fonts/, with .ttf added. Index n is the typeface for row n of the
         * text_fonts titles. Rows past the end of this array get no typeface set and apply no font
         * on snap.
         */
        static String[] fontNames = {"abril",
                "air_americana",
                "beon",
                "big_splash",
                "bodrum",
                "bukhari",
                "cloister",
                "courier_new",
                "courier_new_bold",
                "creepster",
                "crystal",
                "dosis_bold",
                "dosis_medium",
                "double_feature",
                "franks",
                "futura",
                "futura_bold","games","graffiti","grand_hotel","indie_flower","lcd_phone","lcd_solid", "marker","monoton","new_rocker","park_lane","ride_the_fader","shatterbox","spa","spikes","squa","storm","times_new_roman","times_new_roman_bold","underwood","variane_script","yesteryear"};
        static int selectedPosition = -1;
        RectF bounds = new RectF();
        public FontEditorFragment() {

        }
        /**
         * Instances built here have activity and listener set at once. One that the system
         * recreates through the empty constructor takes both from its TextActivity in
         * onActivityCreated.
         */
        public static FontEditorFragment newInstance(Activity activity, TextEditorFragment listener) {
            FontEditorFragment fragment = new FontEditorFragment();
            fragment.activity = activity;
            fragment.listener = listener;
            return fragment;
        }
        /**
         * Its item count comes from the text_fonts title array, not from fontNames.
         */
        class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
            /**
             * Needs a non-null getActivity, so it can only be built once the fragment is attached,
             * as in onActivityCreated. It fills the outer iconResId and fontTitles fields.
             */
            FontAdapter () {
                iconResId = ResourceIds.drawable.ic_photo_filter;
                fontTitles  =  getActivity().getResources().obtainTypedArray(ResourceIds.array.text_fonts);
            }
            class FontViewHolder extends RecyclerView.ViewHolder{
                View itemRoot;
                ImageView image;
                TextView title;
                LinearLayout wrapper;
                FontViewHolder (View view) {
                    super(view);
                    itemRoot = view;
                    image = (ImageView)(view.findViewById(ResourceIds.id.editor_item_image));
                    title = (TextView)(view.findViewById(ResourceIds.id.editor_item_title));
                    title.setTextColor(getResources().getColor(ResourceIds.color.font_text));
                    wrapper = (LinearLayout)(view.findViewById(ResourceIds.id.ll_effect_wrapper));
                }
            }
            public FontViewHolder createItemHolder(ViewGroup parent, int type) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIds.layout.editor_fontitem, parent, false);
                return new FontViewHolder(itemView);
            }
            private void onItemClicked(final int position, View view) {}
            void onPositionClicked(int position, View view) { }
            /**
             * Loads the row's typeface from assets on every bind, sets the row's title and clears
             * the wrapper background, so a recycled row carries no old background.
             */
            public void bindFontItem(FontViewHolder holder, final int position) {

                int actionWidth = (int) getActivity().getResources().getDimension(ResourceIds.dimen.icon_item_image_size_recycler);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(actionWidth, actionWidth);

                lparams.gravity = Gravity.CENTER_HORIZONTAL;
                holder.image.setVisibility(View.GONE);
                if (fontNames != null && position < fontNames.length)
                {
                    Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/"+ fontNames[position] + ".ttf");
                    if (tf != null)
                    {
                        holder.title.setTypeface(tf);
                    }
                }
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(fontTitles.getString(position));
                // Every bound title is font_text, as in the holder constructor; the fling
                // highlight alone makes one black.
                holder.title.setTextColor(getResources().getColor(ResourceIds.color.font_text));
                holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClicked(position, view);
                        onPositionClicked(position, view);
                    }
                });

            }
            @Override
            public int getItemCount() {
                // Counts titles, so a title with no matching fontNames entry still gets a row.
                return  fontTitles != null ? fontTitles.length() : 0;
            }

            @Override
            public void onBindViewHolder(FontViewHolder holder, int position) {
                bindFontItem(holder, position);
            }

            @Override
            public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemHolder(parent, viewType);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Overrides the values that newInstance set. The cast needs the host to be a
            // TextActivity whose textFragment is already available.
            activity = getActivity();
            listener = ((TextActivity) activity).textFragment;
            recyclerView = rootView.findViewById(ResourceIds.id.editor_recyclerview);
            LinearLayoutManager linearLayoutManager
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            final FontAdapter adapter = new FontAdapter();
            recyclerView.setAdapter(adapter);
            // Snaps to the neighbouring item in the fling direction, highlights it and applies its font
            LinearSnapHelper snapHelper = new LinearSnapHelper()
            {

                // Moves exactly one item from the centred view whatever the fling speed: a
                // negative velocity steps back, and zero or more steps forward. With the centred
                // item at 5, velocityX -300 gives 4 and +300 gives 6.
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    final View centerView = findSnapView(layoutManager);
                    // With no child laid out there is nothing to snap to, highlight or apply.
                    if(centerView == null)
                        return RecyclerView.NO_POSITION;

                    Log.d("tttttttttttttt=", "" + centerView.toString());

                    int position = layoutManager.getPosition(centerView);
                    int targetPosition = -1;
                    if(layoutManager.canScrollHorizontally()) {
                        if (velocityX < 0 ) {
                            targetPosition = position - 1;
                        } else {
                            targetPosition = position + 1;
                        }
                    }

                    // Checked after the horizontal case and overrides it. With the horizontal
                    // LinearLayoutManager used here, canScrollVertically is false, so this branch
                    // does not run.
                    if(layoutManager.canScrollVertically()) {
                        if (velocityY < 0) {
                            targetPosition = position - 1;
                        } else {
                            targetPosition = position + 1;
                        }
                    }

                    final int firstItem = 0;
                    final int lastItem = layoutManager.getItemCount() - 1;
                    // Keeps the target inside the list: a backward fling at item 0 gives -1, which
                    // becomes 0, and a forward fling at the last item stays on it.
                    targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));

                    if (selectedTitle != null)
                    {
                        selectedTitle.setTextColor(getResources().getColor(ResourceIds.color.font_text));
                    }
                    // The target has a view only while it is laid out. Without one, the old
                    // highlight is already cleared and no new one is set, but the font below is
                    // still applied.
                    View targetView = layoutManager.findViewByPosition(targetPosition);
                    if (targetView != null)
                    {
                        selectedTitle = (TextView) targetView.findViewById(ResourceIds.id.editor_item_title);
                        selectedTitle.setTextColor(getResources().getColor(ResourceIds.color.black));
                    }

                    Log.d("font", "=" + targetPosition);
                    // Runs as soon as the snap target is chosen, so the font changes before the
                    // scroll settles.
                    if (fontNames != null && targetPosition < fontNames.length)
                    {
                        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/"+ fontNames[targetPosition] + ".ttf");
                        if (tf != null)
                        {
                            listener.setTextFont(tf);
                        }
                    }
                    return targetPosition;
                }
            };

            // Attaching installs the fling and scroll handling that calls findTargetSnapPosition
            // above.
            snapHelper.attachToRecyclerView(recyclerView);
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
            rootView = inflater.inflate(ResourceIds.layout.font_editor_recycler, container, false);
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
