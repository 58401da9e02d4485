/*
 * Checks whether a logged-in user may trade on HADAX and closes the screen once the check answers,
 * while a logged-out user or a token-error event closes it at once. The request is bound to the
 * view's lifecycle, and a progress subscriber on the view delivers the HadaxAllowBean to the
 * success action.
 */
package com.renbetec.trade.presenter;

import android.support.annotation.Keep;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.BaseView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.trade.bean.HadaxAllowBean;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class OpenHadaxTradePresenter extends ActivityPresenter<OpenHadaxTradePresenter.OpenHadaxTradeView> {

    /**
     * Adds nothing to the base attach and only forwards the activity and view.
     */
    @Override
    public void attach(BaseCoreActivity activity, OpenHadaxTradeView view) {
        super.attach(activity, view);
    }

    public void checkHadaxTradeAllowed() {
        if (AccountHelper.getInstance().isLogin()) {
            UserCenterRemoteDataSource.requestHadaxAllow()
            .compose(RxTransformers.<HadaxAllowBean>applyIoToMainWithLifecycle(getView()))
            .subscribe(ProgressSubscriber.create(getView(), new Action1<HadaxAllowBean>() {
                // The returned bean is never read, so any successful reply finishes the screen
                // after a 50 ms delay posted to the main-thread handler.
                @Override
                public void call(HadaxAllowBean hadaxAllowBean) {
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
            // No request is made for a logged-out user, and the screen closes immediately.
            getActivity().finish();
        }
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        getActivity().finish();
    }

    public interface OpenHadaxTradeView extends BaseView {
    }
}
