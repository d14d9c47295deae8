/*
 * Builds and runs multi-threaded Kafka consumers that pass records to an
 * `EsuConsumerMessageProcessor`. `config` checks the required arguments and returns an
 * `EsuConsumerConfig` builder. Its setters either write straight into the hidden
 * `EsuTopicConsumerImpl` or adjust builder fields. `build` fills the consumer's Kafka properties,
 * creates the shared error producer if none exists yet, and returns that implementation. `consume`
 * must then be called to start the threads, after which `pause`, `proceed` and `shutdown` flip
 * flags that each thread checks on its next loop. `offsetReset` is separate: it commits chosen
 * offsets for a group.
 */
package ru.telralor.emias.esu.lib.consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.TopicPartition;
import org.jetbrains.annotations.Nullable;

import ru.telralor.emias.esu.lib.AuthorizationProps;

public class EsuConsumer {
    private static final Logger LOG = Logger.getLogger(EsuConsumer.class.getName());

    /**
     * One producer is shared by every consumer built in this class loader. The first `build`
     * creates it, and later builds reuse it, so their server, timeout and authorization settings
     * do not reach it.
     */
    private static KafkaProducer<String, String> producer;

    /**
     * Creates the implementation object, then throws IllegalArgumentException for a null or empty
     * server list, group or topic, or for fewer than one thread.
     */
    public static EsuConsumerConfig config(
            String bootstrapServers,
            String groupId,
            String topic,
            int numberOfThreads,
            EsuConsumerMessageProcessor processor) {
        EsuTopicConsumerImpl consumer = new EsuTopicConsumerImpl();
        if (bootstrapServers == null || bootstrapServers.isEmpty()) throw new IllegalArgumentException("bootstrapServers must be set");
        if (groupId == null || groupId.isEmpty()) throw new IllegalArgumentException("groupId must be set");
        if (topic == null || topic.isEmpty()) throw new IllegalArgumentException("topic must be set");
        if (numberOfThreads < 1) throw new IllegalArgumentException("numberOfThreads must be more or equal to 1");
        return new EsuConsumerConfig (consumer, bootstrapServers, groupId, topic, numberOfThreads, processor);
    }

    public static class EsuConsumerConfig {
        private final String topic;
        private final EsuTopicConsumerImpl consumer;
        private final String bootstrapServers;
        private final String groupId;
        private final EsuConsumerMessageProcessor processor;
        /**
         * Becomes the producer's timeout.ms, and only if this builder's `build` is the one that
         * creates the shared producer.
         */
        private long timeout = 300;
        /**
         * 270000 ms is 270 s; this value is also the exclusive upper bound checked by
         * `setInitialRetriesDelay`.
         */
        private int sessionTimeoutMs = 270000;
        /**
         * With the default of 1, each poll returns at most one record, so the processor wrapper
         * receives single-element arrays.
         */
        private int maxPollRecords = 1;
        private int numberOfThreads;
        private AuthorizationProps authorizationProps;
        /**
         * Applied last in `configConsumer`, so any key here overrides both the defaults and the
         * authorization settings.
         */
        private Properties properties = new Properties();

        private EsuConsumerConfig(
                EsuTopicConsumerImpl consumer,
                String bootstrapServers,
                String groupId,
                String topic,
                int numberOfThreads,
                EsuConsumerMessageProcessor processor) {
            this.topic = topic;
            this.consumer = consumer;
            this.bootstrapServers = bootstrapServers;
            this.groupId = groupId;
            this.processor = processor;
            this.numberOfThreads = numberOfThreads;
        }

        /**
         * Fills the consumer first and then the producer, and returns the same instance on every
         * call, so all builder setters must run before this.
         */
        public EsuTopicConsumer build() {
            configConsumer();
            configProducer();
            return consumer;
        }

        public EsuConsumerConfig setPollingInterval(int pollingInterval) {
            consumer.pollingInterval = pollingInterval;
            return this;
        }

        /**
         * Passed to `poll` as a timeout in milliseconds.
         */
        public EsuConsumerConfig setPollingTimeout(int pollingTimeout) {
            consumer.pollingTimeout = pollingTimeout;
            return this;
        }

