package com.renbetec.finance.data;

import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.VirtualAddressInfo;
import com.renbetec.network.request.ApiRequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

/**
 * The withdraw address book per currency: loaded from the server and kept for the synchronous
 * lookups of the address screens.
 */
public class VirtualAddressRepository {

    private static final VirtualAddressRepository INSTANCE = new VirtualAddressRepository();

    private final Map<String, List<VirtualAddressInfo>> addresses = new ConcurrentHashMap<>();

    public static VirtualAddressRepository getInstance() {
        return INSTANCE;
    }

    /** The addresses of a currency; the kept list when useCache and one is kept. */
    public Observable<List<VirtualAddressInfo>> queryVirtualAddresses(String currency, boolean useCache) {
        List<VirtualAddressInfo> kept = addresses.get(currency);
        if (useCache && kept != null) {
            return Observable.just(kept);
        }
        return ApiRequestFactory.createPro(FinanceService.class).getWithdrawAddresses(currency)
                .compose(ApiRequestFactory.<List<VirtualAddressInfo>>stringStatusTransformer())
                .doOnNext(list -> addresses.put(currency, list));
    }

    public List<VirtualAddressInfo> getAddresses(String currency) {
        return addresses.get(currency);
    }

    /** The kept addresses of one chain; with withoutChain also those saved without a chain. */
    public List<VirtualAddressInfo> getAddressesByChain(String currency, String chain, boolean withoutChain) {
        List<VirtualAddressInfo> result = new ArrayList<>();
        List<VirtualAddressInfo> kept = addresses.get(currency);
        if (kept != null) {
            for (VirtualAddressInfo info : kept) {
                String c = info.getChain();
                if (chain == null || chain.equals(c) || withoutChain && (c == null || c.isEmpty())) {
                    result.add(info);
                }
            }
        }
        return result;
    }
}
