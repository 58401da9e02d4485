/*
 * Retrofit declarations for the inviter's own information and a paged list of invitees, each
 * returned as an Rx Observable in a UcIntCodeResponse.
 */
package com.renbetec.invite.api;

import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.invite.bean.InviteRecordListItem;
import com.renbetec.invite.bean.InviterInfo;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface InviteReturnUcService {

    @GET("uc/open/invite/inviter/get")
    Observable<UcIntCodeResponse<InviterInfo>> getInviterInfo();

    /**
     * Each argument becomes a query parameter with the same name, for example
     * state=1&offset=20&limit=10.
     */
    @GET("uc/open/invite/invitee/list")
    Observable<UcIntCodeResponse<List<InviteRecordListItem>>> getInviteRecordList(@Query("state") int state,
                                                                                  @Query("offset") int offset,
                                                                                  @Query("limit") int limit);

}
