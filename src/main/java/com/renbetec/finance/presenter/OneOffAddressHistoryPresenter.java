/*
 * Pages through the one-off address history of one currency, 20 entries per request. attach reads
 * the currency from the launching intent, builds the pager around the data source and reloads it
 * at once. It then registers for token-error events, which open the account tab and close the
 * screen.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.OneOffAddress;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.page.PageLoader;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class OneOffAddressHistoryPresenter extends ActivityPresenter<OneOffAddressHistoryPresenter.OneOffAddressHistoryView> {

    private String currency;
    private PageLoader<OneOffAddress> pager;
    /**
     * Both loads read the currency field, which attach sets before the first reload.
     */
    private PageLoader.DataSource<OneOffAddress> pageLoader = new PageLoader.DataSource<OneOffAddress>() {
        @Override
        public Observable<List<OneOffAddress>> loadFirst() {
            // The first page is requested without a cursor; later pages add "direct" and "from".
            Map<String, Object> options = RequestParams.create()
                    .put("currency", currency)
                    .put("size", 20)
                    .getParams();

            return ApiRequestFactory.createPro(FinanceService.class)
                    .oneOffAddressQuery(options)
                    .compose(ApiRequestFactory.stringStatusTransformer());
        }

        @Override
        public Observable<List<OneOffAddress>> loadNext(OneOffAddress item) {
            // Continues from the id of the item the pager passes in, keeping the same currency and
            // size.
            Map<String, Object> options = RequestParams.create()
                    .put("currency", currency)
                    .put("size", 20)
                    .put("direct", "next")
                    .put("from", item.getId())
                    .getParams();

            return ApiRequestFactory.createPro(FinanceService.class)
                    .oneOffAddressQuery(options)
                    .compose(ApiRequestFactory.stringStatusTransformer());
        }

        @Override
        public Func1<? super OneOffAddress, ? extends Long> getDistinctKeySelector() {
            // Keys each address by its id, so entries with the same id count as one.
            return new Func1<OneOffAddress, Long>() {
                @Override
                public Long call(OneOffAddress o) {
                    return o.getId();
                }
            };
        }
    };

    public interface OneOffAddressHistoryView extends PageLoader.PageHost {
    }

    @Override
    public void attach(BaseCoreActivity activity, OneOffAddressHistoryView view) {
        super.attach(activity, view);

        Intent intent = getActivity().getIntent();
        // Without an intent the currency stays null, and requests are built with that null.
        if (intent != null) {
            currency = intent.getStringExtra("currency");
        }

        // Page size 20 matches the size sent in both requests.
        pager = new PageLoader.Builder<OneOffAddress>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(20)
                .setHost(view)
                .setDataSource(pageLoader)
                .build();

        // The list loads once here, at attach, rather than on each resume.
        pager.reload();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onErrorCodeEvent(TokenErrorEvent event) {
        // Opens the account tab by its action key, then finishes this screen.
        Intent intent = new Intent(TabKeys.accountKey);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

}
