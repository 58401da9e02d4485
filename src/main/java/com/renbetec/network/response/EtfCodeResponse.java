package com.renbetec.network.response;

import com.renbetec.baselib.network.response.UcIntCodeResponse;

/**
 * The ETF backend's envelope has the user center's shape: int code (200 = success), message, data.
 */
public class EtfCodeResponse<T> extends UcIntCodeResponse<T> {
}
