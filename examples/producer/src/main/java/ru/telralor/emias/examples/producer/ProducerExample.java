/*
 * Starts an in-process broker with a single orders topic and publishes three messages through
 * EsuProducer. It prints the key, partition, offset and timestamp returned for each. It then reads
 * partition 0 from its beginning with a plain KafkaConsumer, so the printed broker offsets can be
 * matched against the returned ones.
 */
package ru.telralor.emias.examples.producer;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

import ru.telralor.emias.esu.lib.producer.EsuProducer;

/**
 * Publishes a few messages with the 005 EsuProducer to an in-process broker, prints the metadata
 * it returns, then reads the topic back so the offsets can be compared.
 */
public class ProducerExample {

    public static void main(String[] args) throws Exception {
        // One partition, so every message lands on partition 0, the only one read back below.
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, 1, "orders");
        broker.afterPropertiesSet();
        try {
            // Uses the broker's address from getBrokersAsString, with example as the producer id
            // and a 5000 ms timeout.
            EsuProducer producer = new EsuProducer(broker.getBrokersAsString(), "example", 5000, Optional.of(3));
            for (String message : List.of("first order", "second order", "third order")) {
                EsuProducer.MessageMetadata metadata = producer.publish("orders", message);
                System.out.printf("published '%s': key=%s partition=%d offset=%d timestamp=%d%n", message,
                        metadata.getKey(), metadata.getPartition(), metadata.getOffset(), metadata.getTimestamp());
            }
            producer.close();

            // Has no group id. The consumer is assigned partition 0 directly rather than
            // subscribing.
            try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(
                    Map.of("bootstrap.servers", broker.getBrokersAsString()), new StringDeserializer(), new StringDeserializer())) {
                consumer.assign(List.of(new TopicPartition("orders", 0)));
                consumer.seekToBeginning(List.of(new TopicPartition("orders", 0)));
                // A single poll, waiting up to 5 s. It prints whatever that one fetch returns.
                consumer.poll(Duration.ofSeconds(5)).forEach(r -> System.out.printf(
                        "on the broker:   key=%s partition=%d offset=%d value='%s'%n", r.key(), r.partition(), r.offset(), r.value()));
            }
        } finally {
            // Runs in finally so the broker is destroyed even if publishing or reading fails.
            broker.destroy();
        }
    }
}
