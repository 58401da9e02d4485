/*
 * Loads one points record, whose id comes from the launching Intent, and shows it in the view; it
 * can also submit that same record. attach reads the id and then calls loadPoints at once, and
 * loadDetail reuses the stored id for the submit call. Both requests go through the lifecycle
 * transformer and a progress subscriber. An API status error and any other failure both lead to
 * showError.
 */
package com.renbetec.points.presenter;

import android.content.Intent;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.points.api.PointsApi;
import com.renbetec.points.entity.Points;
import com.renbetec.utils.RxTransformers;

import rx.functions.Action1;

public class PointsDetailsPresenter extends ActivityPresenter<PointsDetailsPresenter.PointsDetailsView> {
    public interface PointsDetailsView extends HuobiView {
        void showPoints(Points points);

        void showSuccess();

        void showError();
    }

    /**
     * Id shared by loadPoints and loadDetail. It stays 0 when the Intent is null or has no long
     * "extra", and both requests are then sent with 0.
     */
    private long pointsId;

    @Override public void attach(BaseCoreActivity activity, PointsDetailsView view) {
        super.attach(activity, view);
        Intent intent = getActivity().getIntent();
        if (null != intent) {
            // The id must be read here, before loadPoints below, because that request uses it.
            pointsId = intent.getLongExtra("extra", 0L);
        }
        // The first load runs as soon as the view attaches. Calling loadPoints again later
        // re-requests the same id.
        loadPoints();
    }

    public void loadPoints() {
        PointsApi.getPoints(pointsId).compose(RxTransformers.applyIoToMainWithLifecycle(getView())).subscribe(ProgressSubscriber.create(getView(), new Action1<Points>() {
            @Override public void call(Points points) {
                getView().showPoints(points);
            }
        }, new Action1<APIStatusErrorException>() {
            @Override public void call(APIStatusErrorException exception) {
                getView().showError();
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                getView().showError();
            }
        }));
    }

    /**
     * Submits the record through submitPoints rather than loading anything. The response value is
     * not used; only its arrival triggers showSuccess.
     */
    public void loadDetail() {
        PointsApi.submitPoints(pointsId).compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), new Action1<Object>() {
                    @Override public void call(Object result) {
                        getView().showSuccess();
                    }
                }, new Action1<APIStatusErrorException>() {
                    @Override public void call(APIStatusErrorException exception) {
                        getView().showError();
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        getView().showError();
                    }
                }));
    }
}
