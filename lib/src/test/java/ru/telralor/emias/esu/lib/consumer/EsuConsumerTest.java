/*
 * Runs the consumer against the shared test broker with Recorder as processor. It checks batching
 * under pause and proceed, forwarding of failed batches to an errors topic, retries with growing
 * pauses capped by the session timeout, offset reset and refusal of bad settings. Each test uses
 * its own group and topics, and a group g on topic t is expected to commit on both t and t.g.
 * Without setConsumerErrorsTopic, failed batches are read back from ConsumerErrors.
 */
package ru.telralor.emias.esu.lib.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telralor.emias.esu.lib.KafkaSupport.await;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.ObjectName;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import ru.telralor.emias.esu.lib.KafkaSupport;

class EsuConsumerTest {

    static KafkaSupport kafka = new KafkaSupport("batch", "batch.g-batch", "skip", "skip.g-skip", "retry", "retry.g-retry",
            "clamp", "clamp.g-clamp", "replay", "replay.g-replay", "first", "first.g-first", "ConsumerErrors", "skip-errors", "first-errors");

    @AfterAll
    static void stop() {
        kafka.close();
    }

    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * Recorder.
     */
    Recorder recorder = new Recorder();

    /**
     * Starts consuming with a 50 ms polling interval and returns only once the group has committed
     * on both of its topics.
     */
    EsuTopicConsumer start(EsuConsumer.EsuConsumerConfig config, String group) throws Exception {
        EsuTopicConsumer consumer = config.setPollingInterval(50).build();
        consumer.consume();
        // a new group starts at the end of its topics once it has committed there
        await(group + " joined", () -> kafka.committed(group).size() == 2);
        return consumer;
    }

    EsuConsumer.EsuConsumerConfig config(String group, String topic) {
        return EsuConsumer.config(kafka.servers(), group, topic, 1, recorder);
    }

    @Test
    void pausedMessagesArriveInBatchesAfterProceedAndShutdownEndsTheConsumer() throws Exception {
        EsuTopicConsumer consumer = start(config("g-batch", "batch").setMaxPollRecords(3), "g-batch");
        // Pausing before sending lets the messages pile up, so that proceed() can hand them over
        // in full batches.
        consumer.pause();
        Thread.sleep(1000); // the poll under way when pause() is called still delivers
        RecordMetadata first = kafka.send("batch", "k0", "m0");
        for (int i = 1; i < 5; i++) {
            kafka.send("batch", "k" + i, "m" + i);
        }
        // The sixth message goes to the group's second topic, batch.g-batch.
        kafka.send("batch.g-batch", "k5", "m5");
        Thread.sleep(1000);
        assertTrue(recorder.batches.isEmpty());

        consumer.proceed();
        // A committed offset of 5 on batch means offsets 0 to 4 were all processed, and 1 on
        // batch.g-batch covers the single message there.
        await("all committed", () -> kafka.committed("g-batch", "batch") == 5 && kafka.committed("g-batch", "batch.g-batch") == 1);
        assertEquals(6, recorder.bodies().size());
        assertTrue(recorder.batches.stream().allMatch(b -> b.size() <= 3));
        // With max poll records set to 3, the six messages must come in batches of at most 3, and
        // at least one batch must be full.
        assertTrue(recorder.batches.stream().anyMatch(b -> b.size() == 3));
        EsuMessage m0 = recorder.batches.stream().flatMap(List::stream).filter(m -> m.getKey().equals("k0")).findFirst().orElseThrow();
        // The message carries the topic, body, partition, offset and timestamp that the broker
        // reported when it was sent.
        assertEquals(List.of("batch", "m0", first.partition(), first.offset(), first.timestamp()),
                List.of(m0.getTopic(), m0.getBody(), m0.getPartition(), m0.getOffset(), m0.getTimestamp()));

        consumer.shutdown();
        await("consumer left its group", () -> kafka.members("g-batch").isEmpty());
        assertThrows(RuntimeException.class, consumer::pause);
        assertThrows(RuntimeException.class, consumer::proceed);
    }

    @Test
    void batchThatMustNotBeRetriedGoesToErrorsTopicWithZeroRetries() throws Exception {
        // With max poll records set to 2, and the consumer paused while both messages are sent,
        // ok-a and skip-b are expected to arrive in one batch.
        EsuTopicConsumer consumer = start(config("g-skip", "skip").setMaxPollRecords(2).setConsumerErrorsTopic("skip-errors"), "g-skip");
        consumer.pause();
        Thread.sleep(1000);
        kafka.send("skip", "k1", "ok-a");
        kafka.send("skip", "k2", "skip-b");
        consumer.proceed();
        await("committed", () -> kafka.committed("g-skip", "skip") == 2);
        consumer.shutdown();

        // skip-b throws the do-not-retry exception, so the batch is processed once and then
        // forwarded whole: ok-a goes to skip-errors too, and the record shows 0 retries.
        assertEquals(List.of("ok-a", "skip-b"), recorder.bodies(), "processed once, not retried");
        List<ConsumerRecord<String, String>> errors = kafka.read("skip-errors", 2);
        assertTrue(errors.get(0).value().contains("<key>k1</key><value>ok-a</value><offset>0</offset>"), errors.get(0).value());
        assertTrue(errors.get(1).value().contains("<key>k2</key><value>skip-b</value><offset>1</offset>"), errors.get(1).value());
        assertTrue(errors.get(1).value().contains("<topic>skip</topic><consumer>g-skip</consumer><errMsg>"
                + "ru.telralor.emias.esu.lib.exception.EsuConsumerDoNotRetryException: not for us: skip-b</errMsg><retries>0</retries>"));
    }

