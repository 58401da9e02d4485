package com.renbetec.recharge.ui;

import android.support.v7.widget.RecyclerView;

import com.renbetec.app.LoadingView;

/**
 * Adds to LoadingView a getter for the screen's RecyclerView.
 */
public interface CloudRechargeView extends LoadingView {

    RecyclerView getRecyclerView();
}
