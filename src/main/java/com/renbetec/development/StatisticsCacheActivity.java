/*
 * Shows the cached statistics entries as a vertical list with dividers and lets the user clear
 * them. initViews builds the RecyclerView, gives the adapter the list from
 * StatisticsCacheManager.getCaches, sets up the toolbar, and wires the clear button, which empties
 * that list and refreshes the adapter.
 */
package com.renbetec.development;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.ui.adapter.DataRecyclerAdapter;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.development.debug.CacheDataViewHolder;
import com.renbetec.statistics.StatisticsCacheManager;

public class StatisticsCacheActivity extends EmptyMVPActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView clearView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_statistics_cache_layout;
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration m = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        m.setDrawable(new ColorDrawable(getResources().getColor(R.color.global_divider_color)));
        recyclerView.addItemDecoration(m);

        // The anonymous adapter only supplies view holders. viewType is ignored, so every row is a
        // CacheDataViewHolder built from statistics_cache_item_layout.
        DataRecyclerAdapter<StatisticsCacheManager.CacheData> adapter = new DataRecyclerAdapter<StatisticsCacheManager.CacheData>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new CacheDataViewHolder(R.layout.statistics_cache_item_layout, parent);
            }
        };
        // The list is handed to the adapter once. After this, the page redraws only through the
        // clear button's refresh.
        adapter.setData(StatisticsCacheManager.getCaches());
        recyclerView.setAdapter(adapter);

        setupToolbar(toolbar, getString(R.string.develop_event_log_page), true);

        clearView = findViewById(R.id.clear);
        clearView.setOnClickListener(v -> {
            // Empties the list returned by getCaches itself, not just the adapter's view.
            // Refresh then redraws the page.
            StatisticsCacheManager.getCaches().clear();
            // Without this refresh the rows already on screen would stay visible after the list is
            // emptied.
            adapter.refresh();
        });
    }
}
