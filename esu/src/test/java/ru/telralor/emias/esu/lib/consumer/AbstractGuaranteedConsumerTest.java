/*
 * Runs an AbstractGuaranteedConsumer subclass in a Spring context against a KafkaSupport broker.
 * OrdersConsumer has two @KafkaListener methods in the group orders-app: the orders topic goes
 * through onMessage into convert and process, while orders.personal goes through repeatedMessage
 * and ends in processResent. Failures are copied to ConsumerErrors through the UtilityProducer
 * bean, here a SwitchableProducer so the test can make that copy fail. The single test checks, in
 * this order, normal processing, the error copy, the stop of every listener when the copy fails,
 * skipping while stopped, and the restart and redelivery once copies succeed again.
 */
package ru.telralor.emias.esu.lib.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telralor.emias.esu.KafkaSupport.await;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.config.KafkaListenerEndpointRegistry;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.kafka.support.KafkaHeaders;
import org.springframework.messaging.handler.annotation.Header;

import ru.telralor.emias.esu.KafkaSupport;
import ru.telralor.emias.esu.lib.utils.UtilityProducer;

class AbstractGuaranteedConsumerTest {

    static KafkaSupport kafka;
    static AnnotationConfigApplicationContext context;

    /** The caller's subclass: records what it processes and fails on bodies that start with "bad". */
    public static class OrdersConsumer extends AbstractGuaranteedConsumer<String> {
        final List<String> processed = new CopyOnWriteArrayList<>();

        public OrdersConsumer() {
            super(String.class);
            // Sets the wait before the consumer restarts listeners it stopped after a failed error
            // copy; the test waits for that restart.
            setResumeTimeOnErr(2000);
        }

        @Override
        protected String convert(String body) {
            // Trimming is why " good-1 " is recorded as good-1.
            return body.trim();
        }

        @Override
        protected void process(String order) {
            if (order.startsWith("bad")) {
                throw new IllegalArgumentException("cannot process " + order);
            }
            // Reached only after the bad check passed, so failed orders never appear in the list.
            processed.add(order);
        }

        @Override
        protected void processResent(String order) {
            // The prefix lets the test tell records from orders.personal apart from those of
            // orders.
            processed.add("resent " + order);
        }

        @Override
        @KafkaListener(id = "orders", idIsGroup = false, topics = "orders")
        public void listen(String message, Acknowledgment acknowledge,
                           @Header(KafkaHeaders.RECEIVED_MESSAGE_KEY) String key, @Header(KafkaHeaders.OFFSET) String offset,
                           @Header(KafkaHeaders.RECEIVED_PARTITION_ID) int partition, @Header(KafkaHeaders.RECEIVED_TOPIC) String topic,
                           @Header(KafkaHeaders.RECEIVED_TIMESTAMP) long timeStamp) {
            // onMessage takes key, offset and body in that order, not in the order of this
            // method's parameters.
            onMessage(key, offset, message, acknowledge, partition, topic, timeStamp);
        }

        @Override
        @KafkaListener(id = "orders-personal", idIsGroup = false, topics = "orders.personal")
        public void listenPersonalTopic(String message, Acknowledgment acknowledge,
                                        @Header(KafkaHeaders.RECEIVED_MESSAGE_KEY) String key, @Header(KafkaHeaders.OFFSET) String offset,
                                        @Header(KafkaHeaders.RECEIVED_PARTITION_ID) int partition, @Header(KafkaHeaders.RECEIVED_TOPIC) String topic,
                                        @Header(KafkaHeaders.RECEIVED_TIMESTAMP) long timeStamp) {
            // Records from orders.personal go through repeatedMessage, which the test shows ends
            // in processResent.
            repeatedMessage(key, offset, message, acknowledge, partition, topic, timeStamp);
        }
    }

    /** Fails every send while failing is set, as an unreachable errors topic would. */
    public static class SwitchableProducer extends UtilityProducer {
        final AtomicBoolean failing = new AtomicBoolean();

        @Override
        public void send(String topic, String key, String body) throws Exception {
            if (failing.get()) {
                // Thrown before any send, so nothing of this copy reaches the broker.
                throw new IllegalStateException("errors topic unavailable");
            }
            super.send(topic, key, body);
        }
    }

    @Configuration
    @EnableKafka
    static class Config {
        @Bean
        ConsumerFactory<String, String> consumerFactory() {
            // auto.offset.reset earliest lets the group read records sent before it has committed
            // anything.
            return new DefaultKafkaConsumerFactory<>(Map.of("bootstrap.servers", kafka.servers(), "group.id", "orders-app",
                    "auto.offset.reset", "earliest", "key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer",
                    "value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer"));
        }

        @Bean
        KafkaTemplate<String, String> kafkaTemplate() {
            return new KafkaTemplate<>(new DefaultKafkaProducerFactory<>(Map.of("bootstrap.servers", kafka.servers(),
                    "key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
                    "value.serializer", "org.apache.kafka.common.serialization.StringSerializer")));
        }

