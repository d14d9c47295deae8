/*
 * Walks through both consumer APIs on one EmbeddedKafkaBroker whose topics each have one
 * partition. First an unordered EsuConsumer in group esu-example reads referrals and its companion
 * referrals.esu-example; main waits until the group has committed on both before sending, then
 * blocks in printErrorRecords until the failing record's error copy is on ConsumerErrors. Next two
 * visits are sent before the Spring context with VisitsConsumer exists, and its group visits-app
 * reads them from the start; printErrorRecords waits for the second error record before the
 * context closes. The broker is destroyed last, in finally.
 */
package ru.telralor.emias.examples.esu;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.kafka.support.KafkaHeaders;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.messaging.handler.annotation.Header;

import ru.telralor.emias.esu.consumer.EsuConsumer;
import ru.telralor.emias.esu.consumer.EsuConsumerMessageProcessor;
import ru.telralor.emias.esu.consumer.EsuMessage;
import ru.telralor.emias.esu.consumer.EsuTopicConsumer;
import ru.telralor.emias.esu.lib.consumer.AbstractGuaranteedConsumer;
import ru.telralor.emias.esu.lib.utils.UtilityProducer;

/**
 * Starts a broker, consumes one good and one failing message with EsuConsumer and then with a
 * Spring-configured AbstractGuaranteedConsumer, and prints what was processed and the error records.
 */
public class EsuExample {

    /**
     * Static because SpringConfig's beans read it and Spring builds that class without arguments.
     */
    static String servers;

