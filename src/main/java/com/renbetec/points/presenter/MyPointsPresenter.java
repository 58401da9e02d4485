/*
 * Drives the My Points screen. On each resume it requests the points action list, the points
 * balance and the point-account balance, combines them into one PointsSummary, and refreshes a
 * list shared with the adapter. The adapter is built once in attach over pointsActions, so later
 * loads change that list in place and notify instead of replacing the adapter. It also routes the
 * buy flow by license state and sends the user to the account screen on a token error event,
 * keeping an EventBus registration from attach until onDestroy.
 */
package com.renbetec.points.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.account.entity.BalanceQueryData;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.RequestParams;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.page.PageLoader;
import com.renbetec.points.activity.PointsBuyPolicyActivity;
import com.renbetec.points.activity.PointsListBuyActivity;
import com.renbetec.points.entity.PointsAction;
import com.renbetec.points.entity.PointsSummary;
import com.renbetec.points.repository.PointsRepository;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

public class MyPointsPresenter extends ActivityPresenter<MyPointsPresenter.MyPointsView> {
    /**
     * Used both when opening the policy screen and when matching its result in onActivityResult;
     * since it is a non-final static, changing it anywhere changes both sides.
     */
    public static int policyRequestCode = 120;

    public interface MyPointsView extends PageLoader.PageHost {
        void showSummary(PointsSummary summary, List<PointsAction> actionList);
        void setAdapter(EasyAdapter<PointsAction> adapter);
    }

    /**
     * Backing list shared with the adapter; loadData clears and refills this same instance so the
     * adapter sees the new rows.
     */
    private List<PointsAction> pointsActions = new ArrayList<>();
    private EasyAdapter<PointsAction> adapter;
    /**
     * Holds the subscription from the latest loadData call; each call replaces it.
     */
    private Subscription subscription;

    @Override
    public void attach(BaseCoreActivity activity, MyPointsView view) {
        super.attach(activity, view);
        // Paired with the unregister in onDestroy; onTokenError only receives events while
        // registered.
        EventBus.getDefault().register(this);
        // Created here, before any load, because the success callback in loadData calls
        // adapter.notifyDataSetChanged.
        adapter = new EasyAdapter<>(pointsActions);
        getView().setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the screen resumes, including when returning from the buy or policy
        // screens opened below.
        loadData();
    }


    public void loadData() {
        Map param = RequestParams.create().getParams();
        // Only this map, with size set to the string "5", is passed to getActionList.
        param.put("size", "5");
        RequestParams.create().getParams().put("size", 20);
        BalanceQueryData balanceQueryDataParam = new BalanceQueryData();
        Observable<List<PointsAction>> actionsObservable = PointsRepository.getActionList(param).compose(RxTransformers.applyIoToMainWithLifecycle(getView()));
        Observable<Long> pointsObservable = PointsRepository.getPointsBalance();
        Observable<BalanceQueryData> balanceObservable = AccountBalanceRepository.getInstance().getBalance(TradeType.POINT, false);
        // Fallback balance: an empty BalanceQueryData emitted once; takeFirst lets it through
        // because it is not null.
        Observable<BalanceQueryData> defaultBalanceObservable = Observable.just(balanceQueryDataParam).takeFirst(balanceQueryData -> balanceQueryData != null);

        // concat only subscribes to the fallback after the repository source completes. If the
        // repository emits, zip takes that first item; if it completes without emitting, the empty
        // default is used instead. An error from the repository still fails the whole chain.
        Observable<BalanceQueryData> balanceSource = Observable.concat(balanceObservable, defaultBalanceObservable)
            .compose(RxTransformers.applyIoToMainWithLifecycle(getView()));
        // zip waits for one item from each of the three sources before building the summary, so if
        // any source completes without emitting, no summary is produced.
        Observable<PointsSummary> summaryObservable = Observable.zip(actionsObservable, pointsObservable.compose(RxTransformers.applyIoToMainWithLifecycle(getView())),
            balanceSource, (actions, aLong, balanceQueryData) -> {
                PointsSummary summary = new PointsSummary();
                summary.setBalanceData(balanceQueryData);
                summary.setActions(actions);
                summary.setPointsBalance(aLong);
                return summary;
            }).compose(RxTransformers.applyIoToMainWithLifecycle(getView()));

        // The two empty error handlers mean a failed load makes no change to the shown list or
        // summary.
        subscription = summaryObservable.subscribe(CallbackSubscriber.create(() -> {
            getView().showLoading("", "", true);
        }, data -> {
            // Clear and refill rather than reassign, because the adapter holds this exact list
            // instance.
            pointsActions.clear();
            pointsActions.addAll(data.getActions());
            adapter.notifyDataSetChanged();
            // The view receives the same list instance that the adapter shows.
            getView().showSummary(data, pointsActions);
        }, errorEvent -> {
        }, errorMsg -> {
        }, () -> {
            getView().dismissLoading();
        }));
    }

    public void checkLicenseAndOpen() {
        // Asks for the "PRO_POINT" license state. State "1" opens the buy list directly; any other
        // state, including a null response, opens the policy screen for a result.
        UserCenterRemoteDataSource.getInstance()
            .requestLicenseState("PRO_POINT", true)
            .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
            .subscribe(ProgressSubscriber.create(getView(), userCenterBean -> {
                if (userCenterBean != null && "1".equals(userCenterBean.getState())) {
                    Intent i = new Intent(getActivity(), PointsListBuyActivity.class);
                    getActivity().startActivity(i);
                } else {
                    // Its result comes back through onActivityResult under policyRequestCode.
                    PointsBuyPolicyActivity.start(getActivity(), MyPointsPresenter.policyRequestCode);
                }
            }));
    }

    public Subscription getSubscription() {
        return subscription;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Opens the screen bound to the account action string and closes this one.
        getActivity().startActivity(new Intent(TabKeys.accountKey));
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the policy request opens the buy list; a cancel or any other
        // request code leaves the user on this screen.
        if (requestCode == MyPointsPresenter.policyRequestCode && resultCode == Activity.RESULT_OK){
            //同意条约，准备进入商品列表界面
            Intent i = new Intent(getActivity(), PointsListBuyActivity.class);
            getActivity().startActivity(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the register in attach; otherwise the default bus keeps a reference to this
        // presenter after the activity is gone.
        EventBus.getDefault().unregister(this);
    }
}
