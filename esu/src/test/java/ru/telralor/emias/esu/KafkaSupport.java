/*
 * Starts one embedded broker with the given topics, then builds an admin client and a producer
 * against it. These are shared by the sending, reading and group-offset helpers. The static await
 * polls a condition until it holds or the test fails. close must be called to release the clients
 * and then the broker.
 */
package ru.telralor.emias.esu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * Sends, reads back and inspects group offsets on the in-process broker of a test.
 */
public class KafkaSupport {

    final EmbeddedKafkaBroker broker;
    final AdminClient admin;
    final KafkaProducer<String, String> producer;

    public KafkaSupport(String... topics) {
        // One broker with one partition per topic, which is why the helpers only look at partition
        // 0. afterPropertiesSet starts it outside a Spring context and must come before servers()
        // is read.
        broker = new EmbeddedKafkaBroker(1, false, 1, topics);
        broker.afterPropertiesSet();
        admin = AdminClient.create(Map.of("bootstrap.servers", servers()));
        producer = new KafkaProducer<>(Map.of("bootstrap.servers", servers()), new StringSerializer(), new StringSerializer());
    }

    public String servers() {
        return broker.getBrokersAsString();
    }

    public RecordMetadata send(String topic, String key, String value) throws Exception {
        // Blocks on get() until the broker acknowledges, so a following read sees the record.
        return producer.send(new ProducerRecord<>(topic, key, value)).get();
    }

    /** Up to count records of partition 0 from its beginning, waiting at most 15 s for them. */
    public List<ConsumerRecord<String, String>> read(String topic, int count) {
        // The consumer has no group id and uses assign rather than subscribe, so reading here
        // commits nothing for the groups under test.
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(Map.of("bootstrap.servers", servers()),
                new StringDeserializer(), new StringDeserializer())) {
            List<TopicPartition> partition = List.of(new TopicPartition(topic, 0));
            consumer.assign(partition);
            consumer.seekToBeginning(partition);
            List<ConsumerRecord<String, String>> records = new ArrayList<>();
            long deadline = System.currentTimeMillis() + 15_000;
            // The loop may stop with fewer than count records at the deadline, or with more,
            // because one poll can add several records.
            while (records.size() < count && System.currentTimeMillis() < deadline) {
                consumer.poll(Duration.ofMillis(200)).forEach(records::add);
            }
            return records;
        }
    }

    /** The committed offset of partition 0 of each topic the group has committed on. */
    public Map<TopicPartition, OffsetAndMetadata> committed(String group) throws Exception {
        // Returns every partition the group has committed on, not only partition 0.
        return admin.listConsumerGroupOffsets(group).partitionsToOffsetAndMetadata().get();
    }

    public long committed(String group, String topic) throws Exception {
        OffsetAndMetadata offset = committed(group).get(new TopicPartition(topic, 0));
        // -1 stands for no offset committed on partition 0 of that topic.
        return offset == null ? -1 : offset.offset();
    }

    public boolean hasMembers(String group) throws Exception {
        // True while the group has at least one active member. The tests can use it to wait for
        // consumers to join or leave.
        return !admin.describeConsumerGroups(List.of(group)).all().get().get(group).members().isEmpty();
    }

    public static void await(String what, BooleanSupplierWithException condition) throws Exception {
        // Checks every 50 ms for up to 30 s, and then fails the test with the given description.
        // Exceptions from the condition propagate at once.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out waiting until " + what);
            Thread.sleep(50);
        }
    }

    /**
     * Like BooleanSupplier, but it may throw the checked exceptions the admin calls raise.
     */
    public interface BooleanSupplierWithException {
        boolean getAsBoolean() throws Exception;
    }

    public void close() {
        // The clients are closed before the broker is destroyed, so they are not left talking to a
        // stopped broker.
        producer.close();
        admin.close();
        broker.destroy();
    }
}
