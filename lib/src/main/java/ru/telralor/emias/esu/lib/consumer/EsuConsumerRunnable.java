/*
 * Runs one consumer thread's loop. Each pass refreshes committed positions through
 * `MessageProcessorWrapper`, then either idles while paused, or polls, turns the records into
 * `EsuMessage`s and hands a non-empty batch to the wrapper. The wrapper's `sleepMs` sets the pause
 * at the end of every pass. `EsuConsumer` fills the package-private fields before the thread
 * starts, and the loop ends only when the stop flag is set, after which the consumer is
 * unsubscribed and closed.
 */
package ru.telralor.emias.esu.lib.consumer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;

class EsuConsumerRunnable implements Runnable {
    private static final Logger LOG = Logger.getLogger(EsuConsumerRunnable.class.getName());

    KafkaConsumer<String, String> consumer;
    EsuConsumerMessageProcessor processor;
    KafkaProducer<String, String> kafkaProducer;
    long pollingInterval;
    int initialRetriesDelay;
    long pollingTimeout;
    int retriesLimit;
    int sessionTimeoutMs;
    String consumerErrorsTopic;
    String groupId;
    /**
     * Atomic because the controlling thread writes these flags while this loop reads them.
     */
    private AtomicBoolean stop = new AtomicBoolean(false);
    private AtomicBoolean pause = new AtomicBoolean(false);

    @Override
    public void run() {
        MessageProcessorWrapper processorWrapper =
            new MessageProcessorWrapper(
                    consumer, groupId, kafkaProducer, consumerErrorsTopic,
                    processor, pollingInterval, retriesLimit,
                    initialRetriesDelay, sessionTimeoutMs);
        while (!stop.get()) {
            try {
                processorWrapper.fetchCommittedPositions();

                if (pause.get()) {
                    // While paused, the consumer is not polled and the finally block sleeps for
                    // pollingInterval on every pass.
                    processorWrapper.sleepMs = pollingInterval;
                    continue;
                }

                ConsumerRecords<String, String> records = consumer.poll(pollingTimeout);
                EsuMessage[] esuMessages = deserializeMessages(records);

                // After a non-empty batch, the sleep length is whatever `processorWrapper.sleepMs`
                // holds once `processMessages` returns.
                if (records.count() > 0) {
                    processorWrapper.processMessages(esuMessages);
                }
                else {
                    processorWrapper.sleepMs = pollingInterval;
                }
            }
            catch (Exception ex){
                // Failures are logged and the loop goes on. When a partition is assigned, the
                // first one's topic is logged as well, so that exception appears twice.
                if (consumer.assignment().iterator().hasNext()) {
                    String topic = consumer.assignment().iterator().next().topic();
                    LOG.log(Level.SEVERE, "ESU Consumer exception in topic " + topic, ex);
                }
                LOG.log(Level.SEVERE, "ESU Consumer exception", ex);
            }
            finally {
                try {
                    // Runs on every path, including the paused `continue` and after exceptions, so
                    // every pass ends with a sleep.
                    Thread.sleep(processorWrapper.sleepMs);
                }
                catch (InterruptedException interruptedException) {
                    // An interrupt only cuts the current sleep short and is logged; only `stop`
                    // ends the loop.
                    LOG.log(Level.SEVERE, "InterruptedException in topic ", interruptedException);
                }
            }
        }
        consumer.unsubscribe();
        consumer.close();
    }

    /**
     * Returns an array sized to the record count and filled in iteration order, empty when nothing
     * was polled.
     */
    EsuMessage[] deserializeMessages(ConsumerRecords<String, String> records) {
        EsuMessage[] esuMessages = new EsuMessage[records.count()];
        int i=0;
        for (ConsumerRecord<String, String> record : records) {
            EsuMessage esuMessage = new EsuMessage();
            esuMessage.setTopic(record.topic());
            esuMessage.setKey(record.key());
            esuMessage.setBody(record.value());
            esuMessage.setPartition(record.partition());
            esuMessage.setOffset(record.offset());
            esuMessage.setTimestamp(record.timestamp());
            esuMessages[i] = esuMessage;
            i++;
        }
        return esuMessages;
    }

    void pause() {
        this.pause.set(true);
    }

    void proceed() {
        this.pause.set(false);
    }

    void stop() {
        this.stop.set(true);
    }

}
