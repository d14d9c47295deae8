/*
 * Publishes one message through each of four EsuProducer constructor forms (plain, authorized over
 * SASL, with custom properties, and with extra arguments) and reads them back from the events
 * topic. Each record must carry a UUID key equal to the one in the returned metadata, the body,
 * the id from the constructor in the ProducerID header, and the partition, offset and timestamp
 * that publish returned.
 */
package ru.telralor.emias.esu.lib.producer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import ru.telralor.emias.esu.lib.AuthorizationProps;
import ru.telralor.emias.esu.lib.KafkaSupport;

class EsuProducerTest {

    static KafkaSupport kafka = new KafkaSupport("events");

    @AfterAll
    static void stop() {
        kafka.close();
    }

    @Test
    void everyConstructorFormPublishesWithUuidKeyAndProducerIdHeader() throws Exception {
        Properties custom = new Properties();
        custom.put("compression.type", "gzip");
        AuthorizationProps sasl = new AuthorizationProps(KafkaSupport.JAAS + ";")
                .setSecurityProtocol("SASL_PLAINTEXT").setSaslMechanism("PLAIN");
        List<EsuProducer> producers = List.of(
                new EsuProducer(kafka.servers(), "plain", 5000),
                new EsuProducer(kafka.saslServers(), "authorized", 5000, sasl),
                new EsuProducer(kafka.servers(), "custom", 5000, custom),
                new EsuProducer(kafka.servers(), "buffered", 5000, 1_048_576L, null, null));

        List<ConsumerRecord<String, String>> records;
        MessageMetadata[] sent = new MessageMetadata[producers.size()];
        for (int i = 0; i < sent.length; i++) {
            // Each producer sends and is closed before the next one sends, and the checks below
            // expect the records back in this order.
            sent[i] = producers.get(i).publish("events", "event " + i);
            producers.get(i).close();
        }
        records = kafka.read("events", sent.length);
        String[] ids = {"plain", "authorized", "custom", "buffered"};
        for (int i = 0; i < sent.length; i++) {
            ConsumerRecord<String, String> record = records.get(i);
            // UUID.fromString throws on a key that is not a UUID, so this checks the form of the
            // key as well as its value.
            assertEquals(sent[i].getKey(), UUID.fromString(record.key()).toString());
            assertEquals("event " + i, record.value());
            assertEquals(ids[i], new String(record.headers().lastHeader("ProducerID").value(), StandardCharsets.UTF_8));
            assertEquals(record.partition(), sent[i].getPartition());
            assertEquals(record.offset(), sent[i].getOffset());
            assertEquals(record.timestamp(), sent[i].getTimestamp());
        }
    }
}
