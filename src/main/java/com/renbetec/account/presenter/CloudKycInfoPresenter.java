/*
 * Loads cloud KYC data on every resume by zipping cloud auth info with the user level authority
 * list. The zip function works out the highest level in the list, and the view then receives all
 * three values through a progress subscriber. Level data travel through fields that the zip
 * function writes and the subscriber reads. EventBus registration spans attach to onDestroy, and a
 * token error opens the account tab and finishes the activity.
 */
package com.renbetec.account.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.account.entity.UserLevelAuthorityBean;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.RxTransformers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class CloudKycInfoPresenter extends BaseFragmentPresenter<CloudKycInfoPresenter.CloudKycView> {

    /**
     * Written in the zip function and read by the subscriber just after it; null if the list
     * request emitted null.
     */
    private List<UserLevelAuthorityBean> userLevelAuthorities;
    /**
     * Highest level from the last non-null list; an empty list gives 0, and a null list keeps the
     * previous value.
     */
    private int maxLevel = 0;

    @Override
    public void attach(BaseCoreActivity activity, CloudKycView view) {
        super.attach(activity, view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // super.onResume is not called here, and each resume starts a fresh load.
        loadCloudKycInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadCloudKycInfo() {

        Observable.zip(
                CloudServiceHelper.getInstance().fetchAuthInfo(false),
                CloudServiceHelper.getInstance().loadUserLevelAuthorities(), (cloudAuthBean, userLevelAuthorityBeans) -> {
                    if (userLevelAuthorityBeans != null) {
                        int max = 0;
                        for (UserLevelAuthorityBean userLevelAuthorityBean : userLevelAuthorityBeans) {
                            // Running maximum starting at 0, so levels 1, 3, 2 give 3, and a list
                            // of only negative levels gives 0.
                            max = userLevelAuthorityBean.getLevel() > max ? userLevelAuthorityBean.getLevel() : max;
                        }
                        maxLevel = max;
                    }
                    userLevelAuthorities = userLevelAuthorityBeans;
                    return cloudAuthBean;
                }
        ).compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), cloudAuthBean -> {
                    getView().showCloudKycInfo(cloudAuthBean, userLevelAuthorities, maxLevel);
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void tokenError(TokenErrorEvent event) {
        // Opens the account tab through its action intent, then finishes this activity.
        getActivity().startActivity(new Intent(TabKeys.accountKey));
        getActivity().finish();
    }

    public interface CloudKycView extends HuobiView {
        void showCloudKycInfo(CloudAuthBean loadUserData, List<UserLevelAuthorityBean> userLevelAuthorityBeans, int maxLevel);
    }
}
