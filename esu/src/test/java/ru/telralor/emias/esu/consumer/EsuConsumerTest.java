/*
 * Tests EsuConsumer against one KafkaSupport broker that all tests share and that is closed after
 * them. Each test starts its consumer through start, which plugs in a Recorder as processor and
 * waits until the group has committed on every partition it reads, so records sent afterwards are
 * not skipped. The test then sends records, waits for the group's committed offsets to reach the
 * expected counts, shuts the consumer down, and checks what the Recorder saw and what reached the
 * errors topic. JUnit creates a new instance per test, so each test gets a fresh Recorder.
 */
package ru.telralor.emias.esu.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telralor.emias.esu.KafkaSupport.await;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.management.ObjectName;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import ru.telralor.emias.esu.KafkaSupport;

class EsuConsumerTest {

    /**
     * An unordered consumer also reads a companion topic named topic, a dot and the group, so each
     * such pair is listed; the error topics at the end receive forwarded failures.
     */
    static KafkaSupport kafka = new KafkaSupport("plain", "plain.g-plain", "ordered", "zero", "zero.g-zero",
            "paused", "paused.g-paused", "ConsumerErrors", "ordered-errors", "zero-errors");

    @AfterAll
    static void stop() {
        kafka.close();
    }

    /** Records every message; fails on those whose body starts with "bad". */
    static class Recorder extends EsuConsumerMessageProcessor {
        /**
         * A CopyOnWriteArrayList because process runs on the consumer's thread while the test
         * thread reads the list in await conditions.
         */
        final List<EsuMessage> seen = new CopyOnWriteArrayList<>();

        @Override
        public void process(EsuMessage message) {
            seen.add(message);
            if (message.getBody().startsWith("bad")) {
                throw new IllegalStateException("cannot handle " + message.getBody());
            }
        }

        List<String> bodies() {
            return seen.stream().map(EsuMessage::getBody).collect(Collectors.toList());
        }

        EsuMessage get(String body) {
            // Throws NoSuchElementException when no message with that body was seen, which fails
            // the test.
            return seen.stream().filter(m -> m.getBody().equals(body)).findFirst().orElseThrow();
        }
    }

    Recorder recorder = new Recorder();

    EsuTopicConsumer start(String group, String topic, boolean ordered, int retries, String errorsTopic) throws Exception {
        // The last test shows the fourth argument must be at least 1 and may not be 2 for an
        // ordered consumer; a polling interval of 50 keeps the waits short.
        EsuConsumer.EsuConsumerConfig config = EsuConsumer.config(kafka.servers(), group, topic, 1, recorder, ordered)
                .setRetriesLimit(retries).setPollingInterval(50);
        // With null the default errors topic stays, which the first test reads as ConsumerErrors.
        if (errorsTopic != null) {
            config.setConsumerErrorsTopic(errorsTopic);
        }
        EsuTopicConsumer consumer = config.build();
        consumer.consume();
        // a new group starts at the end of its topics once it has committed there
        int partitions = ordered ? 1 : 2;
        await(group + " joined", () -> kafka.committed(group).size() == partitions);
        return consumer;
    }

    @Test
    void unorderedConsumerDeliversBothTopicsAndForwardsFailuresWithRetryLimit() throws Exception {
        EsuTopicConsumer consumer = start("g-plain", "plain", false, 2, null);
        RecordMetadata ok = kafka.send("plain", "k1", "ok-1");
        RecordMetadata bad = kafka.send("plain", "k2", "bad-1");
        kafka.send("plain.g-plain", "k3", "ok-2");
        // Committed offset 2 on plain means both the good and the failing record were passed.
        await("all committed", () -> kafka.committed("g-plain", "plain") == 2 && kafka.committed("g-plain", "plain.g-plain") == 1);
        consumer.shutdown();

        // Three calls and no more: the unordered consumer does not call process again for bad-1
        // but forwards it, writing the retry limit 2 into retries.
        assertEquals(3, recorder.seen.size());
        EsuMessage first = recorder.get("ok-1");
        assertEquals("plain", first.getTopic());
        assertEquals("k1", first.getKey());
        assertEquals(ok.partition(), first.getPartition());
        assertEquals(ok.offset(), first.getOffset());
        assertEquals(ok.timestamp(), first.getTimestamp());
        assertEquals("plain.g-plain", recorder.get("ok-2").getTopic());

        String error = kafka.read("ConsumerErrors", 1).get(0).value();
        assertTrue(error.contains("<EsuError><key>k2</key><value>bad-1</value><offset>1</offset><timeStamp>" + bad.timestamp()
                + "</timeStamp><topic>plain</topic><consumer>g-plain</consumer>"
                + "<errMsg>java.lang.IllegalStateException: cannot handle bad-1</errMsg><retries>2</retries></EsuError>"), error);
    }

