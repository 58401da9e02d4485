/*
 * Drawer callbacks a presenter drives: tab titles, the symbol list, its loading, content and empty
 * states, closing, and idle checks.
 */
package com.renbetec.main.ui;

import android.support.v7.widget.RecyclerView;

import com.renbetec.app.HuobiView;

import java.util.List;

public interface HuobiMainView extends HuobiView {

    void setTabTitles(final List<String> titles);

    RecyclerView getDrawerRecyclerView();

    void showLoading();

    void showContent();

    void showEmpty();

    void closeDrawer();

    boolean isDrawerIdle();
}
