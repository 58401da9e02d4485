/*
 * Drives the account screen: on attach it prefetches OTC pay methods and loads footer links to
 * decide whether the about link is shown. Each time the screen becomes visible it fetches the
 * rebate switch and then either loads user data or shows the login state. User data comes from one
 * of two paths picked by AppConfigUtil.isSwitchOn(): cloud auth info alone, or the user profile
 * zipped with KYC info and saved through their managers. The last user-data subscription is kept
 * so hiding the screen can cancel it, and the footer result is kept so openPlatformDesc can pass
 * it on.
 */
package com.renbetec.account.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.R;
import com.renbetec.account.entity.CloudPlatformBean;
import com.renbetec.account.entity.UserData;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.ui.AppPlatformDescActivity;
import com.renbetec.account.ui.TradeSettingActivity;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.bff.BFFQueries;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.index.bean.RebateSwitchBean;
import com.renbetec.invite.data.InviteReturnRepository;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.data.source.bean.UserProfile;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.otc.helper.OtcPayMethodRepository;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

/**
 * Presenter for the account tab. It registers on EventBus in attach and unregisters in
 * onDestroyView, so those two calls must stay paired.
 */
public class AccountPresenter extends BaseFragmentPresenter<AccountPresenter.AccountView> {

    /**
     * Set only when footer links carry a non-empty about entry; a later response without one
     * leaves the earlier value in place, and before any such response it is null.
     */
    private CloudPlatformBean cloudPlatformBean;
    /**
     * Holds whichever user-data request loadUserData started last, so cancelUserData can stop it
     * when the screen is hidden; each load replaces it.
     */
    private Subscription subscription;

