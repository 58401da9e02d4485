/*
 * Static Rx entry points for the points screens. The action list is delegated to PointsApi with
 * the caller's params. The balance and one order's detail are requested through the Pro
 * PointsService built by ApiRequestFactory and composed with its stringStatusTransformer to emit a
 * Long or a Points.
 */
package com.renbetec.points.repository;

import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.points.api.PointsApi;
import com.renbetec.points.api.PointsService;
import com.renbetec.points.entity.Points;
import com.renbetec.points.entity.PointsAction;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Points data for the points screens.
 */
public class PointsRepository {

    public static Observable<List<PointsAction>> getActionList(Map<String, Object> params) {
        return PointsApi.getPointsActions(params);
    }

    public static Observable<Long> getPointsBalance() {
        return ApiRequestFactory.createPro(PointsService.class).getPointsBalance()
                .compose(ApiRequestFactory.<Long>stringStatusTransformer());
    }

    /**
     * The order behind a points action.
     */
    public static Observable<Points> getPointsDetail(String orderId) {
        return ApiRequestFactory.createPro(PointsService.class).getPoints(orderId)
                .compose(ApiRequestFactory.<Points>stringStatusTransformer());
    }
}
