/*
 * Wraps PointsService. Each method builds the service through ApiRequestFactory.createPro and
 * applies stringStatusTransformer. That transformer turns an Observable of StringStatusResponse<T>
 * into an Observable of T, so callers receive the payload directly.
 */
package com.renbetec.points.api;

import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.points.entity.Points;
import com.renbetec.points.entity.PointsAction;
import com.renbetec.points.entity.PointsPack;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Unwrapped points calls.
 */
public class PointsApi {

    /**
     * Builds a fresh service on every call; no instance is kept.
     */
    private static PointsService service() {
        return ApiRequestFactory.createPro(PointsService.class);
    }

    public static Observable<Points> getPoints(long id) {
        // The long id is turned into text for the path segment.
        return service().getPoints(String.valueOf(id)).compose(ApiRequestFactory.<Points>stringStatusTransformer());
    }

    /**
     * The receiver (or, for its own order, the sender) answers a submitted transfer.
     */
    public static Observable<Object> submitPoints(long id) {
        // With no explicit type argument, T comes from the service's Object payload.
        return service().submitPoints(id).compose(ApiRequestFactory.stringStatusTransformer());
    }

    public static Observable<List<PointsAction>> getPointsActions(Map<String, Object> params) {
        return service().getPointsActions(params).compose(ApiRequestFactory.<List<PointsAction>>stringStatusTransformer());
    }

    public static Observable<List<PointsPack>> getPointsPacks(Map<String, Object> params) {
        return service().getPointsPacks(params).compose(ApiRequestFactory.<List<PointsPack>>stringStatusTransformer());
    }

    public static Observable<List<Points>> getPointsList(Map<String, Object> params) {
        return service().getPointsList(params).compose(ApiRequestFactory.<List<Points>>stringStatusTransformer());
    }

    /**
     * The returned Long is the new order id, which PointsTransferActivity passes on to
     * MyTransferActivity.
     */
    public static Observable<Long> createTransfer(Map<String, Object> params) {
        return service().createTransfer(params).compose(ApiRequestFactory.<Long>stringStatusTransformer());
    }
}
