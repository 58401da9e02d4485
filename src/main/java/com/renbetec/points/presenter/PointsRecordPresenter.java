/*
 * Loads a user's points transfer records page by page, turns them into clickable list items and
 * opens a detail screen when one is tapped. The record type and the state filter are read from the
 * view on every request. onResume resets the cursor and loads a first page, so returning to the
 * screen rebuilds the list; later loadPage calls append the next page. The items list and the
 * seenIds set persist across pages and are cleared only when a first-page response is mapped.
 */
package com.renbetec.points.presenter;

import android.text.TextUtils;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.AdapterItem;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.points.activity.MyTransferActivity;
import com.renbetec.points.activity.PointsHistoryDetailsActivity;
import com.renbetec.points.activity.TransferToMeActivity;
import com.renbetec.points.api.PointsApi;
import com.renbetec.points.entity.Points;
import com.renbetec.points.entity.PointsAction;
import com.renbetec.points.entity.PointsTransferItem;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;
import rx.functions.Func1;

public class PointsRecordPresenter extends ActivityPresenter<PointsRecordPresenter.PointsRecordView> {
    public interface PointsRecordView extends HuobiView {
        void showItems(List<AdapterItem> items);

        String getType();

        String getStates();
    }

    /**
     * Cursor for paging: 0 means the first page; otherwise it holds the id of the last record the
     * server returned, sent as "from".
     */
    private long fromId;

    /**
     * Accumulated items for the view. The same list instance is returned after every page.
     */
    private final List<AdapterItem> items = new ArrayList<>();
    /**
     * Ids already seen, so a record that appears again on a later page is not added twice.
     */
    private final Set<Long> seenIds = new HashSet<>();

    @Override public void attach(BaseCoreActivity activity, PointsRecordView view) {
        super.attach(activity, view);
    }

    @Override public void onResume() {
        super.onResume();
        resetFrom();
        loadPage();
    }

    public void resetFrom() {
        fromId = 0;
    }

    public void loadPage() {
        Map<String, Object> params = RequestParams.create().getParams();
        params.put("size", 20);
        params.put("type", getView().getType());
        // The first page sends no "from".
        if (fromId > 0) {
            params.put("from", fromId);
        }
        if (!TextUtils.isEmpty(getView().getStates())) {
            params.put("states", getView().getStates());
        }

        PointsApi.getPointsList(params).compose(RxTransformers.applyIoToMainWithLifecycle(getView())).map(new Func1<List<Points>, List<AdapterItem>>() {
            @Override public List<AdapterItem> call(List<Points> pointses) {

                // fromId still holds the value from before this response, so 0 marks a first-page
                // response and drops the old items and ids.
                if (fromId == 0) {
                    items.clear();
                    seenIds.clear();
                }
                List<AdapterItem> result = new ArrayList<AdapterItem>();
                if (null != pointses) {
                    for (Points points : pointses) {
                        if (null == points) {
                            continue;
                        }
                        // Example: a page with ids 9, 8, 8 yields two items. The id is recorded
                        // whether or not it was new.
                        if (!seenIds.contains(points.getId())) {
                            result.add(new PointsTransferItem(points, clickListener));
                        }
                        seenIds.add(points.getId());
                    }
                    // The cursor takes the id of the server's last record, even when that record
                    // was a skipped duplicate. A null or empty page leaves the cursor unchanged.
                    if (!pointses.isEmpty()) {
                        fromId = pointses.get(pointses.size() - 1).getId();
                    }
                }
                items.addAll(result);
                // Returns the whole accumulated list, not just this page, so showItems always
                // receives everything loaded so far.
                return items;
            }
        }).subscribe(ProgressSubscriber.create(getView(), new Action1<List<AdapterItem>>() {
            @Override public void call(List<AdapterItem> items) {
                getView().showItems(items);
            }
        }, new Action1<APIStatusErrorException>() {
            // Both error handlers do nothing, so a failed page leaves the shown list and the
            // cursor as they were.
            @Override public void call(APIStatusErrorException exception) {

            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {

            }
        }));
    }

    private PointsTransferItem.TransferItemClickListener clickListener = new PointsTransferItem.TransferItemClickListener() {
        @Override public void onItemClick(PointsTransferItem item) {
            // Only "submitted" records open a type-specific screen. A submitted record whose type
            // is neither transfer-in nor transfer-out opens nothing.
            switch (item.points.getState()) {
                case "submitted": {
                    switch (getView().getType()) {
                        case "transfer-in":
                            TransferToMeActivity.start(getActivity(), item.points.getId());
                            break;
                        case "transfer-out":
                            MyTransferActivity.start(getActivity(), item.points.getId());
                            break;

                    }

                    break;
                }

                default: {
                    // Any other state opens history details with an action built from the record:
                    // the order id is the record id, and the direction is "in" for transfer-in and
                    // "out" for any other type.
                    PointsAction action = new PointsAction();
                    action.setOrderId(item.points.getId());
                    action.setDirection("transfer-in".equals(getView().getType()) ? "in" : "out");
                    action.setType(getView().getType());
                    PointsHistoryDetailsActivity.start(getActivity(), action);
                }
            }


        }
    };
}
