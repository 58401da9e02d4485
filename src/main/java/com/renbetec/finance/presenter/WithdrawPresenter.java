/*
 * Drives the withdraw form of one currency. loadData zips seven requests — currency configs,
 * chains, exchange balance, pre-withdraw data, in-platform addresses, security info and security
 * strategy — into one WithdrawData, then picks the current chain and builds the chain list. The
 * chain callback and the getters read the shared withdrawData and currentChain, so the checks and
 * withdraw rely on a finished load. A withdrawal goes through requestWithdraw, which checks the
 * limits before asking the view for security codes, and then withdraw, which sends the codes and
 * the form values.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;
import android.text.TextUtils;
import android.util.Pair;

import com.renbetec.account.helper.AuthData;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.ChainItem;
import com.renbetec.finance.bean.InnerWithdrawAddressBean;
import com.renbetec.finance.bean.PreWithdrawData;
import com.renbetec.finance.bean.WithdrawData;
import com.renbetec.finance.bean.WithdrawLimitInfo;
import com.renbetec.finance.util.ChainInfoHelper;
import com.renbetec.login.usercenter.data.source.bean.SecurityStrategySet;
import com.renbetec.login.usercenter.data.source.bean.UserSecurityInfoData;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * The withdraw form of one currency ("CURRENCY"): loads its chains, balance, fee and limits, the
 * user's security settings and the in-platform addresses; checks limits and sends the withdrawal.
 */
public class WithdrawPresenter extends ActivityPresenter<WithdrawPresenter.WithdrawView> {

    private String currency;
    private WithdrawData withdrawData;
    private ChainInfo currentChain;
    /**
     * The chain items are rebuilt on each load and share the one callback below.
     */
    private final List<ChainItem> chainItems = new ArrayList<>();

    public interface WithdrawView extends HuobiView {
        void showWithdrawInfo(WithdrawData withdrawData, ChainInfo chainInfo);

        void showSecurityVerify(Pair<UserSecurityInfoData, SecurityStrategySet> pair);

        void onLimitInfo(int type, boolean arrivePlatPoint);

        void onWithdrawResult(String withdrawId, boolean quickWithdraw);

        void setLoading(boolean loading);

        void showLoadingState(boolean shouldDoRetry);

        void setChainList(List<ChainItem> data);
    }

    private final ChainItem.ChainCallback chainCallback = new ChainItem.ChainCallback() {
        @Override
        public boolean canSelect(int position, ChainInfo chainInfo) {
            // true for the chain now chosen
            return chainInfo == currentChain;
        }

        @Override
        public void onSelect(int position, ChainInfo chainInfo) {
            currentChain = chainInfo;
            // The list is pushed again so each item re-reads canSelect and the marked chain moves
            // to the new one.
            getView().setChainList(chainItems);
            getView().showWithdrawInfo(withdrawData, currentChain);
        }
    };

    @Override
    public void attach(BaseCoreActivity activity, WithdrawView view) {
        super.attach(activity, view);
        loadData(true);
    }