    public static void main(String[] args) throws Exception {
        // the consumers log each failure with its stack trace; this example prints its own lines
        Logger.getLogger("").getHandlers()[0].setLevel(Level.OFF);
        // One broker, no controlled shutdown and one partition per topic, which is why
        // printErrorRecords reads partition 0 only.
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, 1, "referrals", "referrals.esu-example",
                "visits", "visits.personal", "ConsumerErrors");
        // Starts the broker; its address is only known after this call.
        broker.afterPropertiesSet();
        servers = broker.getBrokersAsString();
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", servers),
                new StringSerializer(), new StringSerializer());
             AdminClient admin = AdminClient.create(Map.<String, Object>of("bootstrap.servers", servers))) {

            System.out.println("== EsuConsumer");
            EsuTopicConsumer consumer = EsuConsumer.config(servers, "esu-example", "referrals", 1, new EsuConsumerMessageProcessor() {
                @Override
                public void process(EsuMessage m) {
                    System.out.printf("processor got topic=%s key=%s body=%s partition=%d offset=%d timestamp=%d%n",
                            m.getTopic(), m.getKey(), m.getBody(), m.getPartition(), m.getOffset(), m.getTimestamp());
                    if (m.getBody().contains("unknown")) {
                        throw new IllegalArgumentException("no such clinic in " + m.getBody());
                    }
                }
            }, false).setRetriesLimit(3).build();
            consumer.consume();
            // a new group starts after the messages already there, so wait until it has joined
            while (admin.listConsumerGroupOffsets("esu-example").partitionsToOffsetAndMetadata().get().size() < 2) {
                Thread.sleep(100);
            }
            // get() waits for each send, so r-1 is written before r-2.
            producer.send(new ProducerRecord<>("referrals", "r-1", "referral to clinic 12")).get();
            producer.send(new ProducerRecord<>("referrals", "r-2", "referral to unknown clinic")).get();
            // Also the wait for the consumer: this returns only once the error copy of r-2 exists.
            printErrorRecords(1);
            consumer.shutdown();

            System.out.println("== AbstractGuaranteedConsumer in a Spring context");
            // Sent before the context starts; auto.offset.reset earliest in SpringConfig makes the
            // new group read them.
            producer.send(new ProducerRecord<>("visits", "v-1", "visit 2024-05-01")).get();
            producer.send(new ProducerRecord<>("visits", "v-2", "visit never")).get();
            try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringConfig.class)) {
                // Count 2 asks for the second record on ConsumerErrors, which follows the one for
                // r-2 and belongs to v-2.
                printErrorRecords(2);
            }
        } finally {
            broker.destroy();
        }
    }

    /**
     * Reads without a group by assigning partition 0 directly, seeks to offset count minus 1 and
     * polls until a record arrives, printing only that one; with count 2 it seeks to offset 1.
     */
    static void printErrorRecords(int count) {
        try (KafkaConsumer<String, String> reader = new KafkaConsumer<>(Map.of("bootstrap.servers", servers),
                new StringDeserializer(), new StringDeserializer())) {
            TopicPartition errors = new TopicPartition("ConsumerErrors", 0);
            reader.assign(List.of(errors));
            reader.seek(errors, count - 1);
            while (true) {
                for (var record : reader.poll(Duration.ofMillis(200))) {
                    System.out.println("ConsumerErrors got: " + record.value());
                    return;
                }
            }
        }
    }

    public static class VisitsConsumer extends AbstractGuaranteedConsumer<String> {

        public VisitsConsumer() {
            super(String.class);
        }

        @Override
        protected String convert(String body) {
            // Drops the "visit " prefix, so "visit never" becomes never; a body shorter than the
            // prefix makes substring throw.
            return body.substring("visit ".length());
        }

        @Override
        protected void process(String date) {
            System.out.println("VisitsConsumer processes visit on " + date);
            // never is the failing case that produces the second error record.
            if (date.equals("never")) {
                throw new IllegalArgumentException("visit has no date");
            }
        }

        @Override
        @KafkaListener(id = "visits", idIsGroup = false, topics = "visits")
        public void listen(String message, Acknowledgment acknowledge,
                           @Header(KafkaHeaders.RECEIVED_MESSAGE_KEY) String key, @Header(KafkaHeaders.OFFSET) String offset,
                           @Header(KafkaHeaders.RECEIVED_PARTITION_ID) int partition, @Header(KafkaHeaders.RECEIVED_TOPIC) String topic,
                           @Header(KafkaHeaders.RECEIVED_TIMESTAMP) long timeStamp) {
            onMessage(key, offset, message, acknowledge, partition, topic, timeStamp);
        }

        @Override
        @KafkaListener(id = "visits-personal", idIsGroup = false, topics = "visits.personal")
        public void listenPersonalTopic(String message, Acknowledgment acknowledge,
                                        @Header(KafkaHeaders.RECEIVED_MESSAGE_KEY) String key, @Header(KafkaHeaders.OFFSET) String offset,
                                        @Header(KafkaHeaders.RECEIVED_PARTITION_ID) int partition, @Header(KafkaHeaders.RECEIVED_TOPIC) String topic,
                                        @Header(KafkaHeaders.RECEIVED_TIMESTAMP) long timeStamp) {
            // Records from visits.personal go through repeatedMessage instead of onMessage.
            repeatedMessage(key, offset, message, acknowledge, partition, topic, timeStamp);
        }
    }

    @Configuration
    @EnableKafka
    public static class SpringConfig {
        @Bean
        public ConsumerFactory<String, String> consumerFactory() {
            // The deserializer instances passed here stand in for key and value deserializer
            // settings in the map.
            return new DefaultKafkaConsumerFactory<>(Map.of("bootstrap.servers", servers, "group.id", "visits-app",
                    "auto.offset.reset", "earliest"), new StringDeserializer(), new StringDeserializer());
        }

        @Bean
        public KafkaTemplate<String, String> kafkaTemplate() {
            return new KafkaTemplate<>(new DefaultKafkaProducerFactory<>(Map.of("bootstrap.servers", servers),
                    new StringSerializer(), new StringSerializer()));
        }

        @Bean
        public UtilityProducer utilityProducer() {
            return new UtilityProducer();
        }

        @Bean
        public ConcurrentKafkaListenerContainerFactory<String, String> kafkaListenerContainerFactory() {
            ConcurrentKafkaListenerContainerFactory<String, String> factory = new ConcurrentKafkaListenerContainerFactory<>();
            // Inside a @Configuration class this call returns the consumerFactory bean rather than
            // a new factory.
            factory.setConsumerFactory(consumerFactory());
            // Offsets are committed only when VisitsConsumer acknowledges a record.
            factory.getContainerProperties().setAckMode(ContainerProperties.AckMode.MANUAL_IMMEDIATE);
            return factory;
        }

        @Bean
        public VisitsConsumer visitsConsumer() {
            return new VisitsConsumer();
        }
    }
}
