/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.renbetec.points.contract;

public interface PointsCallback {
}
