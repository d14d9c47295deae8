/*
 * Users extend this class to handle messages; only the single-message `process` must be written.
 * The varargs overload calls it in array order and stops at the first exception, leaving later
 * messages unprocessed.
 */
package ru.telralor.emias.esu.lib.consumer;

import ru.telralor.emias.esu.lib.exception.EsuConsumerDoNotRetryException;

public abstract class EsuConsumerMessageProcessor {
    public abstract void process (EsuMessage message) throws EsuConsumerDoNotRetryException, Exception;

    public void process (EsuMessage...messages)  throws EsuConsumerDoNotRetryException, Exception {
        for (EsuMessage message: messages) {
            this.process(message);
        }
    }
}
