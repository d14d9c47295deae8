/*
 * Starts an embedded Kafka broker and checks that EsuProducer puts each message where its returned
 * metadata says. Four messages go to a topic, with and without retries, and are then read back
 * with a plain consumer. Each record is matched to its metadata by key, then its value, partition,
 * offset and timestamp are compared.
 */
package ru.telralor.emias.esu.lib.producer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

class EsuProducerTest {

    /**
     * One broker, no controlled shutdown, and two partitions for each of the two topics, so the
     * random keys can spread messages across partitions.
     */
    static EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, 2, "plain", "retried");

    @BeforeAll
    static void start() {
        // Starts the broker; this must run before any producer or consumer connects.
        broker.afterPropertiesSet();
    }

    @AfterAll
    static void stop() {
        broker.destroy();
    }

    @Test
    void publishedMessagesAreOnTheBrokerWhereTheMetadataSays() throws Exception {
        checkPublish("plain", Optional.empty());
        // A retry count above zero sends the producer down its ordering and idempotence branch.
        checkPublish("retried", Optional.of(3));
    }

    private void checkPublish(String topic, Optional<Integer> retry) throws Exception {
        EsuProducer producer = new EsuProducer(broker.getBrokersAsString(), "test-producer", 5000, retry);
        List<EsuProducer.MessageMetadata> sent = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            sent.add(producer.publish(topic, "message " + i));
        }
        producer.close();

        // Keys are fresh random UUIDs, so no two records collide in toMap, which would throw on a
        // duplicate key.
        Map<String, ConsumerRecord<String, String>> received = readAll(topic, 4).stream()
                .collect(Collectors.toMap(ConsumerRecord::key, r -> r));
        // Fails if the deadline in readAll ran out before all four records arrived.
        assertEquals(4, received.size());
        for (int i = 0; i < 4; i++) {
            EsuProducer.MessageMetadata metadata = sent.get(i);
            ConsumerRecord<String, String> record = received.get(metadata.getKey());
            assertEquals("message " + i, record.value());
            assertEquals(metadata.getPartition().intValue(), record.partition());
            assertEquals(metadata.getOffset().longValue(), record.offset());
            assertEquals(metadata.getTimestamp().longValue(), record.timestamp());
        }
    }

    private List<ConsumerRecord<String, String>> readAll(String topic, int count) {
        Map<String, Object> props = Map.of("bootstrap.servers", broker.getBrokersAsString());
        try (KafkaConsumer<String, String> consumer =
                     new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            // Partitions 0 and 1 match the two partitions created per topic. Manual assignment
            // needs no consumer group.
            List<TopicPartition> partitions = List.of(new TopicPartition(topic, 0), new TopicPartition(topic, 1));
            consumer.assign(partitions);
            // Reading from the start returns every record on the topic.
            consumer.seekToBeginning(partitions);
            List<ConsumerRecord<String, String>> records = new ArrayList<>();
            // After 20 seconds the loop stops and returns whatever arrived, and the size check
            // then fails.
            long deadline = System.currentTimeMillis() + 20_000;
            while (records.size() < count && System.currentTimeMillis() < deadline) {
                consumer.poll(Duration.ofMillis(200)).forEach(records::add);
            }
            return records;
        }
    }
}