        /**
         * Default "ConsumerErrors"; passed to each thread's processor wrapper together with the
         * shared producer.
         */
        public EsuConsumerConfig setConsumerErrorsTopic(String topic) {
            consumer.consumerErrorsTopic = topic;
            return this;
        }

        public EsuConsumerConfig setProducerTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Default 5; passed to each thread's processor wrapper.
         */
        public EsuConsumerConfig setRetriesLimit(int limit) {
            consumer.retriesLimit = limit;
            return this;
        }

        public EsuConsumerConfig setMaxPollRecords(int maxPollRecords) {
            this.maxPollRecords = maxPollRecords;
            return this;
        }

        public EsuConsumerConfig setAuthorizationProps(AuthorizationProps authorizationProps) {
            this.authorizationProps = authorizationProps;
            return this;
        }

        /*
         * Any properties can be set through this
         */
        public EsuConsumerConfig setCustomProperties(Properties customProperties) {
            if (customProperties != null) {
                this.properties = customProperties;
            }
            return this;
        }

        /*
         * This sets the time to detect consumer failures when using Kafka's group management facility
         */
        public EsuConsumerConfig setSessionTimeoutMs(int sessionTimeoutMs) {
            this.sessionTimeoutMs = sessionTimeoutMs;
            return this;
        }

        /*
         * The initial delay before a retry is made
         */
        public EsuConsumerConfig setInitialRetriesDelay(int initialRetriesDelay) {
            if (initialRetriesDelay >= sessionTimeoutMs)
                throw new IllegalArgumentException("initialRetriesDelay cannot be greater than sessionTimeoutMs (" + sessionTimeoutMs + ")");
            consumer.initialRetriesDelay = initialRetriesDelay;
            return this;
        }

        /**
         * Builds the properties in three layers: fixed defaults, then authorization, then custom
         * properties, each later layer winning. Auto-commit is off, so offsets move only through
         * explicit commits. With "latest" reset, a group with no committed offset starts at the
         * end of the topic.
         */
        private void configConsumer () {
            consumer.props.put("bootstrap.servers", bootstrapServers);
            consumer.props.put("group.id", groupId);
            consumer.props.put("enable.auto.commit", false);
            consumer.props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
            consumer.props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
            consumer.props.put("max.poll.records", maxPollRecords);
            consumer.props.put("auto.offset.reset", "latest");
            consumer.props.put("session.timeout.ms", sessionTimeoutMs);

            if (authorizationProps != null) {
                authorizationProps.fillProps(consumer.props);
            }
            consumer.props.putAll(properties);

            // Copies the builder state into the implementation so `consume` can pass it on to each
            // thread.
            consumer.topic = topic;
            consumer.groupId = groupId;
            consumer.threadCount = numberOfThreads;
            consumer.processor = processor;
            consumer.sessionTimeoutMs = sessionTimeoutMs;
        }

        /**
         * The class lock keeps concurrent builds from creating two producers. Idempotence with
         * acks=all and one in-flight request preserves send order across its 3 retries. Custom
         * properties are not applied here, only the authorization settings.
         */
        private void configProducer () {
            synchronized (EsuConsumerConfig.class) {
                if (producer == null) {
                    Properties props = new Properties();
                    props.put("bootstrap.servers", bootstrapServers);
                    props.put("client.id", groupId + "KafkaConsumerErrorsProducer");

                    props.put("timeout.ms", timeout);
                    props.put("retries", 3);
                    props.put("max.in.flight.requests.per.connection", 1);
                    props.put("enable.idempotence", true);
                    props.put("acks", "all");
                    props.put("linger.ms", 1);
                    props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
                    props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");

                    if (authorizationProps != null) {
                        authorizationProps.fillProps(props);
                    }

                    producer = new KafkaProducer<>(props);
                }
            }
        }
    }

    /**
     * Receives its settings from `EsuConsumerConfig`. It keeps the runnables started by `consume`
     * in `consumerList` so the control methods can reach them.
     */
    private static class EsuTopicConsumerImpl implements EsuTopicConsumer {
        private int initialRetriesDelay          = 300;
        private Properties props                 = new Properties();
        private String topic;
        private String groupId;
        private int threadCount;
        private EsuConsumerMessageProcessor processor;
        private int pollingInterval              = 300;
        private long pollingTimeout              = 300;
        private String consumerErrorsTopic       = "ConsumerErrors";
        private List<EsuConsumerRunnable> consumerList = new ArrayList<>();
        private int retriesLimit                 = 5;
        /**
         * Set by `shutdown`; afterwards `pause` and `proceed` throw, while `consume` does not
         * check it.
         */
        private AtomicBoolean stopped            = new AtomicBoolean(false);
        private int sessionTimeoutMs;

