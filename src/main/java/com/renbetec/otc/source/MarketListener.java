/*
 * Empty interface in the market source package; it declares no methods.
 */
package com.renbetec.otc.source;

public interface MarketListener {
}
