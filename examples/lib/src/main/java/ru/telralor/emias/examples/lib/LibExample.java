/*
 * Runs a whole consumer round trip against an in-process broker. It starts an EsuConsumer on one
 * thread, waits for its group to hold committed offsets, and then publishes three prescriptions. A
 * latch waits until the processor has seen all three. Then it reads the errors topic from its
 * start and shuts the consumer down, waiting for the group to empty before the broker is
 * destroyed.
 */
package ru.telralor.emias.examples.lib;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

import ru.telralor.emias.esu.lib.consumer.EsuConsumer;
import ru.telralor.emias.esu.lib.consumer.EsuConsumerMessageProcessor;
import ru.telralor.emias.esu.lib.consumer.EsuMessage;
import ru.telralor.emias.esu.lib.consumer.EsuTopicConsumer;
import ru.telralor.emias.esu.lib.exception.EsuConsumerDoNotRetryException;
import ru.telralor.emias.esu.lib.producer.EsuProducer;
import ru.telralor.emias.esu.lib.producer.MessageMetadata;

/**
 * Starts a broker, publishes a few messages with the 004 EsuProducer, consumes them with
 * EsuConsumer, one failing with EsuConsumerDoNotRetryException, and prints what the processor got
 * and the error record read back from the errors topic.
 */
public class LibExample {

    public static void main(String[] args) throws Exception {
        // the consumer logs each failure with its stack trace; this example prints its own lines
        Logger.getLogger("").getHandlers()[0].setLevel(Level.OFF);
        // One broker, one partition per topic. It makes the main topic, the group's own topic,
        // which EsuConsumer builds as topic + "." + groupId, and the default errors topic the
        // consumer writes to.
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, 1, "prescriptions", "prescriptions.pharmacy", "ConsumerErrors");
        // This starts the broker, which must happen before getBrokersAsString can return its
        // address.
        broker.afterPropertiesSet();
        String servers = broker.getBrokersAsString();
        // One count per published message. The processor counts down before its expiry check, so
        // the message that throws is counted too.
        CountDownLatch processed = new CountDownLatch(3);
        try (AdminClient admin = AdminClient.create(Map.<String, Object>of("bootstrap.servers", servers))) {
            // One thread means one KafkaConsumer, subscribed to both prescriptions and
            // prescriptions.pharmacy.
            EsuTopicConsumer consumer = EsuConsumer.config(servers, "pharmacy", "prescriptions", 1, new EsuConsumerMessageProcessor() {
                @Override
                public void process(EsuMessage m) throws EsuConsumerDoNotRetryException {
                    System.out.printf("processor got topic=%s key=%s body=%s partition=%d offset=%d%n",
                            m.getTopic(), m.getKey(), m.getBody(), m.getPartition(), m.getOffset());
                    processed.countDown();
                    if (m.getBody().contains("expired")) {
                        throw new EsuConsumerDoNotRetryException("prescription has expired: " + m.getKey());
                    }
                }
            }).build();
            consumer.consume();
            // a new group starts after the messages already there, so wait until it has joined
            while (admin.listConsumerGroupOffsets("pharmacy").partitionsToOffsetAndMetadata().get().size() < 2) {
                Thread.sleep(100);
            }

            // The shown EsuProducer uses clinic-12 as the client id and as the ProducerID header,
            // with 5000 ms timeouts.
            EsuProducer producer = new EsuProducer(servers, "clinic-12", 5000);
            for (String body : List.of("insulin, 10 units", "amoxicillin, expired", "ibuprofen, 200 mg")) {
                // This blocks until the broker acknowledges. On the empty topic the three messages
                // land at offsets 0, 1 and 2 of partition 0.
                MessageMetadata metadata = producer.publish("prescriptions", body);
                System.out.printf("published '%s': key=%s partition=%d offset=%d%n", body, metadata.getKey(),
                        metadata.getPartition(), metadata.getOffset());
            }
            producer.close();
            // This has no timeout, so it waits until all three process calls have happened.
            processed.await();

            // This reader has no group. It uses assign and seekToBeginning, so it commits nothing
            // and does not join pharmacy.
            try (KafkaConsumer<String, String> reader = new KafkaConsumer<>(Map.of("bootstrap.servers", servers),
                    new StringDeserializer(), new StringDeserializer())) {
                reader.assign(List.of(new TopicPartition("ConsumerErrors", 0)));
                reader.seekToBeginning(List.of(new TopicPartition("ConsumerErrors", 0)));
                ConsumerRecords<String, String> records = ConsumerRecords.empty();
                // The error record is written after the processor throws, which can be after the
                // latch opened, so polling repeats until something arrives.
                while (records.isEmpty()) {
                    records = reader.poll(Duration.ofMillis(500));
                }
                records.forEach(r -> System.out.println("ConsumerErrors got: " + r.value()));
            }
            consumer.shutdown();
            // shutdown only asks the consumer thread to stop; the broker stays until it has left
            while (!admin.describeConsumerGroups(List.of("pharmacy")).all().get().get("pharmacy").members().isEmpty()) {
                Thread.sleep(100);
            }
        } finally {
            // Runs in finally so the broker is stopped even when a step above throws.
            broker.destroy();
        }
    }
}
