/*
 * Sends string messages to Kafka topics and waits for each one to be acknowledged before
 * returning. The constructor stores the settings, turns them into producer properties, then builds
 * a single producer that every publish call shares. Each message gets a random UUID key, and the
 * returned MessageMetadata reports that key with the record's offset, partition and timestamp.
 * Call close when done; finalize closes the producer again as a fallback.
 */
package ru.telralor.emias.esu.lib.producer;

import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

public class EsuProducer {

    private final Properties props;
    private final String bootstrapServers;
    private final String clientId;
    private final Integer timeout;
    private final Integer retries;
    private final Producer<String, String> producer;

    /**
     * An empty retry value means zero retries. setProps must run before the producer is built,
     * because KafkaProducer reads its configuration only when it is constructed.
     */
    public EsuProducer(String bootstrapServers, String clientId, Integer timeout, Optional<Integer> retry)
    {
        props = new Properties();
        this.bootstrapServers = bootstrapServers;
        this.clientId = clientId;
        this.timeout = timeout;
        this.retries = retry.orElse(0);

        setProps();

        producer = new KafkaProducer<>(props);
    }

    private void setProps()
    {
        props.put("bootstrap.servers", bootstrapServers);
        props.put("client.id", clientId); //ИД продюсера
        props.put("request.timeout.ms", timeout); //Таймаут
        props.put("timeout.ms", timeout); //Таймаут на выполнение запроса

        props.put("retries", retries); //Кол-во попыток
        // Idempotence and a single in-flight request are enabled only when retries are positive.
        // This keeps a resent batch from overtaking a later one or being written twice.
        if (retries > 0) {
            props.put("max.in.flight.requests.per.connection", 1); // сохраняем порядок сообщений при повторах
            props.put("enable.idempotence", true); //Идемпотентность
        }

        // With acks set to all, the broker answers only after all in-sync replicas have the
        // record.
        props.put("acks", "all");
        props.put("linger.ms", 1);
        props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
    }

    /**
     * Flushing forces the record out at once. Then get blocks until the broker answers, and a
     * failed send surfaces as ExecutionException.
     */
    public MessageMetadata publish(String topic, String message) throws InterruptedException, ExecutionException
    {
        UUID key = UUID.randomUUID();
        Future<RecordMetadata> recordFuture = producer.send(new ProducerRecord<String, String>(topic, key.toString(), message));

        producer.flush();

        RecordMetadata record = recordFuture.get();

        return new MessageMetadata(key.toString(), record.offset(), record.partition(), record.timestamp());
    }

    public void close()
    {
        producer.close();
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            producer.close();
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * This is an inner class, not a static one, so each instance is tied to its producer. Its
     * setters are private, so callers can only read the values.
     */
    public class MessageMetadata
    {
        private String key;
        private Long offset;
        private Integer partition;
        private Long timestamp;

        public MessageMetadata(String key, Long offset, Integer partition, Long timestamp)
        {
            this.key = key;
            this.offset = offset;
            this.partition = partition;
            this.timestamp = timestamp;
        }

        public String getKey()
        {
            return key;
        }
        private void setKey(String key) {
            this.key = key;
        }

        public Long getOffset()
        {
            return offset;
        }
        private void setOffset(Long offset) {
            this.offset = offset;
        }

        public Integer getPartition()
        {
            return partition;
        }
        private void setPartition(Integer partition) {
            this.partition = partition;
        }

        public Long getTimestamp()
        {
            return timestamp;
        }
        private void setTimestamp(Long timestamp)
        {
            this.timestamp = timestamp;
        }

    }
}
