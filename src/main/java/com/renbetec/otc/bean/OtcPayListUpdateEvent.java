package com.renbetec.otc.bean;

/**
 * Posted by a pay method row: flag 0 open, 1 close, 2 delete.
 */
public class OtcPayListUpdateEvent {
    public int flag;
    public UserPayMethodBean bean;

}
