/*
 * A RecyclerView adapter shows a fixed list of drip styles as icons and tracks one selected item.
 * Each icon is loaded from assets by its style name. Selection lives in selectedPosition and
 * selectedImageView: binding restores each view's highlight from that state, and a click moves the
 * highlight and then reports the view and style name to the listener. Backgrounds are set with
 * setBackgroundDrawable below Jelly Bean and setBackground from Jelly Bean on.
 */
package com.zaldevia.dripeffectmodule.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevia.dripeffectmodule.R;
import com.zaldevia.dripeffectmodule.utils.BitmapUtils;

import java.util.ArrayList;

public class DripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    RecyclerView recyclerView;

    /**
     * The order here is the display order, and index 0 ("none") is the default returned by
     * getDefaultItem and highlighted first.
     */
    ArrayList<String> items = new ArrayList<>();

    private ImageView noneView = null;

    private int unusedFlag = 0;

    OnDripSelectedListener listener;
    private Context context;

    /**
     * A selectedPosition of -1 means nothing is selected yet; the first bind of position 0
     * replaces it with 0.
     */
    ImageView selectedImageView = null;
    int selectedPosition = -1;

    public interface OnDripSelectedListener {
        public void onItemSelected(ImageView view, String file);
    }

    public class DripViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public DripViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.drip_image_view_icon);
        }

        /**
         * Loads the asset "<name>_icon.png", so "drip_7" reads "drip_7_icon.png". For "none" it
         * also keeps the view in noneView and gives it the selected look, which onBindViewHolder
         * then resets to the unselected look.
         */
        public ImageView bindIcon(String name) {
            // load and bind icon from asset
            imageView.setImageBitmap(BitmapUtils.loadAsset(context, name + "_icon.png"));
            if ("none".equals(name)) {
                noneView = imageView;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    imageView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.select_rect));
                }else{
                    imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.select_rect));
                }
            }
            return imageView;
        }
    }

    public DripAdapter(OnDripSelectedListener listener, Context context) {
        this.listener = listener;
        this.context = context;

        items.add("none");
        items.add("drip_7");
        items.add("drip_4");
        items.add("drip_5");
        items.add("drip_3");
        items.add("drip_6");
        items.add("drip_2");
        items.add("drip_1");
        items.add("drip_8");
        items.add("drip_33");
        items.add("drip_9");
        items.add("drip_10");
        items.add("drip_11");
        items.add("drip_12");
        items.add("drip_14");
        items.add("drip_15");
        items.add("drip_21");
    }

    /**
     * When isDefault is true the view gets select_rect_trans, the unselected look; otherwise it
     * gets select_rect, the selected look.
     */
    private void setSelectedBackground(ImageView view, boolean isDefault) {
        if (isDefault) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.select_rect_trans));
            }else{
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.select_rect_trans));
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.select_rect));
            }else{
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.select_rect));
            }
        }
    }

    public DripViewHolder inflateViewHolder (@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.drip_recycler_view_item, null);

        return new DripViewHolder(view);
    }

    /**
     * Always "none", since the constructor adds it first.
     */
    public String getDefaultItem() { return items.get(0); }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ImageView imageView = ((DripViewHolder) holder).bindIcon(items.get(position));
        // Holders are recycled, so every view is reset to the unselected look first; otherwise a
        // view that was highlighted for another position would keep its highlight.
        setSelectedBackground(imageView, true);

        // The highlighted view is re-recorded on each bind because a recycled holder may now show
        // the selected item.
        if (selectedPosition == position) {
            setSelectedBackground(imageView, false);
            selectedImageView = imageView;
        }

        // With no selection yet, position 0 becomes the selection on its first bind, so "none"
        // starts highlighted.
        if (selectedPosition == -1 && position == 0) {
            setSelectedBackground(imageView, false);
            selectedImageView = imageView;
            selectedPosition = 0;
        }

        // The listener captures this bind's position and view, and the next bind of this holder
        // replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Un-highlights the previous selection; this is skipped while no view has been
                // recorded.
                if (selectedImageView != null) {
                    setSelectedBackground(selectedImageView, true);
                }

                setSelectedBackground(imageView, false);
                selectedPosition = position;
                selectedImageView = imageView;
                // The listener is called only after the selection state is updated, and it must be
                // non-null.
                listener.onItemSelected(imageView, items.get(position));
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
