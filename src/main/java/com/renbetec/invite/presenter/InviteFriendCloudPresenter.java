/*
 * Drives an invite screen. On attach it registers with the default EventBus, sets the share-friend
 * flag in InviteReturnRepository and requests the rebate switch once, while each onResume fetches
 * inviter info and the return sum again. Every repository Observable is composed with
 * RxTransformers.applyIoToMainWithLifecycle bound to the view, and each result goes to one
 * CloudView show method. A TokenErrorEvent sends the user to login, and onDestroy unregisters from
 * the bus.
 */
package com.renbetec.invite.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.index.bean.RebateSwitchBean;
import com.renbetec.invite.data.InviteReturnRepository;
import com.renbetec.invite.bean.InviteReturnSum;
import com.renbetec.invite.bean.InviterInfo;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteFriendCloudPresenter extends ActivityPresenter<InviteFriendCloudPresenter.CloudView> {

  @Override
  public void attach(BaseCoreActivity activity, CloudView view) {
    super.attach(activity, view);
    // Registration lets onTokenError receive events and is paired with the unregister in
    // onDestroy; greenrobot EventBus throws if the same instance is registered twice, so attach
    // must not run again before onDestroy.
    EventBus.getDefault().register(this);

    // The flag is written only while it is still false, so later attaches leave it as it is; after
    // this block it reads true.
    if (!InviteReturnRepository.hasUsedShareFriend()) {
      InviteReturnRepository.setHasUsedShareFriend(true);
    }

    // The rebate switch is fetched only here, once per attach, while inviter info and the return
    // sum reload on every resume.
    InviteReturnRepository.fetchRebateSwitch()
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber() {
          @Override
          public void onNext(Object o) {
            // The untyped item is cast to RebateSwitchBean, so an item of any other type throws
            // ClassCastException inside onNext.
            handleRebateSwitch((RebateSwitchBean) o);
          }

          // The bean goes straight to the view; this handler does not call the subscriber's own
          // onNext first, as the other handlers do.
          public void handleRebateSwitch(RebateSwitchBean bean) {
            getView().showRebateSwitch(bean);
          }

          @Override
          public void handleApiError(APIStatusErrorException ex) {
            super.handleApiError(ex);
          }

          @Override
          public void handleError(Throwable t) {
            super.handleError(t);
          }
        });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on each resume, so returning to the screen starts two fresh requests and refreshes
    // inviter info and the return sum.
    loadData();
  }

  /**
   * Public so the view can ask for a refresh; both requests start without waiting on each other,
   * so their results may arrive in either order.
   */
  public void loadData() {
    loadInviterInfo();
    loadReturnSum();
  }

  private void loadReturnSum() {
    InviteReturnRepository.getInviteReturnSum()
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber() {
          @Override
          public void onNext(Object o) {
            handleReturnSum((InviteReturnSum) o);
          }

          public void handleReturnSum(InviteReturnSum returnSum) {
            super.onNext(returnSum);
            getView().showReturnSum(returnSum);
          }

          @Override
          public void handleApiError(APIStatusErrorException ex) {
            super.handleApiError(ex);
          }

          @Override
          public void handleError(Throwable t) {
            super.handleError(t);
          }
        });
  }

  /**
   * Unlike loadReturnSum, this request subscribes through a ProgressSubscriber that is given the
   * view.
   */
  private void loadInviterInfo() {
    InviteReturnRepository.getInviterInfo()
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new ProgressSubscriber(getView()) {
          @Override
          public void onNext(Object o) {
            handleInviterInfo((InviterInfo) o);
          }

          public void handleInviterInfo(InviterInfo inviterInfo) {
            // super.onNext runs before the view update, so the base subscriber handles the item
            // before showInviterInfo is called.
            super.onNext(inviterInfo);
            getView().showInviterInfo(inviterInfo);
          }

          @Override
          public void handleApiError(APIStatusErrorException ex) {
            super.handleApiError(ex);
          }

          @Override
          public void handleError(Throwable t) {
            super.handleError(t);
          }
        });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Matches the register in attach; without it the bus would keep a reference to this presenter
    // after the screen is gone and could still deliver token errors to it.
    EventBus.getDefault().unregister(this);
  }

  /**
   * MAIN mode delivers the event on the main thread whatever thread posted it, so login is opened
   * from the UI thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  @Keep
  public void onTokenError(TokenErrorEvent event) {
    // The JumpTarget's first intent is null here, while InviteFriendPresenter passes an intent for
    // its own activity; the second intent carries the TabKeys.accountKey action.
    LoginNavigator.getInstance()
        .openLogin(this.getActivity(), new JumpTarget(null, new Intent(TabKeys.accountKey)));
  }

  /**
   * Callbacks the presenter invokes with fetched results; each show method is called only when its
   * request succeeds.
   */
  public interface CloudView extends HuobiView {
    void showRebateSwitch(RebateSwitchBean beans);

    void showReturnSum(InviteReturnSum returnSum);

    void showInviterInfo(InviterInfo inviterInfo);
  }
}
