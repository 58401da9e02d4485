/*
 * Loads the detail record for one points action passed in the launching intent, then hands both
 * the fetched record and the original action to the view. The request starts in attach, so it runs
 * once per attach rather than on each resume. A token error event from the bus sends the user to
 * the account screen, with the registration held from attach until onDestroy.
 */
package com.renbetec.points.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.points.entity.Points;
import com.renbetec.points.entity.PointsAction;
import com.renbetec.points.repository.PointsRepository;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PointsHistoryDetailsPresenter extends ActivityPresenter<PointsHistoryDetailsPresenter.PointsHistoryDetailsView> {
    public interface PointsHistoryDetailsView extends HuobiView {
        void showHistoryDetails(Points points, PointsAction pointsAction);
    }

    @Override
    public void attach(BaseCoreActivity activity, PointsHistoryDetailsView view) {
        super.attach(activity, view);
        // Registered before the intent check, so an early return still leaves the bus registration
        // that onDestroy removes.
        EventBus.getDefault().register(this);
        Intent i = getActivity().getIntent();
        if (i == null)
            return;

        // Expects a serialized PointsAction under "points_pack"; its order id keys the detail
        // request.
        PointsAction pointsAction = ((PointsAction) i.getSerializableExtra("points_pack"));
        String orderId = pointsAction.getOrderId();
        PointsRepository.getPointsDetail(orderId).compose(RxTransformers.applyIoToMainWithLifecycle(getView())).subscribe(
            ProgressSubscriber.create(getView(), points -> {
                // The action read from the intent is passed along unchanged, together with the
                // fetched record.
                getView().showHistoryDetails(points, pointsAction);
            })
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        getActivity().startActivity(new Intent(TabKeys.accountKey));
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