        @Bean
        UtilityProducer utilityProducer() {
            // Registered as the UtilityProducer the consumer uses; the test fetches it back by its
            // subclass type.
            return new SwitchableProducer();
        }

        @Bean
        ConcurrentKafkaListenerContainerFactory<String, String> kafkaListenerContainerFactory(ConsumerFactory<String, String> consumerFactory) {
            ConcurrentKafkaListenerContainerFactory<String, String> factory = new ConcurrentKafkaListenerContainerFactory<>();
            factory.setConsumerFactory(consumerFactory);
            // Offsets are committed only when the consumer calls acknowledge, which the committed
            // counts in the test observe.
            factory.getContainerProperties().setAckMode(ContainerProperties.AckMode.MANUAL_IMMEDIATE);
            // the failing listener stops its own container, which waits this long for itself
            factory.getContainerProperties().setShutdownTimeout(200);
            return factory;
        }

        @Bean
        OrdersConsumer ordersConsumer() {
            return new OrdersConsumer();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        kafka = new KafkaSupport("orders", "orders.personal", "ConsumerErrors");
        context = new AnnotationConfigApplicationContext(Config.class);
        // Sends must wait until every container has partitions; no offsets are committed yet
        // because no record has been sent.
        await("listeners assigned", () -> kafka.committed("orders-app").size() == 0
                && context.getBean(KafkaListenerEndpointRegistry.class).getListenerContainers().stream()
                        .allMatch(c -> !c.getAssignedPartitions().isEmpty()));
    }

    @AfterAll
    static void stop() {
        // Closing the context first stops the listeners while the broker is still up.
        context.close();
        kafka.close();
    }

    @Test
    void processesForwardsFailuresAndStopsListenersWhenTheErrorCopyFails() throws Exception {
        OrdersConsumer consumer = context.getBean(OrdersConsumer.class);
        SwitchableProducer producer = context.getBean(SwitchableProducer.class);
        KafkaListenerEndpointRegistry registry = context.getBean(KafkaListenerEndpointRegistry.class);

        kafka.send("orders", "k1", " good-1 ");
        kafka.send("orders.personal", "k2", "good-2");
        kafka.send("orders", "k3", "bad-1");
        // Offset 2 on orders means good-1 and bad-1 were both acknowledged, bad-1 after its error
        // copy was sent.
        await("acknowledged", () -> kafka.committed("orders-app", "orders") == 2 && kafka.committed("orders-app", "orders.personal") == 1);
        // Compared as sets because the two containers process on their own threads in no fixed
        // order.
        assertEquals(Set.of("good-1", "resent good-2"), Set.copyOf(consumer.processed), "both listeners run side by side");
        String error = kafka.read("ConsumerErrors", 1).get(0).value();
        assertTrue(error.contains("<EsuError><key>k3</key><value>bad-1</value><offset>1</offset><timeStamp>"), error);
        // errMsg holds only the exception message, with no class name, and no retries element
        // follows.
        assertTrue(error.contains("<topic>orders</topic><consumer>orders-app</consumer>"
                + "<errMsg>cannot process bad-1</errMsg></EsuError>"), error);

        producer.failing.set(true);
        kafka.send("orders", "k4", "bad-2");
        // One failed error copy stops every container in the registry, not only the orders one.
        await("listeners stopped", () -> registry.getListenerContainers().stream().noneMatch(c -> c.isRunning()));
        // bad-2 sits at offset 2; it stays uncommitted, so it is delivered again after the
        // restart.
        assertEquals(2, kafka.committed("orders-app", "orders"), "the failed copy is not acknowledged");

        AtomicBoolean acknowledged = new AtomicBoolean();
        // Calls onMessage directly with a lambda as Acknowledgment, to show that a record arriving
        // while a listener is stopped is neither processed nor acknowledged.
        consumer.onMessage("k5", "9", "good-3", () -> acknowledged.set(true), 0, "orders", 0L);
        assertFalse(acknowledged.get());
        assertFalse(consumer.processed.contains("good-3"), "skipped while a listener is stopped");

        producer.failing.set(false);
        // Offset 3 means bad-2 was redelivered, its error copy succeeded and it was acknowledged.
        await("restarted and redelivered", () -> kafka.committed("orders-app", "orders") == 3);
        await("all listeners running", () -> registry.getListenerContainers().stream().allMatch(c -> c.isRunning()));
        // Executors' default thread factory names threads pool-N-thread-M; once none are left, the
        // restart scheduling has ended.
        await("restart schedulers ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().matches("pool-\\d+-thread-\\d+")));
        // The second error record is the redelivered bad-2 at offset 2.
        assertTrue(kafka.read("ConsumerErrors", 2).get(1).value().contains("<key>k4</key><value>bad-2</value><offset>2</offset>"));
    }
}
