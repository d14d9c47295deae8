/*
 * A test processor that records each batch it is handed, with the time it arrived, before passing
 * it to the base class; messages then fail by body prefix as the class comment says. Copy-on-write
 * lists let tests read the records while consuming goes on.
 */
package ru.telralor.emias.esu.lib.consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import ru.telralor.emias.esu.lib.exception.EsuConsumerDoNotRetryException;

/**
 * Records every batch with the time it came; fails messages whose body starts with "skip" (not to
 * be retried) or "bad".
 */
class Recorder extends EsuConsumerMessageProcessor {

    final List<List<EsuMessage>> batches = new CopyOnWriteArrayList<>();
    final List<Long> times = new CopyOnWriteArrayList<>();

    @Override
    public void process(EsuMessage... messages) throws Exception {
        batches.add(List.of(messages));
        times.add(System.currentTimeMillis());
        // Recording comes before the base call, so every attempt at a failing batch is recorded,
        // and the retry tests count on this.
        super.process(messages);
    }

    @Override
    public void process(EsuMessage message) throws Exception {
        if (message.getBody().startsWith("skip")) {
            throw new EsuConsumerDoNotRetryException("not for us: " + message.getBody());
        }
        if (message.getBody().startsWith("bad")) {
            throw new IllegalStateException("cannot handle " + message.getBody());
        }
    }

    List<String> bodies() {
        // Bodies come in the order the batches arrived, once per attempt.
        return batches.stream().flatMap(List::stream).map(EsuMessage::getBody).collect(Collectors.toList());
    }
}
