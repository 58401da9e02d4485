package com.renbetec.baselib.network.response;

/**
 * The OTC backend's envelope has the same shape and rule as StringStatusResponse.
 */
public class OTCStatusResponse<T> extends StringStatusResponse<T> {
}
