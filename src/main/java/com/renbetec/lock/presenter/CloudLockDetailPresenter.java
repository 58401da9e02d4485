/*
 * Drives an activity detail screen. On every resume it reads activityId from the launching intent,
 * fetches that activity and shows it. After that it either requests close prices for the
 * activity's two currencies to show their ratio, or shows 1.0 when the currencies match. When
 * contentId is non-zero it also fetches rich content. Each request is bound to the view's
 * lifecycle and delivers results on the main thread.
 */
package com.renbetec.lock.presenter;

import com.alibaba.fastjson.JSONArray;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.currencyconfig.api.LegalCurrencyService;
import com.renbetec.entity.EstimateInfos;
import com.renbetec.lock.bean.CloudLockCabinBean;
import com.renbetec.lock.bean.CloudLockCabinDetail;
import com.renbetec.lock.data.CloudLockRepository;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class CloudLockDetailPresenter extends ActivityPresenter<CloudLockDetailPresenter.CloudLockDetailView> {
    @Override
    public void attach(BaseCoreActivity activity, CloudLockDetailView view) {
        super.attach(activity, view);
    }

    public void loadActivityFromIntent(){
        // A missing extra defaults to 0, and any id of 0 or less skips loading entirely. The int
        // id is widened to long for the repository.
        int activityId = getActivity().getIntent().getIntExtra("activityId", 0);
        if(activityId>0){
            loadActivity(activityId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the screen when the user returns to it.
        loadActivityFromIntent();
    }

    private void loadActivity(long activityId) {
        CloudLockRepository.getInstance().getActivityDetail(activityId)
                .compose(RxTransformers.<CloudLockCabinBean>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(bean -> {
                    getView().showActivity(bean);
                    // A price ratio is fetched only when the two currencies differ; equal
                    // currencies show 1.0 directly. Detail content is requested only for a
                    // non-zero contentId.
                    if(!bean.getCurrency().equals(bean.getReturnCurrency())){
                        List<String> codes = new ArrayList<>();
                        codes.add(bean.getCurrency());
                        codes.add(bean.getReturnCurrency());
                        loadPriceRatio(codes);
                    }else{
                        getView().showRatio(1.0d);
                    }
                    if(bean.getContentId()!=0){
                        loadDetailContent(bean.getContentId());
                    }
                }));

    }

    /**
     * The ratio is the close at position 0 divided by the close at position 1, in request order
     * (currency, then return currency); for example 30000 / 2000 gives 15.0. A zero second close
     * shows nothing and leaves the previous ratio on screen.
     */
    public void loadPriceRatio(List<String> codes) {
        fetchEstimates(codes)
                .compose(RxTransformers.<EstimateInfos>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(estimateInfos -> {
                    List<EstimateInfos.Estimate> estimates = estimateInfos.getEstimateByCodes();
                    if (estimates.get(1).getClose() != 0) {
                        double r = estimates.get(0).getClose() / estimates.get(1).getClose();
                        getView().showRatio(r);
                    }
                }));
    }

    public Observable<EstimateInfos> fetchEstimates(List<String> codes) {
        JSONArray codeArray = new JSONArray();
        if (codes != null) {
            codeArray.addAll(codes);
        }
        Map param = new HashMap<>();
        // Same query shape as the asset presenter, but only code and close are requested.
        param.put("query", "{estimateByCodes(codes:" + codeArray.toJSONString() + "){code close}}");
        return ApiRequestFactory.createEtf(LegalCurrencyService.class).getSymbolOverView(param)
                .compose(ApiRequestFactory.<EstimateInfos>intStatusTransformer());

    }

    /**
     * The content id reaches this method only when it is non-zero, and the detail is shown when it
     * arrives.
     */
    private void loadDetailContent(int contentId) {
        CloudLockRepository.getInstance().getCabinContent(contentId)
                .compose(RxTransformers.<CloudLockCabinDetail>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(detail -> getView().showDetail(detail)));
    }

    public interface CloudLockDetailView extends HuobiView{
        void showActivity(CloudLockCabinBean bean);
        void showDetail(CloudLockCabinDetail cabinDetail);
        void showRatio(double ratio);
    }
}
