/*
 * Checked exception a message processor throws to stop retries: MessageProcessorWrapper then sends
 * the batch straight to the errors topic, with a retry count of 0, and commits its offsets.
 */
package ru.telralor.emias.esu.lib.exception;

public class EsuConsumerDoNotRetryException extends Exception {

    public EsuConsumerDoNotRetryException() {
        super();
    }

    public EsuConsumerDoNotRetryException(String message) {
        super(message);
    }

    public EsuConsumerDoNotRetryException(String message, Throwable cause) {
        super(message, cause);
    }

    public EsuConsumerDoNotRetryException(Throwable cause) {
        super(cause);
    }

    public EsuConsumerDoNotRetryException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
