// Stand-in for the server platform's exception helper: turns any exception into an IllegalStateException.
package com.beldetia.connect.common.util;

public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    /** The same exception if it is an IllegalStateException, else one wrapping it with its message. */
    public static IllegalStateException asIllegalState(Exception e) {
        return e instanceof IllegalStateException ? (IllegalStateException) e : new IllegalStateException(e.getMessage(), e);
    }
}
