/*
 * Keeps two lists: countries, the full load from the user center, and shown, the filtered part the
 * adapter is bound to. attach must run first, because it builds the adapter on shown, hands it to
 * the view and starts the load. A successful load replaces countries and reruns the filter with an
 * empty key, which shows everything. Either error path puts the loading layout into its error
 * state.
 */
package com.renbetec.login.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.login.usercenter.data.source.bean.CountryInfo;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The area codes of the user center, filtered by name or code as the user types.
 */
public class CountryPresenter extends ActivityPresenter<CountryPresenter.CountryView> {

    private final List<CountryInfo> countries = new ArrayList<>();
    private final List<CountryInfo> shown = new ArrayList<>();
    private EasyAdapter<CountryInfo> adapter;

    @Override
    public void attach(BaseCoreActivity activity, CountryView view) {
        super.attach(activity, view);
        // The adapter wraps shown itself, so filtering edits that list in place and only notifies,
        // without building a new adapter.
        adapter = new EasyAdapter<>(shown);
        getView().showCountries(adapter);
        loadCountries();
    }

    public void loadCountries() {
        getView().getLoadingLayout().showLoading();
        UserCenterRemoteDataSource.getInstance().fetchCountries()
                .compose(ApiRequestFactory.<List<CountryInfo>>ucIntCodeTransformer())
                .compose(RxTransformers.<List<CountryInfo>>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> {
                    countries.clear();
                    countries.addAll(list);
                    // An empty key copies every country into shown and then picks the content or
                    // empty state.
                    filterCountries("");
                }, e -> getView().getLoadingLayout().showError(), e -> getView().getLoadingLayout().showError()));
    }

    /**
     * Keeps the countries whose Chinese or English name or area code contains text (any case).
     */
    public void filterCountries(String text) {
        // The key is trimmed and lowercased with Locale.US, so typing " 86 " matches any area code
        // or name whose lowercase form contains 86.
        String key = text.trim().toLowerCase(Locale.US);
        shown.clear();
        for (CountryInfo info : countries) {
            if (key.isEmpty() || contains(info.getNameCn(), key) || contains(info.getNameEn(), key) || contains(info.getAreaCode(), key)) {
                shown.add(info);
            }
        }
        adapter.notifyDataSetChanged();
        // An empty result, whether from an empty load or no match, shows the empty state instead
        // of a blank list.
        if (shown.isEmpty()) {
            getView().getLoadingLayout().showEmpty();
        } else {
            getView().getLoadingLayout().showContent();
        }
    }

    private static boolean contains(String value, String key) {
        // A null field never matches, and both sides are lowercased with the same locale.
        return value != null && value.toLowerCase(Locale.US).contains(key);
    }

    public interface CountryView extends HuobiView {
        void showCountries(EasyAdapter<CountryInfo> adapter);

        LoadingLayout getLoadingLayout();
    }
}
