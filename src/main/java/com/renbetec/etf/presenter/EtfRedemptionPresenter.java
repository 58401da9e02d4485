/*
 * Drives an ETF redemption screen. On attach it reads the ETF currency from the intent and loads
 * the trading balance and the ETF config together. From them it takes the whole number of ETF
 * units held and builds one row per component currency showing what those units contain.
 * updateRedemptionAmounts scales each row by the typed count. submitRedemption checks the count
 * before posting it; a failed redemption refreshes the balance and rebuilds the rows, and a token
 * error event sends the user to the account screen.
 */
package com.renbetec.etf.presenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.util.Pair;

import com.renbetec.R;
import com.renbetec.account.entity.BalanceQueryData;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.etf.api.EtfApi;
import com.renbetec.etf.entity.EtfConfigInfo;
import com.renbetec.etf.entity.EtfUnitPriceItem;
import com.renbetec.etf.entity.UnitPrice;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class EtfRedemptionPresenter extends ActivityPresenter<EtfRedemptionPresenter.RedemptionView> {

    private String currency;

    private EasyAdapter<EtfUnitPriceItem> adapter;
    private List<EtfUnitPriceItem> unitPriceItems = new ArrayList<>();
    private EtfConfigInfo config;
    /**
     * Whole units of the ETF held. intValue drops the fraction, so a balance of 7.9 gives 7.
     */
    private int availableAmount; //可赎回数量

    @Override
    public void attach(BaseCoreActivity activity, RedemptionView view) {
        super.attach(activity, view);
        Intent intent = this.getActivity().getIntent();
        if (intent != null) {
            currency = intent.getStringExtra("etf_currency");
        }

        // The adapter holds unitPriceItems, so later clears and adds show up after
        // notifyDataSetChanged.
        adapter = new EasyAdapter<>(unitPriceItems);
        getView().setAdapter(adapter);
        loadData();
        EventBus.getDefault().register(this);
    }

    /**
     * Zips the balance and the config so both are present before any row is built. If either
     * fails, config stays null and the update and submit methods stop early.
     */
    private void loadData() {
        //合并多个请求
        Observable.zip(AccountBalanceRepository.getInstance()
                        .getBalance(TradeType.PRO, false)
                        .compose(RxTransformers.applyIoToMainWithLifecycle(getView())),
                EtfApi.fetchConfigInfo(currency).compose(RxTransformers.applyIoToMainWithLifecycle(getView())),
                (data, info) -> new Pair<>(data, info))
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(),
                        data -> {
                            //数据分解
                            config = data.second;
                            BalanceQueryData balanceQueryData = data.first;
                            List<UnitPrice> unitPrices = config.getUnitPrice();
                            // Uses the balance of the ETF currency itself, not the component
                            // currencies; bindUnitPrices reads this field.
                            availableAmount = NumberUtils.toBigDecimal(balanceQueryData.getAvailableBalance(currency)).intValue();

                            bindUnitPrices(unitPrices);
                        }));
    }

    //绑定数据
    private void bindUnitPrices(List<UnitPrice> unitPrices) {
        // With null unit prices the rows stay as they were, but showLimit still runs. This needs
        // config to be set.
        if (unitPrices != null) {
            unitPriceItems.clear();
            for (UnitPrice unitPrice : unitPrices) {
                EtfUnitPriceItem unitPriceItem = new EtfUnitPriceItem();
                unitPriceItem.setPurchaseItem(false); //赎回
                unitPriceItem.setCurrency(unitPrice.getCurrency());
                // Each row shows unit amount × units held. For example, 0.5 × 7 = "3.5".
                unitPriceItem.setAvailable(NumberUtils.toBigDecimal(unitPrice.getAmount()).multiply(new BigDecimal(availableAmount)).toPlainString());
                unitPriceItem.setPurchase("0");
                unitPriceItem.setEnough(true);
                unitPriceItems.add(unitPriceItem);
            }
            adapter.notifyDataSetChanged();
        }


        // Passes the whole-unit count as the limit shown to the view.
        getView().showLimit(String.format(getStringRes(R.string.etf_purchase_limit),
                String.valueOf(config.getPurchaseMinAmount())),
                currency,
                availableAmount);
    }

    // check 可用赎回数量
    public void updateRedemptionAmounts(String amount) {
        // Does nothing until config has loaded.
        if (config != null) {
            List<UnitPrice> unitPrices = config.getUnitPrice();
            if (unitPrices != null) {
                for (UnitPrice unitPrice : unitPrices) {
                    for (EtfUnitPriceItem itemAmount : unitPriceItems) {
                        if (itemAmount.getCurrency().equals(unitPrice.getCurrency())) {
                            // Unit amount × typed count. For example, 0.5 × "4" = 2. It is not
                            // compared with any balance, so enough stays true.
                            BigDecimal thisAmount = NumberUtils.toBigDecimal(unitPrice.getAmount()).multiply(NumberUtils.toBigDecimal(amount));
                            itemAmount.setPurchase(thisAmount.toPlainString());
                            itemAmount.setEnough(true);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks run in this order: nonzero, config loaded, at least the redemption minimum, within
     * units held, at most the redemption maximum. Each failure shows a toast and returns, except
     * the config check, which returns silently.
     */
    public void submitRedemption(String purchaseAmount) {
        BigDecimal inputAmount = NumberUtils.toBigDecimal(purchaseAmount);
        //判断是否为0
        if (BigDecimal.ZERO.compareTo(inputAmount) == 0) {
            ToastUtils.showCustomShort(String.format(getStringRes(R.string.etf_redemption_not_zero)));
            return;
        }
        if (config == null) {
            return;
        }
        //判断是否低于最小赎回数量
        if (inputAmount.compareTo(NumberUtils.toBigDecimal(String.valueOf(config.getRedemptionMinAmount()))) < 0) {
            ToastUtils.showCustomShort(String.format(getStringRes(R.string.etf_redemption_not_less_than),
                    String.valueOf(config.getRedemptionMinAmount()), currency.toUpperCase(Locale.US)));
            return;
        }
        //判断可用余额是否足够
        if (inputAmount.compareTo(NumberUtils.toBigDecimal(String.valueOf(availableAmount))) > 0) {
            ToastUtils.showCustomShort(String.format(getStringRes(R.string.etf_purchase_not_enough)));
            return;
        }
        //判断是否大于最大赎回数量
        if (inputAmount.compareTo(NumberUtils.toBigDecimal(String.valueOf(config.getRedemptionMaxAmount()))) > 0) {
            ToastUtils.showCustomShort(String.format(getStringRes(R.string.etf_redemption_not_more_than),
                    String.valueOf(config.getRedemptionMaxAmount()), currency.toUpperCase(Locale.US)));
            return;
        }
        //赎回
        EtfApi.saveRedemption(RequestParams.create().put("etf_name", currency)
                .put("amount", purchaseAmount)
                .getParams())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(),
                        data -> {
                            ToastUtils.showSystemShort(R.string.etf_redemption_success);
                            // Closes the screen 10 ms after the success toast.
                            MainThreadHandler.getInstance().postDelayed(() -> getActivity().finish(), 10);
                        },
                        error -> {
                            //刷新余额
                            AccountBalanceRepository.getInstance()
                                    .getBalance(TradeType.PRO, false)
                                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                                    .subscribe(new EmptySubscriber() {

                                        // Each error, whatever its code, reaches this refresh.
                                        @Override
                                        public void onNext(Object o) {
                                            onBalanceLoaded((BalanceQueryData) o);
                                        }

                                        public void onBalanceLoaded(BalanceQueryData balanceQueryData) {
                                            super.onNext(balanceQueryData);
                                            // Recomputed before rebinding because bindUnitPrices
                                            // reads availableAmount.
                                            availableAmount = NumberUtils.toBigDecimal(balanceQueryData.getAvailableBalance(currency)).intValue();
                                            // config is null if the first load failed; the rows
                                            // are then left unchanged.
                                            if (config != null) {
                                                List<UnitPrice> unitPrices = config.getUnitPrice();
                                                bindUnitPrices(unitPrices);
                                                // Applies the view's current input again after
                                                // bindUnitPrices has reset every row to "0".
                                                updateRedemptionAmounts(getView().getAmount());
                                            }
                                        }
                                    });
                        },
                        error -> {

                        }));

    }

    public int getAvailableAmount() {
        return availableAmount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in attach.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. It opens the TabKeys.accountKey action, then finishes this
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {

        Intent intent = new Intent(TabKeys.accountKey);
        getActivity()
                .startActivity(intent);
        getActivity().finish();
    }


    public interface RedemptionView extends HuobiView {
        void setAdapter(EasyAdapter<EtfUnitPriceItem> adapter);

        /**
         * Receives the formatted minimum text, the ETF currency and the whole-unit count held.
         */
        void showLimit(String message, String currency, int maxAmount);

        String getAmount();
    }
}