    @Test
    void failingBatchIsRetriedWithGrowingPausesThenForwardedWithItsRetryCount() throws Exception {
        // A limit of 2 allows up to three attempts per batch: the first, then two retries after
        // pauses that start at 400 ms.
        EsuTopicConsumer consumer = start(config("g-retry", "retry").setRetriesLimit(2).setInitialRetriesDelay(400), "g-retry");
        kafka.send("retry", "k1", "bad-r");
        await("committed", () -> kafka.committed("g-retry", "retry") == 1);
        // The second message is sent only after the first is committed, so it forms its own batch
        // with a fresh retry count.
        kafka.send("retry", "k2", "bad-s");
        await("second committed", () -> kafka.committed("g-retry", "retry") == 2);
        consumer.shutdown();

        assertEquals(List.of("bad-r", "bad-r", "bad-r", "bad-s", "bad-s", "bad-s"), recorder.bodies(), "each batch gets its retries");
        // The first pause lasts at least the initial 400 ms and the second at least 800 ms, so the
        // pauses grow between attempts.
        assertTrue(recorder.times.get(1) - recorder.times.get(0) >= 400);
        assertTrue(recorder.times.get(2) - recorder.times.get(1) >= 800);
        String error = kafka.read("ConsumerErrors", 1).get(0).value();
        // After the last failed attempt the batch goes to ConsumerErrors, and its record shows 3
        // retries for a limit of 2.
        assertTrue(error.contains("<value>bad-r</value><offset>0</offset>") && error.contains("<retries>3</retries>"), error);
    }

    @Test
    void failingFirstBatchOfANewGroupIsRetriedFromItsStart() throws Exception {
        // The message is sent before the group exists, so auto.offset.reset=earliest is needed for
        // the group to see it.
        kafka.send("first", "k1", "bad-f");
        Properties earliest = new Properties();
        earliest.put("auto.offset.reset", "earliest");
        EsuTopicConsumer consumer = start(config("g-first", "first").setRetriesLimit(2).setCustomProperties(earliest)
                .setConsumerErrorsTopic("first-errors"), "g-first");
        await("committed", () -> kafka.committed("g-first", "first") == 1);
        consumer.shutdown();
        // All three attempts begin with the same first message, so a retry goes back to the start
        // of the batch instead of moving past it.
        assertEquals(List.of("bad-f", "bad-f", "bad-f"), recorder.bodies());
    }

    @Test
    void retryPausesAreClampedBelowTheSessionTimeout() throws Exception {
        // Unshortened, the 5000 ms pauses would come close to the 6000 ms session timeout, and the
        // test expects the consumer to shorten them.
        EsuTopicConsumer consumer = start(config("g-clamp", "clamp").setRetriesLimit(3).setSessionTimeoutMs(6000)
                .setInitialRetriesDelay(5000), "g-clamp");
        kafka.send("clamp", "k1", "bad-c");
        await("committed", () -> kafka.committed("g-clamp", "clamp") == 1);
        consumer.shutdown();

        // A limit of 3 gives four attempts, and each attempt is recorded as a batch.
        assertEquals(4, recorder.batches.size());
        // unclamped, the three pauses would take 5 + 10 + 15 seconds
        assertTrue(recorder.times.get(3) - recorder.times.get(0) < 8000, recorder.times.toString());
    }

    @Test
    void offsetResetSetsWhereTheGroupStartsReading() throws Exception {
        for (int i = 0; i < 5; i++) {
            kafka.send("replay", "k" + i, "r" + i);
        }
        // Sets group g-replay to start reading partition 0 of replay at offset 2 before any
        // consumer of that group runs; the last argument is null.
        EsuConsumer.offsetReset(kafka.servers(), "g-replay", "replay", Map.of(0, 2L), null);
        // offsetReset must close the consumer it opened, so no app-info MBean for a g-replay
        // consumer may stay registered.
        assertTrue(ManagementFactory.getPlatformMBeanServer().queryNames(
                new ObjectName("kafka.consumer:type=app-info,id=consumer-g-replay-*"), null).isEmpty(), "its consumer is closed");
        EsuTopicConsumer consumer = start(config("g-replay", "replay"), "g-replay");
        // The five messages sit at offsets 0 to 4, so a committed offset of 5 means the group read
        // to the end, yet only r2 to r4 reach the processor.
        await("committed", () -> kafka.committed("g-replay", "replay") == 5);
        consumer.shutdown();
        assertEquals(List.of("r2", "r3", "r4"), recorder.bodies());
    }

    @Test
    void configRefusesIncompleteSettingsAndTooLongRetryDelay() {
        String servers = "127.0.0.1:9092";
        // Missing servers, an empty group, a missing topic and 0 in place of 1 are each refused at
        // once.
        assertThrows(IllegalArgumentException.class, () -> EsuConsumer.config(null, "g", "t", 1, recorder));
        assertThrows(IllegalArgumentException.class, () -> EsuConsumer.config(servers, "", "t", 1, recorder));
        assertThrows(IllegalArgumentException.class, () -> EsuConsumer.config(servers, "g", null, 1, recorder));
        assertThrows(IllegalArgumentException.class, () -> EsuConsumer.config(servers, "g", "t", 0, recorder));
        EsuConsumer.EsuConsumerConfig config = EsuConsumer.config(servers, "g", "t", 1, recorder).setSessionTimeoutMs(10_000);
        // The initial retry delay must stay below the session timeout: with a 10 000 ms timeout, 9
        // 999 ms is accepted and 10 000 ms is not.
        config.setInitialRetriesDelay(9_999);
        assertThrows(IllegalArgumentException.class, () -> config.setInitialRetriesDelay(10_000));
    }
}