    /** Loads everything the form shows; showLoading shows the loading state first. */
    public void loadData(boolean showLoading) {
        // The currency is read from the intent on every load, so a reload always uses the current
        // extra.
        currency = getActivity().getIntent().getStringExtra("CURRENCY");
        if (showLoading) {
            getView().setLoading(true);
        }
        FinanceService service = ApiRequestFactory.createPro(FinanceService.class);
        UserCenterRemoteDataSource userCenter = UserCenterRemoteDataSource.getInstance();
        // zip fails as a whole if any of the seven sources fails, and the error callbacks then
        // show the retry-less loading state.
        Observable.zip(
                CurrencyConfigHelper.fetchProCurrencies(false, ContextUtils.getLanguage()),
                CurrencyConfigHelper.fetchChains(currency, false, ContextUtils.getLanguage()),
                AccountBalanceRepository.getInstance().getBalance(TradeType.PRO, false),
                service.preWithdraw(RequestParams.create().put("currency", currency).getParams())
                        .compose(ApiRequestFactory.<PreWithdrawData>stringStatusTransformer()),
                service.getInnerAddresses(currency).compose(ApiRequestFactory.<List<InnerWithdrawAddressBean>>stringStatusTransformer()),
                userCenter.getUserSecurityInfo().compose(ApiRequestFactory.<UserSecurityInfoData>ucIntCodeTransformer()),
                userCenter.getSecurityStrategy().compose(ApiRequestFactory.<SecurityStrategySet>ucIntCodeTransformer()),
                (currencies, chains, balance, pre, inner, security, strategy) -> {
                    WithdrawData data = new WithdrawData();
                    for (CurrencyBean bean : currencies) {
                        // The currency is matched ignoring case; if several match the last one
                        // wins, and if none matches the currency stays unset.
                        if (bean.getName().equalsIgnoreCase(currency)) {
                            data.setCurrency(bean);
                        }
                    }
                    data.setChainInfos(chains);
                    data.setAvailable(balance.getAvailableBalance(currency));
                    data.setPreWithdrawData(pre);
                    data.setInnerWithdrawAddresses(inner);
                    data.setUserSecurityInfo(security);
                    data.setSecurityStrategySet(strategy);
                    return data;
                })
                .compose(RxTransformers.<WithdrawData>applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), data -> {
                    withdrawData = data;
                    currentChain = ChainInfoHelper.findWithdrawChain(data.getChainInfos());
                    // Clearing first keeps a reload from doubling the chain list.
                    chainItems.clear();
                    for (ChainInfo info : data.getChainInfos()) {
                        ChainItem item = new ChainItem();
                        item.setChainInfo(info);
                        item.setCallback(chainCallback);
                        chainItems.add(item);
                    }
                    // The loading state is cleared before the list and form are shown.
                    getView().setLoading(false);
                    getView().setChainList(chainItems);
                    getView().showWithdrawInfo(data, currentChain);
                }, e -> getView().showLoadingState(false), e -> getView().showLoadingState(false)));
    }

    public WithdrawData getWithdrawData() {
        return withdrawData;
    }

    /** The address book can be used only once a chain is chosen. */
    public boolean isCommonAddressDisabled() {
        return currentChain == null;
    }

    public ChainInfo getCurrentChain() {
        return currentChain;
    }

    public void scanAddress() {
        // The scanned address returns to the activity's result handling under request code 200.
        getActivity().startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 200);
    }

    /**
     * 0 when the amount may go out; 1 when the user has neither phone nor email bound; 10 when the
     * amount passes one of the left limits (single, day, year, total).
     */
    public int checkWithdrawLimit(String amount, String fee, boolean arrivePlatPoint) {
        // Only the amount decides the code; the fee argument is not read here.
        int code = limitCode(amount);
        // the view is told of a failed check (limits dialog, toast)
        if (code != 0) {
            getView().onLimitInfo(code, arrivePlatPoint);
        }
        return code;
    }

    private int limitCode(String amount) {
        UserSecurityInfoData security = withdrawData.getUserSecurityInfo();
        // && binds tighter than ||, so this returns 1 when the security info is missing or when
        // both phone and email are empty.
        if (security == null || TextUtils.isEmpty(security.getPhone()) && TextUtils.isEmpty(security.getEmail())) {
            return 1;
        }
        // Reading the limits relies on withdrawData set by a finished loadData.
        WithdrawLimitInfo limits = withdrawData.getPreWithdrawData().getLimitDetails();
        if (limits != null) {
            // The amount must parse as a decimal.
            BigDecimal value = new BigDecimal(amount);
            for (String left : new String[]{limits.getSingleAvailable(), limits.getDayAvailable(),
                    limits.getYearAvailable(), limits.getTotalAvailable()}) {
                // An empty left limit is skipped; any left limit the amount exceeds gives 10,
                // checked in the order single, day, year, total. With amount 5, single left "10"
                // and day left "3", the day check returns 10.
                if (!TextUtils.isEmpty(left) && value.compareTo(new BigDecimal(left)) > 0) {
                    return 10;
                }
            }
        }
        return 0;
    }

    public boolean needTag() {
        return ChainInfoHelper.requiresAddressTag(currentChain);
    }

    /** Checks the limits, then asks for the security codes. */
    public void requestWithdraw(String amount) {
        // No fee is passed and arrivePlatPoint is false, so a failing check here reports without
        // the platform-address case.
        if (checkWithdrawLimit(amount, null, false) != 0) {
            return;
        }
        // The view receives the security info and strategy it needs to ask for the right codes.
        getView().showSecurityVerify(new Pair<>(withdrawData.getUserSecurityInfo(), withdrawData.getSecurityStrategySet()));
    }

    public String getCoinName() {
        return currency;
    }

    public int getAmountPrecision() {
        return ChainInfoHelper.getWithdrawPrecision(currentChain);
    }

    /** Sends the withdrawal with the codes the security sheet asked for. */
    public void withdraw(SecurityStrategySet strategy, String emailCode, String smsCode, String gaCode, String amount,
                         String address, String tag, String fee, ChainInfo chain, String fastType) {
        AuthData authData = new AuthData();
        // Each code is set only when it was entered, so codes the strategy does not ask for are
        // left out.
        if (!TextUtils.isEmpty(emailCode)) {
            authData.setEmail_code(emailCode);
        }
        if (!TextUtils.isEmpty(smsCode)) {
            authData.setSms_code(smsCode);
        }
        if (!TextUtils.isEmpty(gaCode)) {
            authData.setGa_code(gaCode);
        }
        // A null chain sends a null "chain" value; tag and fast type are passed as given.
        Map<String, Object> body = RequestParams.create()
                .put("currency", currency)
                .put("amount", amount)
                .put("address", address)
                .put("addr-tag", tag)
                .put("fee", fee)
                .put("chain", chain == null ? null : chain.getChain())
                .put("fast-type", fastType)
                .getParams();
        // The auth codes go in the first parameter map under "AuthData" as the string form of
        // AuthData, apart from the body.
        ApiRequestFactory.createPro(FinanceService.class)
                .createWithdraw(RequestParams.create().put("AuthData", authData.toString()).getParams(), body)
                .compose(ApiRequestFactory.<String>stringStatusTransformer())
                .compose(RxTransformers.<String>applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), id -> getView().onWithdrawResult(id, "1".equals(fastType))));
    }
}
