/*
 * Loads and shows margin quota, average position, user limit, daily position history and the brand
 * logo for one trading symbol read from the launching intent. attach stores the symbol and its
 * currencies, registers with EventBus, then starts the quota request and the brand config fetch.
 * The quota request, on success or on error, chains the other three data requests, so
 * positionCurrency from the first quota entry is set before history rows are stamped. Failed
 * requests fall back to placeholder rows or null, and a token error sends the user to login at
 * most once per second.
 */
package com.renbetec.trade.presenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.app.LoadingView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.trade.prime.api.PrimeTradeService;
import com.renbetec.trade.prime.bean.PositionDataBean;
import com.renbetec.trade.prime.bean.PrimeBaseSetInfoBean;
import com.renbetec.trade.prime.bean.PrimeBrandConfigBean;
import com.renbetec.trade.prime.bean.PrimeLimitBean;
import com.renbetec.trade.prime.bean.PrimePositionBean;
import com.renbetec.trade.prime.handler.PrimeTradeManager;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class PrimeAvailableDetailPresenter extends ActivityPresenter<PrimeAvailableDetailPresenter.PrimeAvailableDetailView> {

    /**
     * Symbol sent with every margin request, read through getSymbol, so it must be set before
     * loadQuotaConf runs.
     */
    private String symbol;

    /**
     * Derived from the intent symbol by SymbolHelper; quoteCurrency is shown upper-cased and is
     * also copied onto each position-history row.
     */
    private String quoteCurrency;
    private String baseCurrency;

    /**
     * Taken from the first entry of a successful quota reply; it stays null when the list is empty
     * or the request fails, and getPositionCurrencyText then yields "".
     */
    private String positionCurrency;

    /**
     * Time in ms of the last token-error redirect; starting at 0 lets the first event always pass
     * the one-second check.
     */
    private long lastJumpTime = 0;

    @Override
    public void attach(BaseCoreActivity activity, PrimeAvailableDetailView view) {
        super.attach(activity, view);

        // Undone in onDestroy; without this call onTokenError would receive no events.
        EventBus.getDefault().register(this);
        // 通过 SymbolHelper 的方法来获取 quoteCurrency 和 baseCurrency
        String symbol = activity.getIntent().getStringExtra("symbol");
        quoteCurrency = SymbolHelper.getQuoteCurrencyAny(symbol);
        baseCurrency = SymbolHelper.getBaseCurrencyAny(symbol);
        // Must run before loadQuotaConf, because that request and the three it chains all read the
        // symbol through getSymbol.
        setSymbol(symbol);
        loadQuotaConf();
        loadBrandConfig();
    }

    /**
     * Brand config only drives the logo and the loading layout: content is shown on error, or on
     * success when the bean and its brandConfig are present; otherwise the success path leaves the
     * layout as it is.
     */
    private void loadBrandConfig() {
        PrimeTradeManager.getInstance().fetchBrandConfig(new PrimeTradeManager.PrimeBrandConfigCallback() {

            @Override
            public void onComplete() {
                getView().getLoadingLayout().showLoading();
            }

            @Override
            public void onSuccess(PrimeBrandConfigBean data) {
                if (null != data && null != data.getBrandConfig()) {
                    getView().showMajorLogo(data.getBrandConfig().getMajorLogo());
                    getView().getLoadingLayout().showContent();
                }
            }

            @Override
            public void onError(String errMsg) {
                getView().getLoadingLayout().showContent();
            }
        });
    }

    private String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Uses Locale.US so the device locale cannot change the letters, for example "btc" becomes
     * "BTC", while null or empty gives "".
     */
    public String getPositionCurrencyText() {
        return TextUtils.isEmpty(positionCurrency) ? "" : positionCurrency.toUpperCase(Locale.US);
    }

    public String getQuoteCurrencyText() {
        return TextUtils.isEmpty(quoteCurrency) ? "" : quoteCurrency.toUpperCase(Locale.US);
    }

    /**
     * On any error the view gets null, so showAveragePosition must accept a null bean.
     */
    public void loadAveragePosition() {
        ApiRequestFactory.createMargin(PrimeTradeService.class).getAveragePosition(getSymbol())
                .compose(ApiRequestFactory.<PrimePositionBean>ucIntCodeTransformer())
                .compose(RxTransformers.<PrimePositionBean>applyIoToMainWithLifecycle(null))
                .subscribe(new Subscriber<PrimePositionBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showAveragePosition(null);
                    }

                    @Override
                    public void onNext(PrimePositionBean bean) {
                        showAveragePosition(bean);
                    }

                    private void showAveragePosition(PrimePositionBean bean) {
                        getView().showAveragePosition(bean);
                    }
                });
    }

    /**
     * On success only the limit field of the bean reaches the view; on error the view gets null.
     */
    public void loadUserLimit() {
        ApiRequestFactory.createMargin(PrimeTradeService.class).getUserLimit(getSymbol())
                .compose(ApiRequestFactory.<PrimeLimitBean>ucIntCodeTransformer())
                .compose(RxTransformers.<PrimeLimitBean>applyIoToMainWithLifecycle(null))
                .subscribe(new Subscriber<PrimeLimitBean>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        getView().showUserLimit(null);
                    }
                    @Override
                    public void onNext(PrimeLimitBean bean) {
                        showUserLimit(bean);
                    }

                    private void showUserLimit(PrimeLimitBean bean) {
                        getView().showUserLimit(bean.getLimit());
                    }
                });
    }

    /**
     * Entry point of the data chain: both the success and the error path go on to request average
     * position, position history and user limit once the quota result arrives.
     */
    public void loadQuotaConf() {
        ApiRequestFactory.createMargin(PrimeTradeService.class).getQuotaConf(getSymbol())
                .compose(ApiRequestFactory.<List<PrimeBaseSetInfoBean>>ucIntCodeTransformer())
                .compose(RxTransformers.<List<PrimeBaseSetInfoBean>>applyIoToMainWithLifecycle(null))
                .subscribe(new Subscriber<List<PrimeBaseSetInfoBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view still gets six placeholder rows built from zeros,
                        // nulls and false, and positionCurrency is left unchanged.
                        List<PrimeBaseSetInfoBean> quotaList = new ArrayList<>();
                        for (int i = 0; i < 6; i++) {
                            quotaList.add(new PrimeBaseSetInfoBean(BigDecimal.ZERO, BigDecimal.ZERO, 0, null, null, false, 0));
                        }
                        getView().showQuotaConf(quotaList);
                        loadAveragePosition();
                        loadPositionDataList();
                        loadUserLimit();
                    }

                    @Override
                    public void onNext(List<PrimeBaseSetInfoBean> primeSetInfoBeans) {
                        showQuotaConf(primeSetInfoBeans);
                    }

                    private void showQuotaConf(List<PrimeBaseSetInfoBean> bean) {
                        getView().showQuotaConf(bean);
                        // positionCurrency is read before loadPositionDataList starts, so the
                        // history rows can carry it; a null or empty list keeps the previous
                        // value.
                        if (null != bean && bean.size() > 0) {
                            positionCurrency = bean.get(0).getPositionCurrency();
                        }
                        loadAveragePosition();
                        loadPositionDataList();
                        loadUserLimit();
                    }
                });
    }

    /**
     * Each returned row is stamped with the upper-cased position currency and the raw quote
     * currency before display.
     */
    public void loadPositionDataList() {
        ApiRequestFactory.createMargin(PrimeTradeService.class).getPositionDataList(getSymbol())
                .compose(ApiRequestFactory.<List<PositionDataBean>>ucIntCodeTransformer())
                .compose(RxTransformers.<List<PositionDataBean>>applyIoToMainWithLifecycle(null))
                .subscribe(new Subscriber<List<PositionDataBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure seven empty rows are built newest first: i = 0 keeps today
                        // and each later step moves back one day, so on the 10th the rows run from
                        // the 10th down to the 4th, each with 0.
                        List<PositionDataBean> positionDataBeans = new ArrayList<>();
                        /*生成近7天的空数据*/
                        Calendar calendar = Calendar.getInstance();
                        //设置时间为当前时间
                        calendar.setTime(new Date());
                        for (int i = 0; i < 7; i++) {
                            //是在当前日期的基础上去减
                            if (i != 0) {
                                calendar.add(Calendar.DATE, -1);
                            }
                            String dateFormat = DateUtils.formatDate(calendar.getTime().getTime());
                            positionDataBeans.add(new PositionDataBean(dateFormat, 0, null, null));
                        }
                        getView().showPositionData(positionDataBeans);
                    }

                    @Override
                    public void onNext(List<PositionDataBean> positionDataBeans) {
                        showPositionData(positionDataBeans);
                    }

                    private void showPositionData(List<PositionDataBean> beans) {
                        // Rows are changed in place, so the view receives the same list object the
                        // request returned.
                        for (int i = 0; i < beans.size(); i++) {
                            PositionDataBean positionDataBean = beans.get(i);
                            positionDataBean.setPositionCurrency(getPositionCurrencyText());
                            // quoteCurrency is set as stored, not upper-cased like the position
                            // currency.
                            positionDataBean.setQuoteCurrency(quoteCurrency);
                        }
                        getView().showPositionData(beans);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in attach, so token errors stop reaching this presenter
        // after destruction.
        EventBus.getDefault().unregister(this);
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        // Debounces bursts: for events at t, t+400 ms and t+1200 ms, only those at t and t+1200
        // open login and finish the screen.
        if ((System.currentTimeMillis() - lastJumpTime) >= 1000) {
            lastJumpTime = System.currentTimeMillis();
            // Both jump-target intents use the pro tab key, and the detail screen is finished
            // right after login opens.
            LoginNavigator.openLogin(getActivity(), new JumpTarget(new Intent(TabKeys.proKey), new Intent(TabKeys.proKey)));
            getActivity().finish();
        }
    }

    /**
     * showAveragePosition and showUserLimit receive null when their requests fail, so
     * implementations must handle it.
     */
    public interface PrimeAvailableDetailView extends LoadingView {

        void showAveragePosition(PrimePositionBean bean);

        void showQuotaConf(List<PrimeBaseSetInfoBean> totalQuotaList);

        void showMajorLogo(String majorLogo);

        void showUserLimit(BigDecimal limit);

        void showPositionData(List<PositionDataBean> positionDataBeans);
    }
}
