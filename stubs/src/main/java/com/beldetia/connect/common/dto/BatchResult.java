// Stand-in for the server platform's per-item batch result: a value, or the exception that item failed with.
package com.beldetia.connect.common.dto;

public final class BatchResult<T> {

    private final T result;
    private final Exception exception;

    private BatchResult(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> BatchResult<T> success(T result) {
        return new BatchResult<>(result, null);
    }

    public static <T> BatchResult<T> failure(Exception exception) {
        return new BatchResult<>(null, exception);
    }

    /** The value, or throws the exception kept for this item. */
    public T tryGetResult() throws Exception {
        if (exception != null) {
            throw exception;
        }
        return result;
    }
}
