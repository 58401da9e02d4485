package com.renbetec.otc.persenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.util.LongSparseArray;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.otc.bean.Merchant;
import com.renbetec.otc.bean.OtcChatUnread;
import com.renbetec.otc.bean.OtcOrderBean;
import com.renbetec.otc.bean.OtcOrderList;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.ui.PublicAdsActivity;
import com.renbetec.page.PageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class OrderListPresenter extends ActivityPresenter<OrderListPresenter.OrderListView> {

    public interface OrderListView extends PageLoader.PageHost {

    }

    private TradeType tradeType;
    private Merchant merchant;

    private PageLoader<OtcOrderList> pageLoader;
    // 默认页面大小
    private int pageSize = 6;
    private int currPage = 1;

    private PageLoader.DataSource<OtcOrderList> pageCallback = new PageLoader.DataSource<OtcOrderList>() {

        @Override
        public Observable<List<OtcOrderList>> loadFirst() {
            currPage = 1;
            return loadOrderList();
        }

        @Override
        public Observable<List<OtcOrderList>> loadNext(OtcOrderList last) {
            currPage++;
            return loadOrderList();
        }

        @Override
        public Func1<? super OtcOrderList, ? extends Long> getDistinctKeySelector() {
            return order -> order.getOtcOrderBean().getId();
        }
    };

    @Override
    public void attach(BaseCoreActivity activity, OrderListView view) {
        super.attach(activity, view);

        Intent intent = getActivity().getIntent();
        if (null != intent) {

        }
        pageLoader = new PageLoader.Builder<OtcOrderList>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(20)
                .setHost(view)
                .setDataSource(pageCallback)
                .build();

    }

    /***
     * 加载订单列表
     */
    private Observable<List<OtcOrderList>> loadOrderList() {

        Map<String, Object> paramsListInfo = RequestParams.create().getParams();
        paramsListInfo.put("currPage", currPage);
        if (tradeType != null) {
            paramsListInfo.put("tradeType", tradeType.value);
        }
        if (merchant != null) {
            paramsListInfo.put("blockType", merchant.value);
        }
        return ApiRequestFactory.createHadax(OTCService.class)
                .getOrderList(pageSize, paramsListInfo)
                .compose(ApiRequestFactory.otcStatusTransformer())
                .map(it -> {
                    List<OtcOrderList> data = new ArrayList<>();
                    if(it == null || it.isEmpty()) {
                        return data;
                    }

                    LongSparseArray<OtcOrderList> orderChatMap = new LongSparseArray<>();
                    StringBuilder orderIds = new StringBuilder();

                    //转化为OtcOrderList，并生成orderIds
                    for (int i = 0; i < it.size(); i++) {
                        OtcOrderBean otcOrderBean = it.get(i);
                        if (otcOrderBean == null) {
                            continue;
                        }

                        if (i != 0) {
                            orderIds.append(",");
                        }
                        orderIds.append(otcOrderBean.getId());

                        OtcOrderList otcOrderList = new OtcOrderList();
                        otcOrderList.setOtcOrderBean(otcOrderBean);
                        orderChatMap.put(otcOrderBean.getId(), otcOrderList);
                        data.add(otcOrderList);
                    }

                    ApiRequestFactory.createHadax(OTCService.class)
                            .getChatUnread(orderIds.toString())
                            .compose(ApiRequestFactory.otcStatusTransformer())
                            .subscribe(CallbackSubscriber.create(otcChatUnreads -> {
                                if (otcChatUnreads != null) {
                                    for (int i = 0; i < otcChatUnreads.size(); i++) {
                                        OtcChatUnread otcChatUnread = otcChatUnreads.get(i);
                                        OtcOrderList otcOrderList = orderChatMap.get(otcChatUnread.getOrderId());
                                        if(otcOrderList != null) {
                                            otcOrderList.setUnreadCount(otcChatUnread.getUnread());
                                        }
                                    }
                                }
                            }));

                    return data;

                });
    }

    public void setFilter(TradeType tradeType, int pageSize, Merchant merchant) {

        this.merchant = merchant;
        this.pageSize = pageSize;
        this.tradeType = tradeType;

        pageLoader.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageLoader.reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent e) {
        LoginNavigator.getInstance().openLogin(getActivity(),
                new JumpTarget(new Intent(getActivity(), PublicAdsActivity.class), new Intent(getActivity(), PublicAdsActivity.class)));
        getActivity().finish();
    }
}
