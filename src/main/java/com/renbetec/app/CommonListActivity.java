/*
 * Abstract list screen built on activity_common_list: a toolbar, a RecyclerView and an optional
 * bottom button. initViews wires these in order and then calls loadItems. loadItems hands a fresh
 * empty list to the subclass's processList through an Rx chain and sets an EasyAdapter with the
 * result. Subclasses supply the title, the items, and the bottom button's presence, text and click
 * handling.
 */
package com.renbetec.app;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.utils.RxTransformers;
import com.renbetec.baselib.adapter.recyclerview.StableLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public abstract class CommonListActivity extends EmptyMVPActivity implements View.OnClickListener {
    protected RecyclerView recyclerView;
    protected EasyAdapter adapter;

    protected TextView bottomButton;
    protected Toolbar toolbar;

    protected ViewGroup emptyTipsLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    protected abstract String getToolbarTitle();

    @Override
    protected void initViews() {
        emptyTipsLayout = (ViewGroup) findViewById(R.id.emptyTipsLayout);
        clearWindowBackground();
        initToolbar();
        initRecyclerView();
        initBottomButton();
        // Runs last, so recyclerView already exists when the adapter is set.
        loadItems();
    }
    protected void loadItems() {
        // processList always receives a new empty list and must build the items itself;
        // applyIoToMainWithLifecycle sets the threads for the chain.
        Observable.just(new ArrayList<ViewHandlerNamed>())
                .map(this::processList)
                .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                .doOnNext(itemList -> {
                    // A new adapter is made on each load, so calling loadItems again replaces the
                    // adapter rather than updating it.
                    if (isFinishing()) return;
                    adapter = new EasyAdapter<>(itemList);
                    if (recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                    }
                })
                .subscribe();

    }

    protected abstract List<ViewHandlerNamed> processList(List<ViewHandlerNamed> item);

    protected void refreshAdapter() {
        // Posted to the UI thread, so it can be called from any thread; before the first load,
        // adapter is null and nothing happens.
        runOnUiThread(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected abstract String getBottomButtonText();

    protected abstract boolean hasBottomButton();

    private void initBottomButton() {
        bottomButton = (TextView) viewFinder.findView(R.id.id_common_list_bottom_btn);
        boolean hasButton = hasBottomButton();
        if (hasButton) {
            bottomButton.setText(getBottomButtonText());
            bottomButton.setOnClickListener(this);
        }
        // Visibility is set in both cases, while the text and click listener are set only when the
        // button is shown.
        bottomButton.setVisibility(hasButton ? View.VISIBLE : View.GONE);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) viewFinder.findView(R.id.id_common_list_recyclerView);
        recyclerView.setLayoutManager(new StableLinearLayoutManager(this));
    }

    protected void initToolbar() {
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getToolbarTitle(), true);
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the bottom button is routed; other clicks are ignored.
            case R.id.id_common_list_bottom_btn:
                onBottomButtonClick();
                break;
            default:
                break;
        }
    }

    protected abstract void onBottomButtonClick();
}
