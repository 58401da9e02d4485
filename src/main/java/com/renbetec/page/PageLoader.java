/*
 * Runs a paged list screen on a SmartRefreshLayout and a RecyclerView, taking pages from a
 * DataSource as RxJava observables. A refresh, started by a pull-down, a retry or reload, fetches
 * the first page and replaces the shown list. A load-more asks for the page after an anchor item,
 * merges it behind the current items, drops duplicates by key and replaces the list with the
 * result. checkNoMoreAction sees each page before the observer from createObserver, setting the
 * noMoreData flag that later load-more pulls check.
 */
package com.renbetec.page;

import android.support.v7.widget.RecyclerView;

import com.renbetec.app.LoadingView;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.Preconditions;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.RxTransformers;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PageLoader<T extends ViewHandlerNamed> {

    private PageHost host;
    private DataSource<T> dataSource;
    private RecyclerView recyclerView;
    private SmartRefreshFooter footer;
    private SmartRefreshHeader header;
    private SmartRefreshLayout refreshLayout;
    private int pageSize;
    private boolean enableRefresh;
    private boolean enableLoadMore;
    private boolean loadMoreWhenNotFull;
    private OnRefreshLoadMoreListener listener;
    /**
     * The one list the adapter shows; the observer clears and refills it in place and never
     * reassigns it, so the adapter and getItems callers keep the same instance.
     */
    private List<T> items;
    /**
     * Once set through setLastItems, its size replaces or adds to the loaded list's size in the
     * fullness checks.
     */
    private List<T> lastItems;
    private EasyAdapter<T> adapter;
    private T anchor;

    public PageLoader(Builder<T> builder) {
        host = builder.host;
        dataSource = builder.dataSource;
        listener = builder.listener;
        pageSize = builder.pageSize;

        // These flags are copied before setupRefresh runs, because it reads enableRefresh and
        // enableLoadMore to configure the layout.
        enableRefresh = builder.enableRefresh;
        enableLoadMore = builder.loadMoreWhenNotFull;
        loadMoreWhenNotFull = builder.loadMoreWhenNotFull;
        setupRefresh();
        setupRecycler();
        setupRetry();
    }

    private void setupRetry() {
        host.getLoadingLayout().setOnRetryClickListener(view -> {
            host.getLoadingLayout().showLoading();
            refreshData();
        });
    }

    private void setupRecycler() {
        recyclerView = host.getRecyclerView();
        items = new ArrayList<>();
        adapter = new EasyAdapter<>(items);
        recyclerView.setAdapter(adapter);
    }

    private void setupRefresh() {
        refreshLayout = host.getRefreshLayout();
        refreshLayout.setEnableFooterTranslationContent(false);
        footer = new SmartRefreshFooter(refreshLayout.getContext());
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setEnableRefresh(enableRefresh);
        refreshLayout.setEnableLoadMore(enableLoadMore);
        // With auto load-more off, onLoadMore fires only from a pull on the footer.
        refreshLayout.setEnableAutoLoadMore(false);
        header = new SmartRefreshHeader(refreshLayout.getContext());
        refreshLayout.setRefreshHeader(header);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (listener != null) {
                    listener.onLoadMore(refreshLayout);
                }
                // When the last page loaded was short, the footer goes to its no-more state and
                // the data source is not called.
                if (noMoreData) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // With no anchor set, the last shown item is used; if the list is also empty,
                    // loadNext gets null.
                    T anchor = PageLoader.this.anchor;
                    if (anchor == null && items.size() > 0) {
                        anchor = items.get(items.size() - 1);
                    }
                    // The new page is merged after the current items, and distinct keeps the first
                    // item for each key, so existing items hold their places. For example, shown
                    // keys 1,2,3 and a page with keys 3,4 give 1,2,3,4, which toList collects for
                    // the observer to write back.
                    Observable<List<T>> observable = dataSource.loadNext(anchor)
                            .doOnNext(checkNoMoreAction)
                    .subscribeOn(Schedulers.io());
                    observable.observeOn(AndroidSchedulers.mainThread());
                    //合并观察者 防止重复数据
                    Observable.merge(Observable.just(items), observable)
                            .flatMap(list -> Observable.from(list))
                            .distinct(dataSource.getDistinctKeySelector())
                            .toList()
                            .compose(RxTransformers.applyIoToMainWithLifecycle(host))
                            .subscribe(createObserver(false));
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (listener != null) {
                    listener.onRefresh(refreshLayout);
                }
                // Clears the layout's no-more state; the noMoreData field is recomputed when the
                // first page arrives.
                refreshLayout.setNoMoreData(false);
                refreshData();
            }
        });
    }

    public List<T> getItems() {
        return items;
    }

    public EasyAdapter<T> getAdapter() {
        return adapter;
    }

    private boolean noMoreData = false;

    /**
     * A page shorter than pageSize marks the end. With pageSize 20, a page of 12 sets noMoreData,
     * while a page of exactly 20 clears it, so the end only shows on a further, shorter load.
     */
    private Action1<List<T>> checkNoMoreAction = list -> {
        if (lastItems != null) {
            noMoreData = pageSize > lastItems.size();
        } else {
            noMoreData = pageSize > list.size();
        }
    };


    private void refreshData() {
        dataSource.loadFirst()
                .compose(RxTransformers.applyIoToMainWithLifecycle(host))
                .doOnNext(checkNoMoreAction)
                .subscribe(createObserver(true));
    }

    public void reload() {
        host.getLoadingLayout().showLoading();
        refreshData();
    }

    /**
     * The anchor stays in use for every later load-more until it is changed; null brings back the
     * last-item fallback.
     */
    public void setAnchor(T anchor) {
        this.anchor = anchor;
    }


    /**
     * Null is ignored, so once lastItems is set it can be replaced but not cleared.
     */
    public void setLastItems(List<T> items) {
        if (items != null) {
            this.lastItems = items;
        }
    }

    /**
     * Each delivered list replaces items wholesale, which is why load-more merges the old items in
     * first. With loadMoreWhenNotFull on and pageSize 20, a 20-item list enables load-more and a
     * 5-item list disables it; with lastItems set, either list reaching 20 is enough.
     */
    private Observer<List<T>> createObserver(boolean refresh) {
        return CallbackSubscriber.create(() -> Logger.debug("enter"), data -> {
            if (lastItems != null) {
                if (loadMoreWhenNotFull) {
                    enableLoadMore = lastItems.size() >= pageSize;
                    enableLoadMore = enableLoadMore || data.size() >= pageSize;
                }
            } else {
                if (loadMoreWhenNotFull) {
                    enableLoadMore = data.size() >= pageSize;
                }
            }
            Logger.debug("enter");
            items.clear();
            items.addAll(data);
            adapter.notifyDataSetChanged();

            if (data == null || data.isEmpty()) {
                host.getLoadingLayout().showEmpty();
            } else {
                host.getLoadingLayout().showContent();
            }
        }, throwable -> host.getLoadingLayout().showError(), throwable -> {
                    host.getLoadingLayout().showError();
                },
                () -> {
                    // stopLoading
                    if (refresh) {
                        // Only a refresh pushes enableLoadMore to the layout; after a load-more
                        // the flag changes but the layout waits for the next refresh.
                        refreshLayout.finishRefresh();
                        refreshLayout.setEnableLoadMore(enableLoadMore);
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    String time = DateUtils.format(DateUtils.now());
                    header.setLastUpdateText(time);
                });
    }

    public static class Builder<T extends ViewHandlerNamed> {

        private PageHost host;
        private DataSource<T> dataSource;
        private int pageSize;

        private boolean enableRefresh;
        private boolean loadMoreWhenNotFull;

        private OnRefreshLoadMoreListener listener;

        public Builder setHost(PageHost host) {
            this.host = host;
            return this;
        }

        public Builder setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setEnableRefresh(boolean enableRefresh) {
            this.enableRefresh = enableRefresh;
            return this;
        }

        public Builder setLoadMoreWhenNotFull(boolean loadMoreWhenNotFull) {
            this.loadMoreWhenNotFull = loadMoreWhenNotFull;
            return this;
        }

        /**
         * A page size of zero or less is rejected because every fullness check compares list sizes
         * against pageSize.
         */
        public PageLoader<T> build() {
            Preconditions.checkArgument(host != null);
            Preconditions.checkArgument(dataSource != null);
            Preconditions.checkArgument(pageSize > 0);
            return new PageLoader<>(this);
        }
    }

    public interface DataSource<T extends ViewHandlerNamed> {

        Observable<List<T>> loadFirst();

        Observable<List<T>> loadNext(T anchor);

        /**
         * Maps each item to the Long key that decides which items count as duplicates when a page
         * is merged.
         */
        Func1<? super T, ? extends Long> getDistinctKeySelector();
    }

    /**
     * Besides the loading layout used for the loading, empty, error and retry states, the host
     * supplies the refresh layout and list; it is also handed to applyIoToMainWithLifecycle.
     */
    public interface PageHost extends LoadingView {

        /**
         * @return smart layout refreshLayout
         */
        SmartRefreshLayout getRefreshLayout();

        /**
         * @return recyclerView to listing the data
         */
        RecyclerView getRecyclerView();
    }
}
