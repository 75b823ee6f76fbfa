package com.ralnoro.util;

/**
 * Stand-in for the hosting platform's unchecked wrapper of checked exceptions.
 */
public class UncheckedException extends RuntimeException {

    public UncheckedException(Throwable cause, String message) {
        super(message, cause);
    }

    public UncheckedException(String message) {
        super(message);
    }
}
