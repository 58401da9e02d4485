package com.renbetec.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renbetec.baselib.adapter.ViewHandlerNamed;

import java.util.List;

/**
 * CommonListActivity under the hook names of its newer screens: title, items, a menu action in
 * place of the bottom button, a title tap counter, and data hooks. emptyView and listView are
 * the empty tips and the list.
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
        return getPageTitle();
    }

    protected String getPageTitle() {
        return null;
    }

    @Override
    protected List<ViewHandlerNamed> processList(List<ViewHandlerNamed> items) {
        return buildItems(items);
    }

    protected List<ViewHandlerNamed> buildItems(List<ViewHandlerNamed> items) {
        return fillItems(items);
    }

    protected List<ViewHandlerNamed> fillItems(List<ViewHandlerNamed> items) {
        return getListData(items);
    }

    protected List<ViewHandlerNamed> getListData(List<ViewHandlerNamed> items) {
        return items;
    }

    @Override
    protected String getBottomButtonText() {
        return getMenuText();
    }

    protected String getMenuText() {
        return getExtraText();
    }

    protected String getExtraText() {
        return null;
    }

    @Override
    protected boolean hasBottomButton() {
        return isMenuEnabled();
    }

    protected boolean isMenuEnabled() {
        return hasExtraAction();
    }

    protected boolean hasExtraAction() {
        return false;
    }

    @Override
    protected void onBottomButtonClick() {
        onMenuClick();
    }

    protected void onMenuClick() {
        onExtraAction();
    }

    protected void onExtraAction() {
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

    /**
     * Builds the items again from the hooks and shows them.
     */
    protected void reloadItems() {
        loadItems();
    }

    protected void refreshItems() {
        loadItems();
    }

    protected void notifyItemsChanged() {
        refreshAdapter();
    }

    protected HuobiView getLifecycleProvider() {
        return this;
    }
}
