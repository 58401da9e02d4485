/*
 * Reads margin account balances, and both calls return a list of MarginBalanceQueryData in a
 * StringStatusResponse.
 */
package com.renbetec.margin.service;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.margin.entity.MarginBalanceQueryData;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Margin account balances of one symbol or of several (comma-separated).
 */
public interface MarginService {

    /**
     * Sends a single symbol in the symbol query.
     */
    @GET("v1/margin/accounts/balance")
    Observable<StringStatusResponse<List<MarginBalanceQueryData>>> getMaginBalanceWithSymbol(@Query("symbol") String symbol);

    /**
     * Same path, but the symbols go in the symbols query parameter instead.
     */
    @GET("v1/margin/accounts/balance")
    Observable<StringStatusResponse<List<MarginBalanceQueryData>>> getMaginBalanceWithSymbols(@Query("symbols") String symbols);
}