    @Override
    public void attach(BaseCoreActivity activity, AccountView view) {
        super.attach(activity, view);

        // EventBus throws if this instance is registered again before being unregistered, so
        // attach must not run twice without an onDestroyView in between.
        EventBus.getDefault().register(this);

        // Nothing in this presenter reads the pay methods this emits; the call runs only for its
        // effect inside the repository, tied to the view's lifecycle.
        OtcPayMethodRepository.fetchPayMethods(false)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new EmptySubscriber<>());
        loadFooterLinks();
    }

    private void loadFooterLinks() {
        BFFQueries.queryFooterLinks()
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(footerBean -> {
                    // The link is shown only when footer links exist and their about value is
                    // non-null and non-empty; for example, an empty about hides the link and does
                    // not clear cloudPlatformBean.
                    if (footerBean.getFooterLinks() != null && footerBean.getFooterLinks().getAbout() != null
                            && !footerBean.getFooterLinks().getAbout().isEmpty()) {
                        getView().showAboutLink(true);
                        cloudPlatformBean = footerBean;
                    } else {
                        getView().showAboutLink(false);
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);
        // Runs on each visibility change: becoming visible refreshes the rebate switch and the
        // user section, and becoming hidden cancels the pending user-data request and stops image
        // loading.
        if (visible) {
            InviteReturnRepository.fetchRebateSwitch()
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(new CallbackSubscriber<RebateSwitchBean>() {

                        @Override
                        public void onNext(RebateSwitchBean rebateSwitchBean) {
                            handleRebateSwitch(rebateSwitchBean);
                        }

                        public void handleRebateSwitch(RebateSwitchBean rebateSwitchBean) {
                            getView().showRebateSwitch(rebateSwitchBean);
                        }
                    });
            // Login state is read on every visible event, so the choice between loading data and
            // showing login reflects the state at that moment.
            if (AccountHelper.getInstance().isLogin()) {
                loadUserData();
            } else {
                getView().showLogin();
            }
        } else {
            cancelUserData();
            ImageLoaderHelper.getInstance().stop();
        }
    }


    /**
     * When logged in, the server login state is checked first: success starts the intent, while
     * both failure callbacks show a server-error toast only if there is no network and then route
     * to login. The JumpTarget carries the requested intent plus an account-tab intent; logged-out
     * users go straight to login with the same target.
     */
    public void navigateWithLogin(final Intent intent) {
        if (AccountHelper.getInstance().isLogin()) {
            //执行登陆重定向
            UserCenterRemoteDataSource
                    .getInstance()
                    .checkLoginState()
                    .compose(RxTransformers.applyIoToComputation())
                    .subscribe(CallbackSubscriber.create(userProfile -> getActivity().startActivity(intent), throwable -> {
                        if (!NetworkStatus.isNetworkConnected(getActivity())) {
                            ToastUtils.showCustomShort(R.string.server_error);
                        }
                        LoginNavigator.getInstance().routeLogin(getActivity(),
                                new JumpTarget(intent, new Intent(TabKeys.accountKey)));
                    }, throwable -> {
                        if (!NetworkStatus.isNetworkConnected(getActivity())) {
                            ToastUtils.showCustomShort(R.string.server_error);
                        }
                        LoginNavigator.getInstance().routeLogin(getActivity(),
                                new JumpTarget(intent, new Intent(TabKeys.accountKey)));
                    }));
        } else {
            LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(intent, new Intent(TabKeys.accountKey)));
        }
    }

    /**
     * With the switch on, only cloud auth info is fetched with false and shown; otherwise profile
     * and KYC info are fetched with true and zipped, so the view updates only after both emit and
     * an error in either fails the whole load.
     */
    private void loadUserData() {
        if (AppConfigUtil.isSwitchOn()) {
            subscription = CloudServiceHelper.getInstance().fetchAuthInfo(false).compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.create(result -> {
                        getView().showCloudAuth(result);
                    }));
        } else {
            subscription = Observable.zip(AccountHelper.getInstance().fetchUserInfo(true),
                    KycInfoManager.getInstance().fetchUserKycInfo(true),
                    (userProfile, userKycInfo) -> {

                // Both results are saved inside the zip function, before they are wrapped in
                // UserData, so the stored copies are updated before the view receives them.
                AccountHelper.getInstance().saveUserInfo(userProfile);
                KycInfoManager.getInstance().saveUserKycInfo(userKycInfo);

                UserData userData = new UserData();
                userData.setMUserInfoData(userProfile);
                userData.setMUserKycInfoNew(userKycInfo);
                return userData;
            }).compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(new CallbackSubscriber<UserData>() {

                        @Override
                        public void onNext(UserData t) {
                            handleUserData(t);
                        }

                        public void handleUserData(UserData userData) {
                            // The base onNext runs before the view update, so whatever
                            // CallbackSubscriber does per item still happens.
                            super.onNext(userData);
                            getView().showUserData(userData.getMUserInfoData(), userData.getMUserKycInfoNew());
                        }
                    });
        }
    }

    private void cancelUserData() {
        // The null check covers a hide before any load, and the isUnsubscribed check skips
        // requests that have already ended.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void openTradeSetting() {
        if (AccountHelper.getInstance().isLogin()) {
            TradeSettingActivity.launch(getActivity());
        } else {
            // Logged-out users are routed to login with the home tab as both JumpTarget intents,
            // unlike navigateWithLogin, which uses the account tab.
            LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(new Intent(TabKeys.homeKey), new Intent(TabKeys.homeKey)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // The event can arrive at any time while registered, so the view is updated only if it
        // exists and reports itself alive.
        if (getView() != null && getView().isAlive()) {
            getView().showLogin();
        }
    }

    public void openPlatformDesc() {
        Intent intent = new Intent(getActivity(), AppPlatformDescActivity.class);
        // The extra key is the literal "CloudPlatformBean"; if no footer response has had an about
        // entry, the value passed is null.
        intent.putExtra("CloudPlatformBean", cloudPlatformBean);
        getActivity().startActivity(intent);
    }

    /**
     * showLogin serves both the logged-out case on becoming visible and the token-error event.
     */
    public interface AccountView extends HuobiView {
        void showLogin();

        void showCloudAuth(CloudAuthBean cloudAuthBean);

        void showRebateSwitch(RebateSwitchBean rebateSwitchBean);

        void showUserData(UserProfile userProfile, UserKycInfoNew memberResultBeanNew);

        void showAboutLink(boolean show);
    }
}
