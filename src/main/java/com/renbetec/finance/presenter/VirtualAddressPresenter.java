/*
 * Shows the withdraw address book of one currency, narrowed to one chain. attach reads the
 * currency and chain from the intent, shows the title and chain name, binds an adapter to the
 * presenter's own list and loads. A load always asks the server, lets the repository keep the
 * result, then reads back the chain's addresses from the repository and puts them into the list.
 * The adapter holds the same list object that setAddresses clears and refills, so the list is
 * never replaced.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;

import com.renbetec.app.LoadingView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.finance.bean.VirtualAddressInfo;
import com.renbetec.finance.data.VirtualAddressRepository;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The withdraw address book of one currency ("coin_type") and chain ("chain", shown as
 * "chain_display"): loads it, lists the chain's addresses.
 */
public class VirtualAddressPresenter extends ActivityPresenter<VirtualAddressPresenter.VirtualAddressView> {

    private String coinType;
    private String chain;
    private final List<VirtualAddressInfo> addresses = new ArrayList<>();
    private EasyAdapter<VirtualAddressInfo> adapter;

    public interface VirtualAddressView extends LoadingView {
        void showEmptyState(boolean isShow);

        void setAddButtonVisible(boolean visible);

        void showChainName(String chain);

        void setAdapter(EasyAdapter adapter);

        void showTitle(String coinType);
    }

    @Override
    public void attach(BaseCoreActivity activity, VirtualAddressView view) {
        super.attach(activity, view);
        Intent intent = getActivity().getIntent();
        coinType = intent.getStringExtra("coin_type");
        chain = intent.getStringExtra("chain");
        String display = intent.getStringExtra("chain_display");
        // coin_type must be present, since it is upper-cased without a null check.
        view.showTitle(coinType.toUpperCase(Locale.US));
        if (display != null || chain != null) {
            // The display name wins over the raw chain id; with neither, no chain name is shown.
            view.showChainName(display != null ? display : chain);
        }
        adapter = new EasyAdapter<>(addresses);
        view.setAdapter(adapter);
        reload();
    }

    public String getCoinType() {
        return coinType;
    }

    public String getChain() {
        return chain;
    }

    /** Loads the book again with the loading state shown. */
    public void reload() {
        getView().getLoadingLayout().showLoading();
        // refresh passes false for useCache, so the server is always asked rather than the
        // repository's kept list.
        refresh();
    }

    /** Loads the book again, e.g. after an address was added. */
    public void refresh() {
        VirtualAddressRepository.getInstance().queryVirtualAddresses(coinType, false)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new ProgressSubscriber<>(getView(),
                        list -> setAddresses(VirtualAddressRepository.getInstance().getAddressesByChain(coinType, chain, true)),
                        e -> getView().getLoadingLayout().showError(), e -> getView().getLoadingLayout().showError()));
    }

    public void setAddresses(List<VirtualAddressInfo> list) {
        addresses.clear();
        addresses.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty state follows the filtered list, so a currency with addresses only on other
        // chains still shows as empty.
        getView().showEmptyState(addresses.isEmpty());
        getView().setAddButtonVisible(true);
    }
}
