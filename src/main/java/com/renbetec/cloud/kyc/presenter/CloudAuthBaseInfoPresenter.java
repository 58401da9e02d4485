/*
 * Fetches the auth record and then the country list, and pairs the record with the country
 * matching the first country id in the cached user profile. The pair and the profile go to the
 * view, with loading shown at the start and an error state on any failure. A resumed flag makes a
 * token-error event open login, with this screen as the return target, only while the screen is in
 * the foreground. onDestroy undoes the event-bus registration made in attach.
 */
package com.renbetec.cloud.kyc.presenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.util.Pair;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.ui.CloudAuthBaseInfoActivity;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.data.source.bean.CountryInfo;
import com.renbetec.login.usercenter.data.source.bean.UserProfile;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudAuthBaseInfoPresenter extends ActivityPresenter<CloudAuthBaseInfoPresenter.CloudAuthBaseInfoView> {
    /**
     * True between onResume and onPause; tokenError reads it to ignore events that arrive while
     * the screen is paused.
     */
    boolean resumed;

    @Override
    public void attach(BaseCoreActivity activity, CloudAuthBaseInfoView view) {
        super.attach(activity, view);
        loadUserInfo();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    public void loadUserInfo() {
        // Countries are requested only after the auth record emits, through flatMap. A failure in
        // either request skips onNext and reaches handleError or handleApiError, and both call
        // showError.
        CloudServiceHelper.getInstance().fetchAuthInfo(false).flatMap(bean -> UserCenterRemoteDataSource.getInstance().
                fetchCountries().compose(ApiRequestFactory.ucIntCodeTransformer()).map(list -> {
            // Stays null when there is no cached profile, it has no country ids or none matches,
            // and the view then gets a null country.
            CountryInfo countryInfo = null;
            UserProfile userProfile = AccountHelper.getInstance().getUserProfile();
            if (userProfile != null && userProfile.getCountryIds() != null && !userProfile.getCountryIds().isEmpty()) {
                // Only the first id is matched; for ids [86, 1], only a country with id 86 is
                // picked.
                int countryIds = userProfile.getCountryIds().get(0);
                for (CountryInfo info : list) {
                    if (info.getCountryId() == countryIds) {
                        countryInfo = info;
                        break;
                    }
                }
            }
            return new Pair<>(bean, countryInfo);
        })).compose(RxTransformers.applyIoToMainWithLifecycle(getView())).subscribe(new CallbackSubscriber<Pair<CloudAuthBean, CountryInfo>>() {
            @Override
            public void onNext(Pair<CloudAuthBean, CountryInfo> pair) {
                super.onNext(pair);
                // The profile is read again at delivery time rather than reusing the one used for
                // matching, so a refresh in between can show newer data.
                getView().showUserInfo(pair, AccountHelper.getInstance().getUserProfile());
            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart fires on subscription, before any request result, so the loading state
                // always comes first.
                getView().showLoading();
            }

            @Override
            public void handleError(Throwable e) {
                super.handleError(e);
                getView().showError();
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                super.handleApiError(e);
                getView().showError();
            }
        });
    }

    public void refreshAccountInfo() {
        // The refresh is only started here; this presenter does not observe its result.
        AccountHelper.getInstance().refreshProfile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void tokenError(TokenErrorEvent event) {
        if (resumed) {
            // The first intent reopens this screen after login; the second targets the account
            // tab.
            JumpTarget jumpTarget = new JumpTarget(new Intent(getActivity(), CloudAuthBaseInfoActivity.class), new Intent(TabKeys.accountKey));
            LoginNavigator.getInstance().openLogin(getActivity(), jumpTarget);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public interface CloudAuthBaseInfoView extends HuobiView {
        void showError();

        void showUserInfo(Pair<CloudAuthBean, CountryInfo> bean, UserProfile userProfile);

        void showLoading();
    }
}
