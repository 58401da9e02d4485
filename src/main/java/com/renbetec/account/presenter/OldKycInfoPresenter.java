/*
 * Builds the older KYC screen on each resume by zipping four requests: the user's KYC info, the
 * country KYC list, the OTC user and the OTC senior limit. The zip function packs them into one
 * UserKycBundle, with the countries turned into a map keyed by the string form of their id. The
 * view gets the bundle through a progress subscriber. EventBus registration spans attach to
 * onDestroy, and a token error opens the account tab and finishes the activity.
 */
package com.renbetec.account.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.account.entity.UserKycBundle;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.kyc.bean.CountryKyc;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class OldKycInfoPresenter extends BaseFragmentPresenter<OldKycInfoPresenter.OldKycView> {

    @Override
    public void attach(BaseCoreActivity activity, OldKycView view) {
        super.attach(activity, view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // Passes false, so fetchUserKycInfo is not asked for remote data here, whereas
        // AccountPresenter passes true.
        loadKycInfo(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each source gets the lifecycle transformer, and so does the zipped result; the zip emits
     * only once all four sources have emitted, and an error in any one of them fails the whole
     * load.
     */
    private void loadKycInfo(boolean remote) {
        Observable.zip(
                KycInfoManager.getInstance().fetchUserKycInfo(remote).compose(RxTransformers.applyIoToMainWithLifecycle(getView())),
                KycInfoManager.getInstance().getCountryKycList().compose(RxTransformers.applyIoToMainWithLifecycle(getView())),
                OtcRemoteApi.loadUser(false).compose(RxTransformers.applyIoToMainWithLifecycle(getView())),
                OtcRemoteApi.loadSeniorLimit().compose(RxTransformers.applyIoToMainWithLifecycle(getView())),
                (userKycInfoNew, country, userVO, otcSeniorLimitBean) -> {
                    UserKycBundle userKycBundle = new UserKycBundle();
                    userKycBundle.setUserKycInfoNew(userKycInfoNew);

                    // Keys come from String.valueOf(id), so id 7 is stored under "7"; a later
                    // country with the same id replaces the earlier one.
                    Map<String, CountryKyc> countryKycMap = new HashMap<>();

                    for (CountryKyc countryKyc : country) {
                        countryKycMap.put(String.valueOf(countryKyc.getId()), countryKyc);
                    }

                    userKycBundle.setCountryKycMap(countryKycMap);

                    userKycBundle.setUserVO(userVO);
                    userKycBundle.setSeniorLimit(otcSeniorLimitBean);
                    return userKycBundle;
                }).compose(RxTransformers.applyIoToMainWithLifecycle(getView())).subscribe(ProgressSubscriber.create(getView(), bundle -> {
            getView().showKycInfo(bundle);
        }));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void tokenError(TokenErrorEvent event) {
        // Same handling as CloudKycInfoPresenter: open the account tab by its action intent, then
        // finish this activity.
        getActivity().startActivity(new Intent(TabKeys.accountKey));
        getActivity().finish();
    }

    public interface OldKycView extends HuobiView {
        void showKycInfo(UserKycBundle userKycBundle);
    }
}
