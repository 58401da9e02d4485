/*
 * Loads the ranking once on attach, taking the end date from the view's clock and asking for 30
 * entries. The response is split in two: the first three details go to the view unchanged, and
 * each later one is wrapped in an InviteRankingListItem that points back to this presenter as its
 * InviteDetailCallback.
 */
package com.renbetec.invite.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.invite.data.InviteDetailCallback;
import com.renbetec.invite.data.InviteReturnRepository;
import com.renbetec.invite.bean.InviteRankingListItem;
import com.renbetec.invite.bean.InviteReturnDetail;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InviteRankPresenter extends ActivityPresenter<InviteRankPresenter.RankView> implements InviteDetailCallback {

  /**
   * Used only in loadRanking, which formats before subscribing, so the shared instance is read on
   * the calling thread.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  @Override
  public void attach(BaseCoreActivity activity, RankView view) {
    super.attach(activity, view);
    // Loading happens on attach rather than on each resume; loadRanking is public, so the view can
    // reload.
    loadRanking();
  }

  @Override public void onDetailLoaded(InviteReturnDetail d) {

  }

  public void loadRanking() {
    // Date reads getCurrentTime as epoch milliseconds, and the day is taken in the default time
    // zone, so one instant can fall on different days in different zones.
    String dateStr = dateFormat.format(new Date(getView().getCurrentTime()));
    Map<String, Object> params = new HashMap<>();
    params.put("end-date", dateStr);
    // With a full response of 30 entries, three go to the top list and 27 to the bottom list.
    params.put("size", "30");

    InviteReturnRepository.getInviteReturnRank(params)
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(ProgressSubscriber.create(
            getView(), (returnRank) -> {
              // A null ranking or null list ends the callback without calling showRanking, so the
              // view keeps what it last showed.
              if (returnRank == null) {
                return;
              }
              List<InviteReturnDetail> details  = returnRank.getRankList();
              if (details == null) {
                return;
              }
              List<InviteReturnDetail> topDetails = new  ArrayList<>();
              List<ViewHandlerNamed> bottomDetails = new  ArrayList<>();
              // The first three entries are shown apart from the rest of the list
              for (int i = 0; i < details.size(); i++) {
                InviteReturnDetail detail = details.get(i);
                // With five details, indexes 0 to 2 go to topDetails and indexes 3 and 4 become
                // two items; with three or fewer, the bottom list is empty.
                if (i < 3) {
                  topDetails.add(detail);
                }else {
                  InviteRankingListItem item = new InviteRankingListItem();
                  // Inside the lambda, this is the presenter, so each item's callback is this
                  // presenter's onDetailLoaded.
                  item.callback = this;
                  item.inviteReturnDetail = detail;
                  bottomDetails.add(item);
                }
              }
              getView().showRanking(topDetails, bottomDetails);
            }));
  }

  /**
   * getCurrentTime supplies the ranking's end date, and showRanking receives both lists together.
   */
  public interface RankView extends HuobiView {
    long getCurrentTime();
    void showRanking(List<InviteReturnDetail> topDetails, List<ViewHandlerNamed> bottomDetails);
  }
}
