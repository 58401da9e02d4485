package com.renbetec.baselib.network.exceptions;

/**
 * The converter gave no envelope (empty body).
 */
public class NullResponseException extends RuntimeException {
}
