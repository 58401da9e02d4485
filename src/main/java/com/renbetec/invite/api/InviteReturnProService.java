/*
 * Retrofit declarations for the rebate rank, the rebate summary and the rebate record list. Each
 * returns an Rx Observable of the StringStatusResponse envelope, and the request is sent when the
 * Observable is subscribed.
 */
package com.renbetec.invite.api;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.invite.bean.InviteReturnRank;
import com.renbetec.invite.bean.InviteReturnRecordListItem;
import com.renbetec.invite.bean.InviteReturnSum;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Rebate endpoints of the pro host, in the StringStatusResponse envelope.
 */
public interface InviteReturnProService {

    /**
     * Each entry of the map becomes one query parameter of the request.
     */
    @GET("v1/invite/return/rank")
    Observable<StringStatusResponse<InviteReturnRank>> getInviteReturnRank(@QueryMap Map<String, Object> params);

    @GET("v1/invite/return/sum")
    Observable<StringStatusResponse<InviteReturnSum>> getInviteReturnSum();

    /**
     * The record list arrives as the envelope's data, one InviteReturnRecordListItem per record.
     */
    @GET("v1/invite/return/records")
    Observable<StringStatusResponse<List<InviteReturnRecordListItem>>> getReturnRecordList(@QueryMap Map<String, Object> params);
}
