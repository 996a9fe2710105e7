package me.ralratia.sticky.storage;

/**
 * Result wrapper to indicate failure or success of methods.
 * @param <T> Data type of result
 */
public abstract class Result<T> {
    /**
     * The private constructor allows only the nested Success and Error, so every Result is one of
     * those two.
     */
    private Result() {
    }

    public static final class Success<T> extends Result<T> {
        /**
         * May be null, as in the Success results that carry Void.
         */
        public T data;

        public Success(T data) {
            this.data = data;
        }

    }

    /**
     * Result of failure case.
     * The Exception object tells us about the error happen in operation.
     * @param <T>
     */
    public static final class Error<T> extends Result<T> {
        public Exception exception;

        public Error(Exception exception) {
            this.exception = exception;
        }
    }
}
