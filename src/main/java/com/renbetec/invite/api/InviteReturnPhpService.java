/*
 * Retrofit declaration for the invite poster list, returned as an Rx Observable in an
 * integer-status response wrapper.
 */
package com.renbetec.invite.api;

import com.renbetec.baselib.network.response.IntStatusResponse;
import com.renbetec.invite.bean.InvitePosterItem;

import java.util.ArrayList;

import retrofit2.http.GET;

import rx.Observable;

public interface InviteReturnPhpService {

    @GET("p/api/contents/invitePicturesWithLang")
    Observable<IntStatusResponse<ArrayList<InvitePosterItem>>> getInvitePoster();

}
