/*
 * Lists points transfers for PointsRecordPresenter. The launching intent carries a type and a
 * filter, which the presenter reads back through getType and getStates. The presenter then pushes
 * adapter items through showItems into a list shared with the EasyAdapter.
 */
package com.renbetec.points.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.AdapterItem;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.points.presenter.PointsRecordPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Points transfers of one type ("transfer-in" to the user, "transfer-out" from the user); filter
 * 1 lists only those still waiting ("submitted").
 */
public class TransferOrderListActivity extends BaseActivity implements PointsRecordPresenter.PointsRecordView {

    /**
     * The only filter value this class gives a meaning to. Any other value, including the default
     * 0 when the extra is missing, makes getStates return null.
     */
    public static final int FILTER_WAITING = 1;

    /**
     * The same list instance is given to the adapter, so showItems changes it in place instead of
     * replacing it.
     */
    private final List<AdapterItem> items = new ArrayList<>();
    private EasyAdapter<AdapterItem> adapter;

    public static void start(Context context, String type, int filter) {
        context.startActivity(new Intent(context, TransferOrderListActivity.class).putExtra("type", type).putExtra("filter", filter));
    }

    @Override
    protected ActivityPresenter createPresenter() {
        return new PointsRecordPresenter();
    }

    @Override
    protected MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_transfer_list;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.transfer_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EasyAdapter<>(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showItems(List<AdapterItem> list) {
        // Clearing, adding and then notifying replaces the contents completely, and an empty list
        // empties the screen.
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getType() {
        // Read from the intent on every call. It is null if the activity was started without this
        // extra.
        return getIntent().getStringExtra("type");
    }

    @Override
    public String getStates() {
        // For example, start(ctx, "transfer-in", 1) yields "submitted", while a filter of 0 yields
        // null.
        return getIntent().getIntExtra("filter", 0) == FILTER_WAITING ? "submitted" : null;
    }
}
