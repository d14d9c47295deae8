/*
 * Publishes string messages to Kafka one at a time and blocks until each is acknowledged,
 * returning where it was stored. Every constructor feeds one configuration builder that turns on
 * idempotent, fully acknowledged sends with unlimited retries. The builder then applies
 * authorization settings and finally caller properties, which override anything set before them.
 * publish keys each record with a random UUID and tags it with the producer id. If a send fails
 * with an out-of-order sequence error, the producer is closed, rebuilt from the same properties
 * and the send is tried again, up to ten attempts in all.
 */
package ru.telralor.emias.esu.lib.producer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.errors.OutOfOrderSequenceException;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.jetbrains.annotations.Nullable;

import ru.telralor.emias.esu.lib.AuthorizationProps;
import ru.telralor.emias.esu.lib.exception.EsuProducerException;

public class EsuProducer {

    private final Properties props = new Properties();
    /**
     * Not final because publish replaces it after an out-of-order sequence error.
     */
    private Producer<String, String> producer;
    private final String producerId;

    public EsuProducer(String bootstrapServers, String producerId, Integer timeoutMs) {
        this(bootstrapServers, producerId, timeoutMs, null, null, null);
    }

    public EsuProducer(String bootstrapServers, String producerId, Integer timeoutMs, @Nullable AuthorizationProps authorizationProps) {
        this(bootstrapServers, producerId, timeoutMs, null, authorizationProps, null);
    }

    public EsuProducer(String bootstrapServers, String producerId, Integer timeoutMs, @Nullable Properties customProperties) {
        this(bootstrapServers, producerId, timeoutMs, null, null, customProperties);
    }

    public EsuProducer(String bootstrapServers, String producerId, Integer timeoutMs, @Nullable Long bufferMemory,
                       @Nullable AuthorizationProps authorizationProps, @Nullable Properties customProperties){
        this.producerId = producerId;
        int retries = Integer.MAX_VALUE;
        // A null bufferMemory becomes 33_554_432 bytes, which is 32 MiB.
        bufferMemory = bufferMemory == null ? 33_554_432 : bufferMemory;
        setProps(bootstrapServers, producerId, timeoutMs, retries, bufferMemory, customProperties, authorizationProps);
        producer = new KafkaProducer<>(props);
    }

    private void setProps(String bootstrapServers, String producerId, Integer timeoutMs,
                          int retries, Long bufferMemory, @Nullable Properties customProperties, @Nullable AuthorizationProps authorizationProps) {
        props.put("bootstrap.servers", bootstrapServers);
        props.put("client.id", producerId);
        props.put("request.timeout.ms", timeoutMs);
        props.put("timeout.ms", timeoutMs);
        props.put("retries", retries);
        // Always true here, since the constructor passes Integer.MAX_VALUE. A single in-flight
        // request keeps retried batches from being reordered.
        if (retries > 0) {
            props.put("max.in.flight.requests.per.connection", 1);
            props.put("enable.idempotence", true);
        }
        props.put("acks", "all");
        props.put("linger.ms", 1);
        props.put("buffer.memory", bufferMemory);
        props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        if (authorizationProps != null) {
            authorizationProps.fillProps(props);
        }
        if (customProperties != null) {
            // Applied last, so any key here overrides both the defaults above and the
            // authorization settings.
            props.putAll(customProperties);
        }
    }

    public MessageMetadata publish(String topic, String message) throws InterruptedException, ExecutionException {

        UUID key = UUID.randomUUID();

        List<Header> headers = new ArrayList<>();
        // The header value is encoded with the platform default charset.
        headers.add(new RecordHeader("ProducerID", producerId.getBytes()));

        ProducerRecord<String, String> producerRecord = new ProducerRecord<>(
                topic, null, key.toString(), message, headers);

        OutOfOrderSequenceException outOfOrderSequenceException = null;

        int i = 0;
        while (i < 10) {
            try {
                // Blocking on get() turns a failed asynchronous send into an ExecutionException
                // that can be caught here.
                RecordMetadata record = producer.send(producerRecord).get();
                return new MessageMetadata(key.toString(), record.offset(), record.partition(), record.timestamp());
            } catch (ExecutionException ex) {
                if (ex.getCause() instanceof OutOfOrderSequenceException) {
                    producer.close();
                    // A new producer starts with a new producer id and sequence numbers; the same
                    // record, key included, is sent again on the next pass.
                    producer = new KafkaProducer<>(props);
                    outOfOrderSequenceException = (OutOfOrderSequenceException) ex.getCause();
                } else {
                    // Any other send failure ends publish at once, without further attempts.
                    throw ex;
                }
            }
            i++;
        }

        // Reached after ten out-of-order failures in a row; the last one becomes the cause.
        throw new EsuProducerException("Exception when publishing message to topic " + topic, outOfOrderSequenceException);

    }

    public void close() {
        producer.close();
    }

}
