/*
 * A holder that inflates a row layout and wraps the row view in a ViewCache. It also carries an
 * optional Rx Subscription for the row's code.
 */
package com.renbetec.baselib.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.baselib.util.ViewCache;

import rx.Subscription;

public class EasyViewHolder extends RecyclerView.ViewHolder {
    private ViewCache helper;
    public Subscription subscription;

    public EasyViewHolder(View itemView) {
        super(itemView);
        helper = new ViewCache(itemView);
    }

    public ViewCache getHelper() {
        return helper;
    }

    /**
     * Returns the same ViewCache instance as getHelper.
     */
    public ViewCache getViewCache() {
        return helper;
    }

    public static EasyViewHolder create(ViewGroup parent, int layoutId) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false resolves the root's layout params against the
        // parent without attaching it, leaving attachment to RecyclerView.
        final View view = layoutInflater.inflate(layoutId, parent, false);
        return new EasyViewHolder(view);
    }

}
