/*
 * Success test shared by the serializable response envelope classes.
 */
package com.renbetec.baselib.network.response;

import java.io.Serializable;

public interface IResponse extends Serializable {

    boolean isSuccess();
}
