/*
 * Runs a batch of consumed Kafka messages through an EsuConsumerMessageProcessor and settles its
 * offsets. On success it commits. On a do-not-retry failure, or any failure past the retry limit,
 * it writes each message as XML to an errors topic and then commits. On other failures it seeks
 * the consumer back so the batch is read again after a growing delay. fetchCommittedPositions must
 * run before processMessages, since it creates the rewind map that processMessages adds to and
 * resetPositions seeks from. sleepMs, retries and processingTime carry over from one batch to the
 * next.
 */
package ru.telralor.emias.esu.lib.consumer;

import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;

import ru.telralor.emias.esu.lib.exception.EsuConsumerDoNotRetryException;

class MessageProcessorWrapper {

    private final Logger LOG = Logger.getLogger(MessageProcessorWrapper.class.getName());
    private final KafkaConsumer<String, String> consumer;
    private final String groupId;
    private final long pollingInterval;
    private final int retriesLimit;
    private final int initialRetriesDelay;
    final int sessionTimeoutMs;
    private final KafkaProducer<String, String> kafkaProducer;
    private final String consumerErrorsTopic;
    private final EsuConsumerMessageProcessor processor;

    /**
     * Offset to seek back to for each partition; null until fetchCommittedPositions runs.
     */
    private Map<TopicPartition, Long> positions;

    /**
     * Wait set by the outcome of the last batch: 0 after a successful commit, pollingInterval
     * after giving up, and a growing retry delay in between.
     */
    long sleepMs;
    /**
     * Consecutive failed attempts for the current batch; set back to 0 whenever the batch is
     * committed.
     */
    int retries;
    /**
     * Running average of batch processing time in milliseconds, used to keep retry delays inside
     * the session timeout.
     */
    long processingTime;

    MessageProcessorWrapper(KafkaConsumer<String, String> consumer, String groupId, KafkaProducer<String,
            String> kafkaProducer, String consumerErrorsTopic, EsuConsumerMessageProcessor processor,
            long pollingInterval, int retriesLimit, int initialRetriesDelay, int sessionTimeoutMs) {
        this.consumer = consumer;
        this.groupId = groupId;
        this.pollingInterval = pollingInterval;
        this.retriesLimit = retriesLimit;
        this.initialRetriesDelay = initialRetriesDelay;
        this.sessionTimeoutMs = sessionTimeoutMs;
        this.kafkaProducer = kafkaProducer;
        this.consumerErrorsTopic = consumerErrorsTopic;
        this.processor = processor;
        this.sleepMs = pollingInterval;
        this.retries = 0;
        this.processingTime = 30_000; // initial 30 seconds
    }

    void processMessages(EsuMessage[] esuMessages) {
        long startProcessingTime = System.currentTimeMillis();
        // A partition assigned during this pass's poll has no rewind point yet; the batch's first
        // offset there is one.
        for (EsuMessage message : esuMessages) {
            positions.putIfAbsent(new TopicPartition(message.getTopic(), message.getPartition()), message.getOffset());
        }
        try {
            try {
                processor.process(esuMessages);
                consumer.commitSync();
                sleepMs = 0; // offset commited, not sleeping
                retries = 0;
            } catch (EsuConsumerDoNotRetryException ex) { // intended behavior - we wont retry. Post message to errors topic and continue to work in regular way
                String errMessage = prepareErrMsg(esuMessages);
                LOG.log(Level.SEVERE, errMessage, ex);
                retries = 0;
                sleepMs = pollingInterval;
                // retries was just reset, so the error records report 0 for a batch that was never
                // retried.
                sendToConsumerErrorsTopic(esuMessages, ex, retries);
                // Runs only after every error record was acknowledged; if a send fails, the outer
                // catch rewinds instead of committing.
                consumer.commitSync();
            } catch (Exception ex) { // there is posibility to retry
                String errMessage = prepareErrMsg(esuMessages);
                if (retries < retriesLimit) {
                    LOG.log(Level.WARNING, errMessage, ex);
                    if (retries == 0) {
                        sleepMs = initialRetriesDelay;
                    } else {
                        sleepMs += initialRetriesDelay;
                    }
                    // Delays grow linearly and are capped so that delay plus average processing
                    // stays within sessionTimeoutMs. For example, initialRetriesDelay 1000 gives
                    // 1000, 2000, 3000 ms, but sessionTimeoutMs 45000 with processingTime 43500
                    // caps them at 1500, giving 1000, 1500, 1500.
                    long maxRetryDelayMs = sessionTimeoutMs - processingTime;
                    maxRetryDelayMs = maxRetryDelayMs < 0 ? 0 : maxRetryDelayMs;
                    if (sleepMs > maxRetryDelayMs) {
                        sleepMs = maxRetryDelayMs;
                    }
                    retries++;
                    // Seeks back so the next poll returns the same batch again; needs
                    // fetchCommittedPositions to have run first, or positions is null.
                    resetPositions(); // returning to last committed offset
                } else { // retries limit reached
                    LOG.log(Level.SEVERE, errMessage, ex);
                    // Incremented before sending so the error records hold the total number of
                    // attempts. With retriesLimit 3, failures at retries 0, 1 and 2 are retried,
                    // and the fourth failure lands here and reports 4.
                    retries++;
                    sleepMs = pollingInterval;
                    // logging to error topic
                    sendToConsumerErrorsTopic(esuMessages, ex, retries);
                    consumer.commitSync();
                    retries = 0;
                }
            }
        } catch (Exception e) {
            resetPositions();
            throw new RuntimeException(e);
        } finally {
            // Moves halfway toward the latest duration: a previous 30000 ms and a 10000 ms batch
            // give 20000 ms. This runs on every outcome, including the rethrow.
            processingTime = (System.currentTimeMillis() - startProcessingTime + processingTime) / 2;
        }
    }