    @Test
    void orderedConsumerRetriesInPlaceThenForwardsAndGoesOnInOrder() throws Exception {
        EsuTopicConsumer consumer = start("g-ordered", "ordered", true, 2, "ordered-errors");
        kafka.send("ordered", "k1", "bad-x");
        kafka.send("ordered", "k2", "ok-y");
        await("both committed", () -> kafka.committed("g-ordered", "ordered") == 2);
        consumer.shutdown();

        // With ordered set and a limit of 2, the failing record is tried once and retried twice in
        // place before ok-y arrives; the forwarded error then reports retries 0.
        assertEquals(List.of("bad-x", "bad-x", "bad-x", "ok-y"), recorder.bodies());
        List<ConsumerRecord<String, String>> errors = kafka.read("ordered-errors", 1);
        assertTrue(errors.get(0).value().contains("<value>bad-x</value><offset>0</offset>"), errors.get(0).value());
        assertTrue(errors.get(0).value().contains("<retries>0</retries>"), errors.get(0).value());
    }

    @Test
    void unorderedConsumerWithoutRetriesDropsFailuresAndGoesOn() throws Exception {
        EsuTopicConsumer consumer = start("g-zero", "zero", false, 0, "zero-errors");
        kafka.send("zero", "k1", "bad-z");
        kafka.send("zero", "k2", "ok-z");
        await("both committed", () -> kafka.committed("g-zero", "zero") == 2);
        consumer.shutdown();

        // With no retries the failing record is processed once, committed and not forwarded, so
        // zero-errors stays empty.
        assertEquals(List.of("bad-z", "ok-z"), recorder.bodies());
        assertTrue(kafka.read("zero-errors", 1).isEmpty());
    }

    @Test
    void pauseHoldsDeliveryUntilProceedAndShutdownEndsTheConsumer() throws Exception {
        EsuTopicConsumer consumer = start("g-paused", "paused", false, 2, null);
        consumer.pause();
        Thread.sleep(1000); // the poll under way when pause() is called still delivers
        kafka.send("paused", "k1", "held");
        // Time enough for a consumer that ignored pause to deliver "held".
        Thread.sleep(1500);
        assertTrue(recorder.seen.isEmpty());

        consumer.proceed();
        await("delivered after proceed", () -> recorder.seen.size() == 1);

        consumer.shutdown();
        await("consumer left its group", () -> !kafka.hasMembers("g-paused"));
        // Once shut down, both pause and proceed throw.
        assertThrows(RuntimeException.class, consumer::pause);
        assertThrows(RuntimeException.class, consumer::proceed);
    }

    @Test
    void loopErrorsBeforeAnyAssignmentKeepTheConsumerUntilShutdownClosesIt() throws Exception {
        // the broker refuses the topic name, so each poll fails while nothing is assigned
        EsuTopicConsumer consumer = EsuConsumer.config(kafka.servers(), "g-invalid", "no such topic", 1, recorder, true).build();
        consumer.consume();
        Thread.sleep(1000);
        consumer.shutdown();
        // Kafka unregisters a consumer's app-info MBean when the consumer closes, so its absence
        // shows that shutdown closed it even though nothing was ever assigned.
        await("consumer closed", () -> ManagementFactory.getPlatformMBeanServer()
                .queryNames(new ObjectName("kafka.consumer:type=app-info,id=consumer-g-invalid-*"), null).isEmpty());
    }

    @Test
    void configRefusesIncompleteSettings() {
        String servers = "127.0.0.1:9092";
        // Null servers, an empty group, a null topic, 0 in the fourth argument and 2 in it for an
        // ordered consumer are each refused when the config is created.
        assertThrows(IllegalArgumentException.class, () -> EsuConsumer.config(null, "g", "t", 1, recorder, false));
        assertThrows(IllegalArgumentException.class, () -> EsuConsumer.config(servers, "", "t", 1, recorder, false));
        assertThrows(IllegalArgumentException.class, () -> EsuConsumer.config(servers, "g", null, 1, recorder, false));
        assertThrows(IllegalArgumentException.class, () -> EsuConsumer.config(servers, "g", "t", 0, recorder, false));
        assertThrows(IllegalArgumentException.class, () -> EsuConsumer.config(servers, "g", "t", 2, recorder, true));
    }
}
