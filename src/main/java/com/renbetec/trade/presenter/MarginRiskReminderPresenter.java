/*
 * Lets a logged-in user accept the margin license and then closes the screen, while a logged-out
 * user or a token-error event closes it at once. The agree request is sent through the user-center
 * source with type MARGIN and its reply is checked by the int-code transformer. It is then bound
 * to the view's lifecycle, and a progress subscriber on the view hands the result to the success
 * action.
 */
package com.renbetec.trade.presenter;

import android.support.annotation.Keep;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.BaseView;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class MarginRiskReminderPresenter extends ActivityPresenter<MarginRiskReminderPresenter.MarginRiskReminderView> {
    /**
     * On the logged-in path the finish sits only in the success action, so the screen closes only
     * after the agree call succeeds.
     */
    public void agreeLicenseOrFinish() {
        if (AccountHelper.getInstance().isLogin()) {
            Map<String, String> params = new HashMap<>();
            // The type value selects which license is being agreed to, and it matches the MARGIN
            // state queried elsewhere in the trade screens.
            params.put("type", "MARGIN");
            UserCenterRemoteDataSource.getInstance().requestLicenseAgree(params)
                    .compose(ApiRequestFactory.<Object>ucIntCodeTransformer())
                    .compose(RxTransformers.<Object>applyIoToMainWithLifecycle(getView()))
                    .subscribe(ProgressSubscriber.create(getView(), new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // 成功后延迟finish界面
                            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().finish();
                                }
                            }, 50);
                        }
                    }));
        } else {
            getActivity().finish();
        }
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        getActivity().finish();
    }

    public interface MarginRiskReminderView extends BaseView {

    }
}
