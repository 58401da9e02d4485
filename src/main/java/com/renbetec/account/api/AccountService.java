/*
 * Declares Retrofit endpoints that return RxJava Observables; each reply comes wrapped in a status
 * response. The ids from the two account-list calls are what the balance paths take. The transfer
 * call posts its params map as the request body.
 */
package com.renbetec.account.api;

import com.renbetec.account.entity.AccountQueryData;
import com.renbetec.account.entity.BalanceQueryData;
import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.baselib.network.response.UcIntCodeResponse;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Accounts, balances and transfers between them, on the host of each trade type.
 */
public interface AccountService {

    /**
     * Lists the user's accounts; each id found here is a valid account-id for the balance calls.
     */
    @GET("v1/account/accounts")
    Observable<StringStatusResponse<List<AccountQueryData>>> getAccounts();

    @GET("v1/margin/accounts")
    Observable<StringStatusResponse<List<AccountQueryData>>> getMarginAccounts();

    /**
     * accountId fills the {account-id} segment; for example, 12 gives
     * v1/account/accounts/12/balance.
     */
    @GET("v1/account/accounts/{account-id}/balance")
    Observable<StringStatusResponse<BalanceQueryData>> getAccountBalance(@Path("account-id") int accountId);

    /**
     * Same shape as getAccountBalance, but under the hadax path prefix.
     */
    @GET("v1/hadax/account/accounts/{account-id}/balance")
    Observable<StringStatusResponse<BalanceQueryData>> getAccountHadaxBalance(@Path("account-id") int accountId);

    /**
     * params: currency, amount, from, to ("spot", "otc").
     */
    @POST("v1/account/transfer")
    Observable<UcIntCodeResponse<Integer>> getTransferResult(@Body Map<String, Object> params);
}
