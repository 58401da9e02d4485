/*
 * Drives the main invite screen. Attach registers with the default EventBus and sets the
 * share-friend flag, and every onResume starts four independent repository requests: inviter info,
 * return sum, a three-entry return ranking and posters. Each result passes through the view-bound
 * IO-to-main transformer and is handed to one InviteView show method. A TokenErrorEvent opens
 * login with an intent back to InviteFriendActivity, and onDestroy unregisters from the bus, so
 * each attach needs a matching onDestroy.
 */
package com.renbetec.invite.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.invite.data.InviteReturnRepository;
import com.renbetec.invite.bean.InvitePosterItem;
import com.renbetec.invite.bean.InviteReturnRank;
import com.renbetec.invite.bean.InviteReturnSum;
import com.renbetec.invite.bean.InviterInfo;
import com.renbetec.invite.ui.InviteFriendActivity;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.RxTransformers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteFriendPresenter extends ActivityPresenter<InviteFriendPresenter.InviteView> {

  @Override
  public void attach(BaseCoreActivity activity, InviteView view) {
    super.attach(activity, view);
    // Required for onTokenError to be called; EventBus rejects a second register of the same
    // instance, so this must stay paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);

    // The flag only moves from false to true; nothing in this presenter resets it.
    if (!InviteReturnRepository.hasUsedShareFriend()) {
      InviteReturnRepository.setHasUsedShareFriend(true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    loadInviterInfo();
    loadReturnSum();
    loadReturnRank();
    loadPosters();
  }

  /**
   * This subscriber overrides neither error handler, so failures get CallbackSubscriber's default
   * handling, as the other requests do through overrides that only call super.
   */
  private void loadPosters() {
    InviteReturnRepository.getInvitePoster()
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber() {
          @Override
          public void onNext(Object o) {
            // The item is cast without a check to ArrayList; a response of another List type would
            // throw ClassCastException here.
            handlePosters((ArrayList<InvitePosterItem>) o);
          }

          public void handlePosters(ArrayList<InvitePosterItem> posters) {
            // super.onNext runs first, then the view receives the list as it arrived.
            super.onNext(posters);
            getView().showPosters(posters);
          }
        });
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
            // The base subscriber handles the item before the view is updated.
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

  private void loadInviterInfo() {
    InviteReturnRepository.getInviterInfo()
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber() {
          @Override
          public void onNext(Object o) {
            handleInviterInfo((InviterInfo) o);
          }

          public void handleInviterInfo(InviterInfo inviterInfo) {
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

  /**
   * The ranking is requested up to today's date with a size of "3", so at most the top three
   * entries are asked for.
   */
  private void loadReturnRank() {
    // Formatted with Locale.US and the device's default time zone. InviteRankPresenter uses Locale.US
    // and the view's time instead.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    // The pattern zero-pads month and day, so the fifth day of March is written with month 03 and
    // day 05.
    String dateStr = dateFormat.format(Calendar.getInstance().getTime());

    Map<String, Object> params = new HashMap<>();
    // The key contains a hyphen and must be sent exactly as "end-date".
    params.put("end-date", dateStr);
    // The size is sent as the string "3", not as an Integer, even though the map holds Objects.
    params.put("size", "3");

    InviteReturnRepository.getInviteReturnRank(params)
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber() {
          @Override
          public void onNext(Object o) {
            handleReturnRank((InviteReturnRank) o);
          }

          public void handleReturnRank(InviteReturnRank returnRank) {
            super.onNext(returnRank);
            getView().showReturnRank(returnRank);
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
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @Keep
  public void onTokenError(TokenErrorEvent event) {
    // The first intent points from this activity back to InviteFriendActivity; the second carries
    // the TabKeys.accountKey action.
    LoginNavigator.getInstance()
        .openLogin(this.getActivity(), new JumpTarget(
            new Intent(this.getActivity(), InviteFriendActivity.class), new Intent(TabKeys.accountKey)));
  }

  /**
   * Callbacks for the four results; each is called only when its own request succeeds.
   */
  public interface InviteView extends HuobiView {
    void showReturnRank(InviteReturnRank returnRank);

    void showReturnSum(InviteReturnSum returnSum);

    void showInviterInfo(InviterInfo inviterInfo);

    void showPosters(ArrayList<InvitePosterItem> posters);
  }
}
