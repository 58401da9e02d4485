package com.renbetec.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renbetec.baselib.adapter.ViewHandlerNamed;

import java.util.List;

/**
 * CommonListActivity with defaults for its hooks (no title, the items as given, no bottom
 * button), a title tap counter, and data hooks. emptyView and listView are the empty tips and
 * the list.
 */
public abstract class CommonListDevelopActivity extends CommonListActivity {
    protected View emptyView;
    protected RecyclerView listView;
    protected int clickCount;

    @Override
    protected void initViews() {
        super.initViews();
        emptyView = emptyTipsLayout;
        listView = recyclerView;
        toolbar.setOnClickListener(v -> onTitleClicked());
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected List<ViewHandlerNamed> processList(List<ViewHandlerNamed> items) {
        return items;
    }

    @Override
    protected String getBottomButtonText() {
        return null;
    }

    @Override
    protected boolean hasBottomButton() {
        return false;
    }

    @Override
    protected void onBottomButtonClick() {
    }

    protected void onTitleClicked() {
    }

    protected void onRefreshData() {
    }

    protected void onLoadMoreData() {
    }

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    protected HuobiView getLifecycleProvider() {
        return this;
    }
}
