/*
 * Feeds finished cabin activities to a PageLoader, ten per page, with an optional tag filter. It
 * works like the ongoing list but asks for status "finished" and does not listen to EventBus. The
 * pager is built and loaded in attach. setTag and clearTag reload it, so they need attach to have
 * run first.
 */
package com.renbetec.lock.presenter;

import android.text.TextUtils;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.lock.bean.CloudLockCabinBean;
import com.renbetec.lock.data.CloudLockRepository;
import com.renbetec.page.PageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class CloudLockFinishedPresenter extends CloudLockBasePresenter<CloudLockFinishedPresenter.CloudLockFinishedView>{
    private PageLoader<CloudLockCabinBean> pager;

    private String tag;

    /**
     * Zero-based page counter: reset by loadFirst, incremented by loadNext before each request.
     */
    private int page = 0;
    private PageLoader.DataSource<CloudLockCabinBean> pageLoader = new PageLoader.DataSource<CloudLockCabinBean>() {
        @Override
        public Observable<List<CloudLockCabinBean>> loadFirst() {

            page = 0;
            Map<String, Object> params = new HashMap<>();
            // A null or empty tag sends no tag key.
            if(!TextUtils.isEmpty(tag)){
                params.put("tag", tag);
            }
            params.put("page", page);
            params.put("count", 10);
            params.put("status", "finished");

            return CloudLockRepository.getInstance().getActivityList(params)
                    .flatMap(new Func1<List<CloudLockCabinBean>, Observable<List<CloudLockCabinBean>>>() {
                        @Override
                        public Observable<List<CloudLockCabinBean>> call(List<CloudLockCabinBean> ongoingList) {
                            // The anchor is set only when the first page is non-empty; its value
                            // is the page's last item.
                            if (ongoingList.size() > 0) {
                                pager.setAnchor(ongoingList.get(ongoingList.size() - 1));
                            }
                            return Observable.just(ongoingList);

                        }
                    })
                    ;



        }

        @Override
        public Observable<List<CloudLockCabinBean>> loadNext(CloudLockCabinBean lastItem) {
            // Paging relies only on the counter; the last item passed in is not used.
            page++;
            Map<String,Object> params = new HashMap<>();
            if(!TextUtils.isEmpty(tag)){
                params.put("tag", tag);
            }
            params.put("page", page);
            params.put("count", 10);

            params.put("status", "finished");
            return CloudLockRepository.getInstance().getActivityList(params);
        }

        @Override
        public Func1<? super CloudLockCabinBean, ? extends Long> getDistinctKeySelector() {
            return new Func1<CloudLockCabinBean, Long>() {
                @Override
                public Long call(CloudLockCabinBean order) {
                    return (long)order.getId();
                }
            };
        }
    };

    @Override
    public void attach(BaseCoreActivity activity, CloudLockFinishedView view) {
        super.attach(activity, view);

        pager = new PageLoader.Builder<CloudLockCabinBean>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(10)
                .setHost(view)
                .setDataSource(pageLoader)
                .build()
        ;

        // Fetches the first page as soon as the view is attached.
        pager.reload();
    }


    public void setTag(String tag) {
        this.tag = tag;
        pager.reload();
    }

    public void clearTag() {
        // An empty tag is treated like null, so the reload fetches without a tag filter.
        tag = "";
        pager.reload();
    }

    public interface CloudLockFinishedView extends PageLoader.PageHost {

    }
}
