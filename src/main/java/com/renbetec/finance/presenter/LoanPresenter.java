/*
 * Runs the borrow screen of one margin pair. attach reads the pair and its two currencies from the
 * intent and loads at once; load zips the pair's loan settings with the margin balances, turns
 * them into one LoanInfo per currency and hands both to the view. applyLoan sends a loan for one
 * currency and, on success, loads again so loaned and available amounts refresh. The three string
 * fields are set only in attach, so load and applyLoan rely on attach having run.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.LoanInfo;
import com.renbetec.finance.bean.MarginBalanceDetailInfo;
import com.renbetec.finance.bean.MarginSettings;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Borrowing in a margin pair ("symbol", "base", "quote"): the pair's loan settings and the
 * user's loans give each currency's loaned, available, rate and bounds; a loan is applied for one
 * currency.
 */
public class LoanPresenter extends ActivityPresenter<LoanPresenter.LoanView> {

    private String symbol;
    private String baseCurrency;
    private String quoteCurrency;

    public interface LoanView extends HuobiView {
        void showLoanInfo(LoanInfo base, LoanInfo quote);
    }

    @Override
    public void attach(BaseCoreActivity activity, LoanView view) {
        super.attach(activity, view);
        Intent intent = getActivity().getIntent();
        symbol = intent.getStringExtra("symbol");
        baseCurrency = intent.getStringExtra("base");
        quoteCurrency = intent.getStringExtra("quote");
        // The first load starts only after the fields above are set, since load reads symbol and
        // both currencies.
        load();
    }

    public String getSymbol() {
        return symbol;
    }

    public void load() {
        // zip waits for both requests; if either fails, the whole load fails and the progress
        // subscriber takes the error.
        Observable.zip(
                ApiRequestFactory.createPro(FinanceService.class).getMarginSettings(symbol)
                        .compose(ApiRequestFactory.<List<MarginSettings>>stringStatusTransformer()),
                AccountBalanceRepository.getInstance().getMarginBalanceDetails(false, symbol),
                (settings, balances) -> {
                    // Only the first entry of the settings list is read.
                    MarginSettings setting = settings.get(0);
                    // Loaned stays "0" for a currency when no balance row matches the pair.
                    String baseLoaned = "0";
                    String quoteLoaned = "0";
                    for (MarginBalanceDetailInfo info : balances) {
                        // When several rows match, the last one's loaned amounts are kept.
                        if (symbol.equals(info.getSymbol())) {
                            baseLoaned = info.getBaseCurrencyLoaned();
                            quoteLoaned = info.getQuoteCurrencyLoaned();
                        }
                    }
                    // The array order is fixed: index 0 is the base currency and index 1 the quote
                    // currency, as the subscriber below reads them.
                    return new LoanInfo[]{
                            loanInfo(baseCurrency, baseLoaned, setting.getBase_currency_loan_max_amount(),
                                    setting.getBase_currency_loan_min_amount(), setting.getBase_currency_interest_rate()),
                            loanInfo(quoteCurrency, quoteLoaned, setting.getQuote_currency_loan_max_amount(),
                                    setting.getQuote_currency_loan_min_amount(), setting.getQuote_currency_interest_rate())};
                })
                .compose(RxTransformers.<LoanInfo[]>applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), infos -> getView().showLoanInfo(infos[0], infos[1])));
    }

    private static LoanInfo loanInfo(String currency, String loaned, String max, String min, String rate) {
        LoanInfo info = new LoanInfo();
        info.setCurrency(currency);
        info.setLoaned(loaned);
        info.setMaxLoan(max);
        info.setMinLoan(min);
        info.setRate(rate);
        // what may still be borrowed: the maximum less what is loaned already
        info.setAvailableLoaned(new BigDecimal(max).subtract(new BigDecimal(loaned).abs()).max(BigDecimal.ZERO).toPlainString());
        return info;
    }

    public void applyLoan(String currency, String amount) {
        Map<String, String> body = new HashMap<>();
        body.put("symbol", symbol);
        body.put("currency", currency);
        body.put("amount", amount);
        // The server answers with the new loan's id, which is not used beyond signalling success.
        ApiRequestFactory.createPro(FinanceService.class).applyLoan(body)
                .compose(ApiRequestFactory.<Long>stringStatusTransformer())
                .compose(RxTransformers.<Long>applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), id -> {
                    ToastUtils.showSystemShort(R.string.loan_successfully);
                    // Reloading brings back the new loaned amount and the reduced available loan.
                    load();
                }));
    }
}
