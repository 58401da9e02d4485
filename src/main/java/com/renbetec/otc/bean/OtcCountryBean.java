/*
 * Has no fields or methods; instances carry no data.
 */
package com.renbetec.otc.bean;

public class OtcCountryBean {
}