    /**
     * Describes the batch by its first message only, so the array must not be empty.
     */
    private String prepareErrMsg(EsuMessage[] esuMessages) {
        return "Exception when processing ESU message from topic=" + esuMessages[0].getTopic()
               + " partition=" + esuMessages[0].getPartition()
               + " first offset=" + esuMessages[0].getOffset()
               + " first key=" + esuMessages[0].getKey();
    }

    private String renderErrMsg(String key, String body, long offset, long ts, String topic,
                                String consumer, String errMsg, Integer retries) throws JAXBException {
        ErrMsgObject emo = new ErrMsgObject();
        emo.setKey(key);
        emo.setValue(body);
        emo.setOffset(offset);
        emo.setTimeStamp(ts);

        emo.setTopic(topic);
        emo.setConsumer(consumer);
        emo.setErrMsg(errMsg);
        emo.setRetries(retries);

        JAXBContext jaxbContext = JAXBContext.newInstance(ErrMsgObject.class);
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        StringWriter sw = new StringWriter();
        jaxbMarshaller.marshal(emo, sw);
        return sw.toString();
    }

    private void sendToConsumerErrorsTopic(EsuMessage[] messages, Exception ex, int retries) throws JAXBException, ExecutionException, InterruptedException {
        for (EsuMessage message : messages) {
            // Each record carries the consumer group as its consumer field and the exception's
            // toString as its error text.
            String errMsgBody = renderErrMsg(message.getKey(), message.getBody(), message.getOffset(),
                    message.getTimestamp(), message.getTopic(), groupId, ex.toString(), retries);
            LOG.log(Level.INFO, "Sending failed message with key "
                    + message.getKey()
                    + " to topic "
                    + consumerErrorsTopic);
            // Waiting on get() makes each send synchronous, so a failed send throws before the
            // caller commits offsets.
            kafkaProducer.send(new ProducerRecord<>(consumerErrorsTopic,
                    UUID.randomUUID().toString(), errMsgBody)).get();
        }
    }

    void resetPositions() {
        for (Map.Entry<TopicPartition, Long> entry : positions.entrySet()) {
            consumer.seek(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Builds a fresh rewind map from the current assignment. It uses the committed offset where
     * one exists, otherwise the consumer's current position.
     */
    void fetchCommittedPositions() {
        Collection<TopicPartition> assignment = consumer.assignment();
        Map<TopicPartition, Long> positions = new HashMap<>();
        boolean commitNewOffsets = false;
        for (TopicPartition partition : assignment) {
            OffsetAndMetadata offsetAndMetadata = consumer.committed(partition);
            long offset;
            if (offsetAndMetadata != null) {
                offset = offsetAndMetadata.offset();
            } else {
                offset = consumer.position(partition);
                commitNewOffsets = true;
            }
            positions.put(partition, offset);
        }
        // Commits at least once so partitions that had no commit get their position as one.
        if (commitNewOffsets) {
            consumer.commitSync();
        }
        // Replaced as a whole, so partitions no longer assigned drop out of the map.
        this.positions = positions;
    }

}
