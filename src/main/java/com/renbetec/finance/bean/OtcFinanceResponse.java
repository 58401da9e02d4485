package com.renbetec.finance.bean;

import com.renbetec.baselib.network.response.OTCStatusResponse;

/**
 * Envelope of the OTC wallet's finance records: the OTC envelope, unwrapped by the caller.
 */
public class OtcFinanceResponse<T> extends OTCStatusResponse<T> {
}
