/*
 * Shows a fixed palette of color swatches in a RecyclerView and tracks a single selected item. The
 * hex strings are parsed once in the constructor into the colors list, whose order gives the
 * adapter positions. A tap resets the previous selection's background, tells the color listener
 * and marks the tapped view. Binding repaints each item's background from selectedPosition, so
 * recycled and offscreen items pick up the right state.
 */
package com.zaldevia.textneonmodule.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorrolin.com.editormodulecommon.R;

@SuppressLint("InflateParams")
public class ColorAdapter extends BaseColorAdapter implements View.OnClickListener {

    RecyclerView recyclerView;
    View selectedView;
    /**
     * Starts at 0, so the first swatch shows as selected before any tap.
     */
    int selectedPosition;
    int defaultAlpha = 60;
    private List<Integer> colors = new ArrayList<>();

    /**
     * Each entry must be a valid hex color, since Color.parseColor throws IllegalArgumentException
     * otherwise, which would make the constructor fail.
     */
    String[] colorHexes = {
            "#dfff11", "#66ff00", "#ff08e8", "#fe01b1", "#be03fd", "#ff000d", "#ffcf09", "#fc0e34",
            "#01f9c6", "#ff003f", "#0ff0fc", "#fc74fd", "#21fc0d", "#6600ff", "#ccff00", "#ff3503",
            "#ff0490", "#bf00ff", "#e60000", "#55ffff", "#8f00f1", "#fffc00", "#08ff08", "#ffcf00",
            "#fe1493", "#ff5555", "#fc8427", "#00fdff", "#ccff02", "#ff11ff", "#04d9ff", "#ff9933",
            "#fe4164", "#39ff14", "#fe019a", "#bc13fe", "#ff073a", "#cfff04", "#ff0055"
    };

    ColorPickerCallbacks.OnColorSelectedListener colorListener;

    /**
     * Background color ints for unselected and selected items.
     */
    int normalColor;
    int selectedColor;

    public ColorAdapter(ColorPickerCallbacks.OnColorSelectedListener colorListener, int normalColor, int selectedColor){
        this.colorListener = colorListener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        loadColors();
    }

    private void loadColors(){
        for (String color : colorHexes) colors.add(Color.parseColor(color));
    }

    @Override
    public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params that the item's XML root declares;
        // the lint warning for this is suppressed on the class.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_recycler_view_item, null);
        ColorViewHolder viewHolder = new ColorViewHolder(v);
        viewHolder.setListener(colorListener);
        // The adapter itself handles clicks, so it works out the position from the tapped view
        // through recyclerView at tap time.
        v.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void bindColorViewHolder(ColorViewHolder holder, int position) {
        holder.setColor(colors.get(position));
        // Selection is drawn on every bind, so an item scrolled back into view gets the highlight
        // that matches selectedPosition.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(normalColor);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // onClick depends on this reference, which is set only once the adapter is attached to a
        // RecyclerView.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorViewHolder((ColorViewHolder) holder, position);
    }

    @Override
    public void onClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);

        // The previously selected holder is null when that item is off screen; bindColorViewHolder
        // then repaints it on its next bind, because selectedPosition will have moved by then.
        RecyclerView.ViewHolder prevHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);

        if (prevHolder != null) {
            View itemView = prevHolder.itemView;
            if (itemView != null) itemView.setBackgroundColor(normalColor);
        }

        if (selectedView != null) {
            Log.d("Adapter", "selectedListItem " + position);
        }
        Log.d("Adapter", "onClick " + position);
        // The listener gets the parsed ARGB int, with alpha 0xFF because every hex string has six
        // digits.
        colorListener.onColorSelected(colors.get(position));
        // selectedPosition and selectedView are updated together so the next tap can find this
        // item and reset it.
        selectedPosition = position;
        view.setBackgroundColor(selectedColor);
        selectedView = view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    /**
     * Holds one swatch; colorView is looked up in the constructor, so the item layout must contain
     * color_picker_view or setColor throws a NullPointerException.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        ColorPickerCallbacks.OnColorSelectedListener listener;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_picker_view);
        }

        private int color;

        public void setColor(int color) {
            this.color = color;
            colorView.setBackgroundColor(this.color);
        }

        public void setListener(ColorPickerCallbacks.OnColorSelectedListener listener) {
            this.listener = listener;
        }

        public View colorView;
    }
}
