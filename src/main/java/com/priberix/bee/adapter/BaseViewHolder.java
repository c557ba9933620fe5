/*
 * Lets adapters without their own holder class look up a row's child views by id through findView.
 */
package com.priberix.bee.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder that looks up its row's child views.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected View findView(int id) {
        return itemView.findViewById(id);
    }
}
