package com.renbetec.kyc.manager;

import com.renbetec.kyc.bean.CountryKyc;
import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.kyc.service.KycService;
import com.renbetec.network.request.ApiRequestFactory;

import java.util.List;

import rx.Observable;

/**
 * Loads the user's identity check and keeps the last one in memory.
 */
public class KycInfoManager {

    private static final KycInfoManager instance = new KycInfoManager();

    private UserKycInfoNew userKycInfo;

    private KycInfoManager() {
    }

    public static KycInfoManager getInstance() {
        return instance;
    }

    /**
     * remote false answers the kept check when there is one; otherwise it is loaded and kept.
     */
    public Observable<UserKycInfoNew> fetchUserKycInfo(boolean remote) {
        if (!remote && userKycInfo != null) {
            return Observable.just(userKycInfo);
        }
        return ApiRequestFactory.createSecondary(KycService.class).getUserKycInfo()
                .compose(ApiRequestFactory.<UserKycInfoNew>stringStatusTransformer())
                .doOnNext(this::saveUserKycInfo);
    }

    public Observable<List<CountryKyc>> getCountryKycList() {
        return ApiRequestFactory.createSecondary(KycService.class).getCountryKycList()
                .compose(ApiRequestFactory.<List<CountryKyc>>stringStatusTransformer());
    }

    public void saveUserKycInfo(UserKycInfoNew info) {
        userKycInfo = info;
    }

    /**
     * The kept check, null before the first load.
     */
    public UserKycInfoNew getUserKycInfo() {
        return userKycInfo;
    }

    /**
     * pro_status of the kept check (2 = passed), 0 when none is kept.
     */
    public int getKycStatus() {
        return userKycInfo == null || userKycInfo.getAuth_info() == null ? 0 : userKycInfo.getAuth_info().getPro_status();
    }

    /**
     * The check level of the kept check (2 = advanced), 0 when none is kept.
     */
    public int getKycLevel() {
        return userKycInfo == null || userKycInfo.getUser_info() == null ? 0 : userKycInfo.getUser_info().getAuth_level();
    }
}
