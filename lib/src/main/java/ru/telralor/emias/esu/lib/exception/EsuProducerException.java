/*
 * Unchecked exception EsuProducer throws once ten publish attempts in a row fail with an
 * out-of-order sequence error; the last such error is kept as its cause.
 */
package ru.telralor.emias.esu.lib.exception;

public class EsuProducerException extends RuntimeException {

    public EsuProducerException() {
        super();
    }

    public EsuProducerException(String message) {
        super(message);
    }

    public EsuProducerException(String message, Throwable cause) {
        super(message, cause);
    }

    public EsuProducerException(Throwable cause) {
        super(cause);
    }

    public EsuProducerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
