/*
 * Drives an ETF purchase screen. On attach it reads the ETF currency from the launching intent,
 * gives the view an adapter over one list of rows, and loads the trading balance and the ETF
 * config together. The combined result builds one row per component currency and computes how many
 * units the balance can buy. As the user types, updatePurchaseAmounts turns the typed count into a
 * required amount or shortfall per row. submitPurchase checks the count before posting it, and a
 * token error event sends the user to the account screen.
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
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class EtfPurchasePresenter extends ActivityPresenter<EtfPurchasePresenter.PurchaseView> {

    /**
     * ETF name read from the "etf_currency" intent extra; it is used for the config request and
     * sent as "etf_name". It stays null if the activity has no intent.
     */
    private String currency;

    private EasyAdapter<EtfUnitPriceItem> adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<EtfUnitPriceItem> unitPriceItems = new ArrayList<>();
    private EtfConfigInfo config;
    /**
     * Starts at Integer.MAX_VALUE so the first computed count always replaces it. It is never
     * reset, so each rebind can only keep or lower it.
     */
    private BigDecimal maxPurchaseAmount = new BigDecimal(Integer.MAX_VALUE); //最大申购数量

    @Override
    public void attach(BaseCoreActivity activity, PurchaseView view) {
        // Runs before getActivity and getView are used below.
        super.attach(activity, view);
        Intent intent = this.getActivity().getIntent();
        if (intent != null) {
            currency = intent.getStringExtra("etf_currency");
        }
        adapter = new EasyAdapter<>(unitPriceItems);
        getView().setAdapter(adapter);
        loadData();
        // Registration is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Observable.zip emits only after both the balance request and the config request have
     * emitted, and then the pair goes to the ProgressSubscriber. If either request fails, the zip
     * fails and config stays null, so updatePurchaseAmounts does nothing and submitPurchase stops
     * after its zero check.
     */
    private void loadData() {
        //合并两个请求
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
                            // The pair's first element is the balance and its second is the
                            // config, as built by the zip function above.
                            BalanceQueryData balanceQueryData = data.first;
                            // config must be assigned first, because bindUnitPrices reads
                            // config.getUnitPrice().
                            bindUnitPrices(balanceQueryData);
                        }));
    }

    // check 最大可申购数量
    private void bindUnitPrices(BalanceQueryData balanceQueryData) {
        //数据绑定
        List<UnitPrice> unitPrices = config.getUnitPrice();
        // With no unit prices the rows are left as they were, but the limit text is still shown
        // with the current cap.
        if (unitPrices != null) {
            unitPriceItems.clear();
            for (UnitPrice unitPrice : unitPrices) {
                EtfUnitPriceItem unitPriceItem = new EtfUnitPriceItem();
                unitPriceItem.setPurchaseItem(true); //申购
                unitPriceItem.setCurrency(unitPrice.getCurrency());
                BigDecimal availableAmount;
                // A zero unit amount would make the division below throw, so that component counts
                // as 0 units, which also drops the cap to 0.
                if (BigDecimal.ZERO.compareTo(NumberUtils.toBigDecimal(unitPrice.getAmount())) == 0) {
                    availableAmount = BigDecimal.ZERO;
                } else {
                    // Units affordable = available balance / unit amount, rounded down at
                    // PrecisionUtils.getDefaultPrecisionNone() places. For example, with 0 places,
                    // a balance of 10.5 and a unit amount of 2 give 5.
                    availableAmount = NumberUtils.toBigDecimal(balanceQueryData.getAvailableBalance(unitPrice.getCurrency()))
                            .divide(NumberUtils.toBigDecimal(unitPrice.getAmount()), PrecisionUtils.getDefaultPrecisionNone(), BigDecimal.ROUND_DOWN);  //可申购数量
                }
                // Keeps the smallest count over all components, so the cap is set by the scarcest
                // currency. For example, counts of 5 and 3 give 3.
                if (availableAmount.compareTo(maxPurchaseAmount) <= 0) {
                    maxPurchaseAmount = availableAmount;
                }
                // The raw balance string is stored here; updatePurchaseAmounts later parses it
                // with new BigDecimal.
                unitPriceItem.setAvailable(balanceQueryData.getAvailableBalance(unitPrice.getCurrency()));
                // Each rebind resets the row to zero and enough, so any typed amount has to be
                // applied again afterwards.
                unitPriceItem.setPurchase("0");
                unitPriceItem.setEnough(true);
                unitPriceItems.add(unitPriceItem);
            }
            adapter.notifyDataSetChanged();
        }
        // Formats the config's minimum into the limit string and passes the currency and the
        // current cap.
        getView().showLimit(String.format(getStringRes(R.string.etf_purchase_limit),
                String.valueOf(config.getPurchaseMinAmount())),
                currency,
                maxPurchaseAmount);
    }

    // check 可用申购数量
    public void updatePurchaseAmounts(String amount) {
        // Does nothing until loadData has set config.
        if (config != null) {
            List<UnitPrice> unitPrices = config.getUnitPrice();
            if (unitPrices != null) {
                for (UnitPrice unitPrice : unitPrices) {
                    for (EtfUnitPriceItem itemAmount : unitPriceItems) {
                        // Rows are matched to unit prices by currency, so every row with a given
                        // currency gets that unit price.
                        if (itemAmount.getCurrency().equals(unitPrice.getCurrency())) {
                            // Required amount = unit amount × typed count. For example, 2 × "3" =
                            // 6.
                            BigDecimal thisPurchaseAmount = NumberUtils.toBigDecimal(unitPrice.getAmount()).multiply(NumberUtils.toBigDecimal(amount)); //计算当前申购数量
                            BigDecimal availableAmount = new BigDecimal(itemAmount.getAvailable());                 //可用余额
                            // When enough, the row shows the required amount. Otherwise it shows
                            // the shortfall: for example, a required 6 against an available 4.5
                            // shows "1.5" with enough set to false.
                            if (thisPurchaseAmount.compareTo(availableAmount) <= 0) {
                                itemAmount.setPurchase(thisPurchaseAmount.toPlainString());
                                itemAmount.setEnough(true);
                            } else {
                                itemAmount.setEnough(false);
                                itemAmount.setPurchase(thisPurchaseAmount.subtract(availableAmount).toPlainString());
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks run in this order: nonzero, config loaded, at least the config minimum, within the
     * balance cap, at most the config maximum. The first check that fails shows a toast and
     * returns.
     */
    public void submitPurchase(String purchaseAmount) {
        BigDecimal inputAmount = NumberUtils.toBigDecimal(purchaseAmount);
        //判断是否为0
        if (BigDecimal.ZERO.compareTo(inputAmount) == 0) {
            ToastUtils.showCustomShort(String.format(getStringRes(R.string.etf_purchase_not_zero)));
            return;
        }
        // Without config the limits are unknown, so this returns without a message.
        if (config == null) {
            return;
        }
        //判断是否低于最小申购数量
        if (inputAmount.compareTo(NumberUtils.toBigDecimal(String.valueOf(config.getPurchaseMinAmount()))) < 0) {
            ToastUtils.showCustomShort(String.format(getStringRes(R.string.etf_purchase_not_less_than),
                    String.valueOf(config.getPurchaseMinAmount()), currency.toUpperCase(Locale.US)));
            return;
        }
        //判断可用余额是否足够
        if (inputAmount.compareTo(NumberUtils.toBigDecimal(String.valueOf(maxPurchaseAmount))) > 0) {
            ToastUtils.showCustomShort(String.format(getStringRes(R.string.etf_purchase_not_enough)));
            return;
        }
        //判断是否大于最大申购数量
        if (inputAmount.compareTo(NumberUtils.toBigDecimal(String.valueOf(config.getPurchaseMaxAmount()))) > 0) {
            ToastUtils.showCustomShort(String.format(getStringRes(R.string.etf_purchase_not_more_than),
                    String.valueOf(config.getPurchaseMaxAmount()), currency.toUpperCase(Locale.US)));
            return;
        }
        //申购
        EtfApi.savePurchase(RequestParams.create().put("etf_name", currency)
                .put("amount", purchaseAmount)
                .getParams())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(),
                        data -> {
                            ToastUtils.showSystemShort(R.string.etf_purchase_success);
                            // Closes the screen 10 ms later through the main-thread handler, after
                            // the success toast has been shown.
                            MainThreadHandler.getInstance().postDelayed(() -> getActivity().finish(), 10);
                        },
                        error -> {
                            // Only error code "13403" triggers a balance refresh; this handler
                            // does nothing for other codes.
                            if ("13403".equals(error.getErrCode())) {
                                //刷新余额
                                AccountBalanceRepository.getInstance()
                                        .getBalance(TradeType.PRO, false)
                                        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                                        .subscribe(new EmptySubscriber() {

                                            @Override
                                            public void onNext(Object o) {
                                                onBalanceLoaded((BalanceQueryData) o);
                                            }

                                            public void onBalanceLoaded(BalanceQueryData balanceQueryData) {
                                                // The base onNext runs before the rows are rebuilt.
                                                super.onNext(balanceQueryData);
                                                bindUnitPrices(balanceQueryData);
                                                // Runs after bindUnitPrices because bindUnitPrices
                                                // resets every row to "0". The view's current input
                                                // is applied again so the shortfalls reflect the new
                                                // balance.
                                                updatePurchaseAmounts(getView().getAmount()); //更新申购vol
                                            }
                                        });
                            }
                        },
                        error -> {

                        }));

    }

    public BigDecimal getMaxPurchaseAmount() {
        return maxPurchaseAmount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in attach.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. It starts an activity for the TabKeys.accountKey action, then
     * finishes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {

        Intent intent = new Intent(TabKeys.accountKey);
        getActivity()
                .startActivity(intent);
        getActivity().finish();
    }


    public interface PurchaseView extends HuobiView {
        void setAdapter(EasyAdapter<EtfUnitPriceItem> adapter);

        /**
         * Receives the formatted minimum text, the ETF currency and the purchase cap.
         */
        void showLimit(String message, String currency, BigDecimal maxAmount);

        /**
         * The current typed count; it is read again after a balance refresh.
         */
        String getAmount();
    }
}
