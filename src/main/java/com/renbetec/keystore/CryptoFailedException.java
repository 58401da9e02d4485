package com.renbetec.keystore;

/** Thrown when the key store cannot encrypt or decrypt a stored secret. */
public class CryptoFailedException extends RuntimeException {

    public CryptoFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
