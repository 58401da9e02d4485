/*
 * Builds a PageLoader on a real SmartRefreshLayout, RecyclerView and LoadingLayout, handed over by
 * a dynamic PageHost proxy, with an in-memory source of five rows. It drives refresh and load-more
 * through the refresh layout, then idles the main looper. The IO scheduler hook is swapped for
 * Schedulers.immediate so that each load answers at once, and tearDown resets the hooks for the
 * tests that follow.
 */
package com.renbetec.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.view.LoadingLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/** Paging through PageLoader: a first page on refresh, the rest on load more, then no more data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageLoaderTest {

    /**
     * A bare row carrying only an id; it gives a null view handler name.
     */
    static class Row implements ViewHandlerNamed {
        final long id;

        Row(long id) {
            this.id = id;
        }

        @Override
        public String getViewHandlerName() {
            return null;
        }
    }

    /** Five rows served three at a time. */
    static class Rows implements PageLoader.DataSource<Row> {
        /**
         * Counts loadNext calls, so the test can tell whether a pull reached the source.
         */
        int nextCalls;

        /**
         * Returns the ids from first up to, but not including, min(first + 3, 5). from(0) gives 0,
         * 1, 2; from(3) gives only 3 and 4, a short page.
         */
        static Observable<List<Row>> from(long first) {
            List<Row> page = new ArrayList<>();
            for (long id = first; id < Math.min(first + 3, 5); id++) page.add(new Row(id));
            return Observable.just(page);
        }

        @Override
        public Observable<List<Row>> loadFirst() {
            return from(0);
        }

        @Override
        public Observable<List<Row>> loadNext(Row anchor) {
            nextCalls++;
            // The anchor is the last row shown, so the next page starts right after its id: anchor
            // 2 gives from(3).
            return from(anchor.id + 1);
        }

        @Override
        public Func1<? super Row, ? extends Long> getDistinctKeySelector() {
            // Gives the loader each row's id as its distinct key.
            return row -> row.id;
        }
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    @Test
    public void refreshLoadsMoreUntilNoMoreData() {
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        Context context = RuntimeEnvironment.getApplication();
        SmartRefreshLayout refreshLayout = new SmartRefreshLayout(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        LoadingLayout loadingLayout = new LoadingLayout(context);
        // The proxy answers the three views and a fresh BehaviorSubject that never emits for
        // lifecycleEvents. Any other method returning a primitive boolean gets true, because a
        // null could not be unboxed; all remaining methods get null.
        PageLoader.PageHost host = (PageLoader.PageHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PageLoader.PageHost.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRefreshLayout": return refreshLayout;
                        case "getRecyclerView": return recyclerView;
                        case "getLoadingLayout": return loadingLayout;
                        case "lifecycleEvents": return BehaviorSubject.create();
                        default: return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        Rows rows = new Rows();
        // A page size of 3 matches the source, so the two-row second page counts as short.
        PageLoader<Row> loader = new PageLoader.Builder<Row>().setHost(host).setDataSource(rows)
                .setPageSize(3).setEnableRefresh(true).setLoadMoreWhenNotFull(true).build();

        // Refresh calls loadFirst and shows rows 0 to 2; the refresh must also have ended.
        refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, loader.getItems().size());
        assertFalse(refreshLayout.isRefreshing());

        // Load-more calls loadNext with row 2, which adds rows 3 and 4 for five items, the last
        // with id 4.
        refreshLayout.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, loader.getItems().size());
        assertEquals(4, loader.getItems().get(4).id);

        // The short page set no-more-data: the next pull asks the source for nothing.
        refreshLayout.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one call to loadNext: the third pull never reached the source.
        assertEquals(1, rows.nextCalls);
        assertEquals(5, loader.getAdapter().getItemCount());
    }
}
