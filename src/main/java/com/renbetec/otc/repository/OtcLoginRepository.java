/*
 * Logs into the OTC service in two steps: get a login ticket from the user center, then send it
 * with type PRO_APP to the OTC login endpoint. loginOtc emits the OTC result string and lets any
 * error reach the subscriber, while loadOtcLoginResult emits a two-slot array of result and ticket
 * and turns an OTC login error into a null result.
 */
package com.renbetec.otc.repository;

import android.text.TextUtils;

import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.service.OTCService;

import java.util.Map;

import rx.Observable;

public class OtcLoginRepository {
    /**
     * 登录OTC
     */
    public static Observable<String> loginOtc() {
        return UserCenterRemoteDataSource.getInstance().getLoginTicket()
            .compose(ApiRequestFactory.ucIntCodeTransformer()).flatMap(orderTicketData -> {
                Map<String, Object> paramsMap = RequestParams.create()
                		.put("type", "PRO_APP")
                		.put("ticket", orderTicketData.getTicket())
                		.getParams();
                
                return ApiRequestFactory
                    .createOtc(OTCService.class).otcLogin(paramsMap)
                    .compose(ApiRequestFactory.otcStatusTransformer());
            });
    }

    /**
     * OTC登录结果（包括ticket）
     */
    public static Observable<String[]> loadOtcLoginResult() {
        // Slot 0 takes the OTC login result and slot 1 the ticket; the same array instance is
        // emitted on every path, with both slots null when no ticket is available.
        final String[] loginTicket = new String[2];
        return UserCenterRemoteDataSource.getInstance().getLoginTicket()
            .compose(ApiRequestFactory.ucIntCodeTransformer()).flatMap(orderTicketData -> {
                // A null bean or empty ticket skips the OTC call entirely and emits the array
                // still holding two nulls.
                if (orderTicketData == null || TextUtils.isEmpty(orderTicketData.getTicket())) {
                    return Observable.just(loginTicket);
                }

                Map<String, Object> paramsMap = RequestParams.create().put("type", "PRO_APP")
                        .put("ticket", orderTicketData.getTicket()).getParams();

                return ApiRequestFactory
                        .createOtc(OTCService.class).otcLogin(paramsMap)
                        .compose(ApiRequestFactory.otcStatusTransformer())
                        .onErrorReturn(throwable -> {
                            return null;
                        })
                        .map(s -> {
                            loginTicket[0] = s;
                            loginTicket[1] = orderTicketData.getTicket();
                            return loginTicket;
                        });
            });
    }
}
