/*
 * Lists the brush choices in a RecyclerView and reports the user's pick to an
 * OnImageSelectedListener. The constructor builds a fixed list of NamePair entries. In each entry,
 * first is the asset prefix for the icon and second is the source of the full image: "none", a
 * bundled asset path, or a URL. Binding draws each icon from assets and gives the selected cell
 * select_rect and the others select_rect_trans. selectedPosition and selectedView carry the
 * selection between binds and clicks. A click loads the image from assets, or through Glide behind
 * a progress dialog when the path starts with "http", and then calls the listener.
 */
package com.zaldevia.dripeffectmodule.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.zaldevia.dripeffectmodule.R;
import com.zaldevia.dripeffectmodule.utils.BitmapUtils;
import com.zaldevia.dripeffectmodule.utils.NamePair;
import com.lorrolin.common.AppConfig;

import java.util.ArrayList;

public class BrushAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter positions follow this list's order, and index 0 ("none") is the entry that binding
     * selects by default.
     */
    ArrayList<NamePair> items;
    RecyclerView recyclerView;
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.drip_image_view_icon);
        }

        /**
         * Loads "<name>_icon.png" from assets; for example, "brush/brush_3" loads
         * "brush/brush_3_icon.png". The icon is returned so the caller can set its selection
         * background.
         */
        public ImageView bindIcon(String name){
            icon.setImageBitmap(BitmapUtils.loadAsset(BrushAdapter.this.context, name + "_icon.png"));

            if("none".equals(name)){
                noneView = icon;
                // setBackground only exists from API 16 (JELLY_BEAN), so older devices use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    icon.setBackgroundDrawable(ContextCompat.getDrawable(BrushAdapter.this.context,
                            R.drawable.select_rect));
                } else {
                    icon.setBackground(ContextCompat.getDrawable(BrushAdapter.this.context,
                            R.drawable.select_rect));
                }
            }
            return icon;
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent; RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drip_recycler_view_item, null);
        return new ItemViewHolder(view);
    }

    /**
     * Created on the UI thread by showProgressDialog and closed by dismissProgressDialog.
     */
    private ProgressDialog progressDialog;
    private ImageView noneView = null;
    OnImageSelectedListener listener;

    private Context context;
    private int defaultIndex = 0;
    // Set the default selection to none.
    ImageView selectedView = null;
    /**
     * -1 means nothing has been chosen yet; the first bind of position 0 turns it into 0.
     */
    int selectedPosition = -1;

    public interface OnImageSelectedListener {
        /**
         * Receives (null, null) for "none", and the icon with a null bitmap when a remote load
         * fails.
         */
        void onImageSelected(ImageView imageView, Bitmap spotBitmap);
    }

    /**
     * The context must be an Activity, because the progress-dialog methods cast it to one.
     */
    public BrushAdapter(OnImageSelectedListener l, Context context) {
        this.items = new ArrayList<>();
        this.listener = l;
        this.context = context;

        items.add(new NamePair("none", "none"));
        items.add(new NamePair("brush/brush_111", "brush/brush_111.png"));
        items.add(new NamePair("brush/brush_222", "brush/brush_222.png"));

        // The click handler treats a path as remote only when it starts with "http", so the
        // entries built on this prefix go through Glide when the host string does.
        String baseUrl = AppConfig.HOST + "data/drip_background/";

        // Names and files differ here; for example, the icon for "brush/brush_1" comes from
        // "brush/brush_1_icon.png", while the image comes from "brush/brush_01.jpg".
        items.add(new NamePair("brush/brush_1", "brush/brush_01.jpg"));
        items.add(new NamePair("brush/brush_2", "brush/brush_02.jpg"));
        items.add(new NamePair("brush/brush_3", "brush/brush_03.jpg"));
        items.add(new NamePair("brush/brush_4", "brush/brush_04.jpg"));
        items.add(new NamePair("brush/brush_5", "brush/brush_05.jpg"));
        items.add(new NamePair("brush/brush_6", baseUrl + "brush_6.png"));
        items.add(new NamePair("brush/brush_7", baseUrl + "brush_7.png"));
        items.add(new NamePair("brush/brush_8", baseUrl + "brush_8.png"));
        items.add(new NamePair("brush/brush_9", baseUrl + "brush_9.png"));
        items.add(new NamePair("brush/brush_10", baseUrl + "brush_10.png"));
        items.add(new NamePair("brush/brush_11", baseUrl + "brush_11.png"));
        items.add(new NamePair("brush/brush_12", baseUrl + "brush_12.png"));
        items.add(new NamePair("brush/brush_13", baseUrl + "brush_13.png"));
        items.add(new NamePair("brush/brush_14", baseUrl + "brush_14.png"));
        items.add(new NamePair("brush/brush_15", baseUrl + "brush_15.png"));
        items.add(new NamePair("brush/brush_16", baseUrl + "brush_16.png"));
        items.add(new NamePair("brush/brush_17", baseUrl + "brush_17.png"));
        items.add(new NamePair("brush/brush_18", baseUrl + "brush_18.png"));
        items.add(new NamePair("brush/brush_19", baseUrl + "brush_19.png"));
        items.add(new NamePair("brush/brush_20", baseUrl + "brush_20.png"));
        items.add(new NamePair("brush/brush_21", baseUrl + "brush_21.png"));
        items.add(new NamePair("brush/brush_22", baseUrl + "brush_22.png"));
        items.add(new NamePair("brush/brush_23", baseUrl + "brush_23.png"));
        items.add(new NamePair("brush/brush_24", baseUrl + "brush_24.png"));
        items.add(new NamePair("brush/brush_25", baseUrl + "brush_25.png"));
        items.add(new NamePair("brush/brush_26", baseUrl + "brush_26.png"));
        items.add(new NamePair("brush/brush_27", baseUrl + "brush_27.png"));
        items.add(new NamePair("brush/brush_28", baseUrl + "brush_28.png"));
        items.add(new NamePair("brush/brush_29", baseUrl + "brush_29.png"));
        items.add(new NamePair("brush/brush_30", baseUrl + "brush_30.png"));
        items.add(new NamePair("brush/brush_31", baseUrl + "brush_31.png"));
        items.add(new NamePair("brush/brush_32", baseUrl + "brush_32.png"));
        items.add(new NamePair("brush/brush_33", baseUrl + "brush_33.png"));
        items.add(new NamePair("brush/brush_34", baseUrl + "brush_34.png"));
        items.add(new NamePair("brush/brush_35", baseUrl + "brush_35.png"));
        items.add(new NamePair("brush/brush_36", baseUrl + "brush_36.png"));
        items.add(new NamePair("brush/brush_37", baseUrl + "brush_37.png"));
    }

    private void showProgressDialog() {
        Activity activity = ((Activity) context);
        // runOnUiThread only calls run() on the UI thread, where ProgressDialog must be created;
        // no separate thread is started.
        activity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(context,
                        context.getResources().getString(R.string.text_dialog_neon_title),
                        context.getResources().getString(R.string.text_dialog_neon_massage_downloading));
                // Not cancelable, so the user waits until a Glide callback dismisses it.
                progressDialog.setCancelable(false);
            }
        }));
    }

    private void dismissProgressDialog() {
        Activity activity = ((Activity) context);
        // Both dialog methods post to the same UI queue in call order, so a dismiss always runs
        // after the show that came before it.
        activity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // The checks make a call harmless when no dialog was shown or when it is already
                // gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * isNew true gives the unselected look (select_rect_trans); false gives the selected look
     * (select_rect).
     */
    private void setItemSelected(ImageView view, boolean isNew) {
        if(isNew){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.select_rect_trans));
            } else {
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.select_rect_trans));
            }
        }else{
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.select_rect));
            } else {
                view.setBackground(ContextCompat.getDrawable(context, R.drawable.select_rect));
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder always returns an ItemViewHolder.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final ImageView icon = holder.bindIcon(items.get(position).first);
        // This resets to unselected first, because a recycled view may still carry select_rect
        // from the position it showed before.
        setItemSelected(icon, true);

        // After scrolling, this restores the highlight and points selectedView at the view now
        // showing the chosen position.
        if (selectedPosition == position) {
            setItemSelected(icon, false);
            selectedView = icon;
        }

        // On the first bind, selectedPosition is -1 and position is 0, so "none" becomes selected
        // and selectedPosition becomes 0.
        if (selectedPosition == -1 && position == 0) {
            setItemSelected(icon, false);
            selectedView = icon;
            selectedPosition = 0;
        }

        // The position used here is the one captured when this view was bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedView != null){
                    // This clears the previous highlight before the clicked icon takes it.
                    setItemSelected(selectedView, true);
                }
                setItemSelected(icon, false);
                selectedPosition = position;
                selectedView = icon;
                String path = items.get(position).second;

                // The name is checked before the path, so "none" never reaches the asset or
                // network branches.
                if ("none".equals(items.get(position).first)) {
                    listener.onImageSelected(null, null);
                } else if (path.startsWith("http")) { // remote
                    showProgressDialog();
                    // Uses the Glide 3 API (asBitmap with SimpleTarget); both callbacks close the
                    // dialog before notifying the listener.
                    Glide.with(context).load(path).asBitmap().into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
                                dismissProgressDialog();
                                listener.onImageSelected(icon, (Bitmap) resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                dismissProgressDialog();
                                // A failed download still reports the clicked icon, but with a
                                // null bitmap.
                                listener.onImageSelected(icon, null);
                            }
                        });
                } else {
                    // Asset entries are decoded right away on the click thread, with no dialog.
                    Bitmap bitmap = BitmapUtils.loadAsset(context, path);
                    listener.onImageSelected(icon, bitmap);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every view type gets the same holder, which makes the cast in onBindViewHolder hold.
        return createItemViewHolder(parent, viewType);
    }
}
