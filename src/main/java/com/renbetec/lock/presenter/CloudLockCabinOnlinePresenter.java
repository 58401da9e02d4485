/*
 * Feeds ongoing cabin activities to a PageLoader, ten per page, with an optional tag filter.
 * Paging uses a zero-based counter that loadFirst resets and loadNext advances. The pager is built
 * and loaded in attach. Changing or clearing the tag reloads it, and so does a CabinTypeEvent from
 * EventBus. The presenter registers with EventBus in attach and unregisters in onDestroy.
 */
package com.renbetec.lock.presenter;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.lock.bean.CloudLockCabinBean;
import com.renbetec.lock.data.CloudLockRepository;
import com.renbetec.lock.events.CabinTypeEvent;
import com.renbetec.page.PageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class CloudLockCabinOnlinePresenter extends CloudLockBasePresenter<CloudLockCabinOnlinePresenter.CloudLockCabinView> {

    /**
     * Built only in attach, so setTag, clearTag and the event handler need attach to have run
     * first.
     */
    private PageLoader<CloudLockCabinBean> pager;

    private String tag;

    /**
     * Page index shared by both loads: loadFirst sets it to 0 and loadNext increments it before
     * each request, giving pages 0, 1, 2 and so on.
     */
    private int page = 0;
    private PageLoader.DataSource<CloudLockCabinBean> pageLoader = new PageLoader.DataSource<CloudLockCabinBean>() {
        @Override
        public Observable<List<CloudLockCabinBean>> loadFirst() {
            page = 0;
            Map<String,Object> params = new HashMap<>();
            // A null or empty tag leaves the tag key out, so every tag is listed.
            if(!TextUtils.isEmpty(tag)){
                params.put("tag", tag);
            }
            params.put("page", page);
            params.put("count", 10);
            params.put("status", "ongoing");

            return CloudLockRepository.getInstance().getActivityList(params)
                    .flatMap(new Func1<List<CloudLockCabinBean>, Observable<List<CloudLockCabinBean>>>() {
                        @Override
                        public Observable<List<CloudLockCabinBean>> call(List<CloudLockCabinBean> ongoingList) {
                            // On a non-empty first page the pager's anchor is set to that page's
                            // last item; an empty page leaves the anchor unchanged.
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
            // The lastItem argument is not used; the next page is chosen only by the counter.
            page++;
            Map<String,Object> params = new HashMap<>();
            if(!TextUtils.isEmpty(tag)){
                params.put("tag", tag);
            }
            params.put("page", page);
            params.put("count", 10);

            params.put("status", "ongoing");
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
    public void attach(BaseCoreActivity activity, CloudLockCabinView view) {
        super.attach(activity, view);
        // The check prevents a second registration if attach runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        pager = new PageLoader.Builder<CloudLockCabinBean>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(10)
                .setHost(view)
                .setDataSource(pageLoader)
                .build()
        ;

        // Loads the first page as soon as the view is attached.
        pager.reload();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void setTag(String tag) {
        this.tag = tag;
        pager.reload();
    }

    public void clearTag() {
        // An empty tag is treated like null by both loads, so the reload fetches without a tag
        // filter.
        tag = "";
        pager.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(CabinTypeEvent event) {
        pager.reload();
    }

    public interface CloudLockCabinView extends PageLoader.PageHost {

    }


}
