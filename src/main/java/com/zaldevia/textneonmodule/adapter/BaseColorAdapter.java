/*
 * Generic RecyclerView adapter base that forwards creation and binding to typed hooks with an
 * unchecked cast to VH; it reports zero items and creates null holders until a subclass overrides
 * getItemCount and createColorViewHolder.
 */
package com.zaldevia.textneonmodule.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BaseColorAdapter<VH extends ColorAdapter.ColorViewHolder> extends RecyclerView.Adapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorViewHolder((VH) holder, position);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    public VH createColorViewHolder(ViewGroup parent, int viewType){
        return null;
    }

    public void bindColorViewHolder(VH holder, int position){

    }
}
