/*
 * Shows the total BTC value of the user's locked assets. On each resume of a logged-in user it
 * fetches the order assets and records each currency's amount in a map. It then requests BTC
 * estimates for those currencies and sums amount times btc per currency. The map is filled in the
 * flatMap stage and read in the subscriber, so both stages of one call share it. Failures of
 * either request end in a toast with the error message.
 */
package com.renbetec.lock.presenter;

import com.alibaba.fastjson.JSONArray;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.api.LegalCurrencyService;
import com.renbetec.entity.EstimateInfos;
import com.renbetec.lock.bean.CloudLockOrderAsset;
import com.renbetec.lock.data.CloudLockRepository;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class CloudLockAssetPresenter extends ActivityPresenter<CloudLockAssetPresenter.CloudLockAssetView> {
    @Override
    public void attach(BaseCoreActivity activity, CloudLockAssetView view) {
        super.attach(activity, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user only gets loading turned off, and no request is made.
        if (AccountHelper.getInstance().isLogin()) {
            getView().showLoading(true);
            loadTotalValuation();
        } else {
            getView().showLoading(false);
        }
    }

    public void loadTotalValuation() {
        // A fresh map is made for every call, so totals from earlier loads never carry over. If a
        // currency appears twice, the later amount replaces the earlier one in the map, but the
        // currency is still listed twice in the query.
        Map currencyAmountMap = new HashMap<>();
        CloudLockRepository.getInstance().getOrderAssets()
                .flatMap(new Func1<List<CloudLockOrderAsset>, Observable<EstimateInfos>>() {
                    @Override
                    public Observable<EstimateInfos> call(List<CloudLockOrderAsset> cloudLockOrderAssets) {

                        List<String> currencies = new ArrayList<>();
                        for (CloudLockOrderAsset oriAsset : cloudLockOrderAssets) {
                            currencies.add(oriAsset.getCurrency());
                            currencyAmountMap.put(oriAsset.getCurrency(), oriAsset.getAmount());
                        }

                        return fetchEstimates(currencies);
                    }
                })
                .compose(RxTransformers.<EstimateInfos>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(estimateInfos -> {

                            // Only estimates whose code has a recorded amount are counted. Each
                            // product is rounded to 8 decimals, half up, before it is added:
                            // amount 2 times btc 0.123456789 gives 0.246913578, which becomes
                            // 0.24691358.
                            BigDecimal total = new BigDecimal("0");

                            for (EstimateInfos.Estimate estimate : estimateInfos.getEstimateByCodes()) {
                                if (currencyAmountMap.get(estimate.getCode()) != null) {
                                    // Both values go through String.valueOf so that BigDecimal
                                    // parses their decimal text.
                                    total = total.add(new BigDecimal(String.valueOf(currencyAmountMap.get(estimate.getCode()))).multiply(new BigDecimal(String.valueOf(estimate.getBtc()))).setScale(8, BigDecimal.ROUND_HALF_UP));
                                }
                            }

                            // The exact sum is formatted to the default price precision only for
                            // display.
                            String valuation =
                                    NumberUtils.formatFixed(total.toPlainString(), PrecisionUtils.getDefaultPricePrecision());
                            getView().showTotalValuation(valuation);

                        }, exception -> ToastUtils.showCustomShort(exception.getErrMsg())
                        , throwable -> ToastUtils.showCustomShort(throwable.getMessage())));
    }

    /**
     * The codes are embedded as a JSON array in a query string, so ["BTC","ETH"] gives
     * {estimateByCodes(codes:["BTC","ETH"]){code close btc}}. A null list gives an empty array.
     */
    public Observable<EstimateInfos> fetchEstimates(List<String> codes) {
        JSONArray codeArray = new JSONArray();

        if (codes != null) {
            codeArray.addAll(codes);
        }
        Map param = new HashMap<>();
        param.put("query", "{estimateByCodes(codes:" + codeArray.toJSONString() + "){code close btc}}");
        return ApiRequestFactory.createEtf(LegalCurrencyService.class).getSymbolOverView(param)
                .compose(ApiRequestFactory.<EstimateInfos>intStatusTransformer());
    }

    public interface CloudLockAssetView extends HuobiView {
        void showTotalValuation(String total);

        void showLoading(boolean loading);
    }
}
