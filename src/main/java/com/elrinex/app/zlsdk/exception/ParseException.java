package com.elrinex.app.zlsdk.exception;

/**
 * Thrown when an answer or the object built from it can't be used.
 */
public class ParseException extends RuntimeException {
    public ParseException(String message) {
        super(message);
    }
}