        @Override
        public void consume() {
            // Each call starts threadCount new threads, and a second call adds more threads rather
            // than replacing the first ones. Nothing is created if `build` has not filled props
            // and the producer first.
            for (int i = 0; i < threadCount; i++) {
                EsuConsumerRunnable consumerRunnable = new EsuConsumerRunnable();
                // Each thread gets its own KafkaConsumer. It is created and subscribed on the
                // caller's thread and then used only by the started thread, with Thread.start
                // ordering the hand-off.
                consumerRunnable.consumer = new KafkaConsumer<>(props);
                ArrayList<String> topics = new ArrayList<>();
                topics.add(topic);
                // Subscribes to the shared topic and to a group-specific one. For example, topic
                // "orders" and group "g1" also subscribe to "orders.g1".
                String individualTopic = topic + "." + groupId;
                topics.add(individualTopic);
                consumerRunnable.consumer.subscribe(topics);
                consumerRunnable.consumer.commitSync();
                consumerRunnable.processor = processor;
                consumerRunnable.pollingInterval = pollingInterval;
                consumerRunnable.pollingTimeout = pollingTimeout;
                consumerRunnable.consumerErrorsTopic = consumerErrorsTopic;
                consumerRunnable.groupId = groupId;
                consumerRunnable.kafkaProducer = producer;
                consumerRunnable.retriesLimit = retriesLimit;
                consumerRunnable.sessionTimeoutMs = sessionTimeoutMs;
                consumerRunnable.initialRetriesDelay = initialRetriesDelay;
                // The threads are not daemon threads, so they keep the JVM alive until `shutdown`
                // stops them.
                Thread thread = new Thread(consumerRunnable);
                thread.start();
                consumerList.add(consumerRunnable);
            }
        }

        @Override
        public synchronized void pause() {
            if (this.stopped.get())
                throw new RuntimeException("Consumer "+this.toString() + " has already been stopped");
            for (EsuConsumerRunnable consumer: consumerList) {
                consumer.pause();
            }
            LOG.log(Level.INFO, "Consumer "+this.toString() + " paused");
        }

        @Override
        public synchronized void proceed() {
            if (this.stopped.get())
                throw new RuntimeException("Consumer "+this.toString() + " has already been stopped");
            for (EsuConsumerRunnable consumer: consumerList) {
                consumer.proceed();
            }
            LOG.log(Level.INFO, "Consumer "+this.toString() + " proceed");
        }

        @Override
        public synchronized void shutdown() {
            for (EsuConsumerRunnable consumer: consumerList) {
                consumer.stop();
            }
            this.stopped.set(true);
            LOG.log(Level.INFO, "Consumer "+this.toString() + " stopped");
        }
    }

    /**
     * Commits the given offsets for groupId through a temporary consumer that never subscribes.
     * The map's keys are partition numbers and its values are offsets: {0: 100, 1: 250} on topic
     * "t" commits t-0 at 100 and t-1 at 250. The consumer is closed even if the commit throws.
     */
    public static void offsetReset(String bootstrapServers, String groupId, String topicName, Map<Integer, Long> partitionOffsetMap, @Nullable AuthorizationProps authorizationProps) {
        Properties props = new Properties();
        props.put("bootstrap.servers", bootstrapServers);
        props.put("group.id", groupId);
        props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");

        if (authorizationProps != null) {
            authorizationProps.fillProps(props);
        }

        KafkaConsumer<String, String> kafkaConsumer = new KafkaConsumer<>(props);

        Map<TopicPartition, OffsetAndMetadata> offsets = new HashMap<>();

        for (Map.Entry<Integer, Long> partitionOffsetEntry : partitionOffsetMap.entrySet()){
            offsets.put(new TopicPartition(topicName, partitionOffsetEntry.getKey()),
                    new OffsetAndMetadata(partitionOffsetEntry.getValue()));
        }

        try {
            kafkaConsumer.commitSync(offsets);
        } finally {
            kafkaConsumer.close();
        }
    }
}
