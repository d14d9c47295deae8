/*
 * Reads a Kafka topic with one or more worker threads, hands each record to a processor, and
 * commits its offset only after the worker has decided the record's outcome. The static config
 * call validates the arguments and fills the consumer settings. The returned builder adds options,
 * and build creates the producer that all workers share. consume then starts the given number of
 * workers, each with its own KafkaConsumer polling one record at a time. On a processing failure a
 * worker either rewinds and retries with a growing pause (ordered mode) or publishes an XML error
 * report and moves on, while pause, resume and stop reach workers through atomic flags.
 */
package ru.telralor.emias.esu.consumer;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.IntrospectionException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;

public class EsuConsumer {
    private static final Logger LOG = Logger.getLogger(EsuConsumer.class.getName());
    
    /**
     * All arguments except processor are checked before any setting is stored. Ordered mode is
     * limited to one thread, so that a single worker sees the records in sequence. The result must
     * be built before consume is called, because build creates the producer that the workers copy.
     */
    public static EsuConsumerConfig config(String bootstrapServers, String groupId, String topic
            , int numberOfThreads, EsuConsumerMessageProcessor processor, boolean orderImportance) {
        EsuTopicConsumerImpl consumer = new EsuConsumer().new EsuTopicConsumerImpl();
        if ((bootstrapServers == null) || (bootstrapServers.isEmpty()))
            throw new IllegalArgumentException("bootstrapServers must be set");
        if ((groupId == null) || (groupId.isEmpty()))
            throw new IllegalArgumentException("groupId must be set");
        if ((topic == null) || (topic.isEmpty()))
            throw new IllegalArgumentException("topic must be set");
        if (numberOfThreads < 1)
            throw new IllegalArgumentException("numberOfThreads must be more or equal to 1");
        if (orderImportance && (numberOfThreads > 1))
            throw new IllegalArgumentException("When orderImportance is true number of threadCount must be 1");
        
        consumer.props.put("bootstrap.servers", bootstrapServers);
        consumer.props.put("group.id", groupId);
        // With auto commit off, offsets move only through the explicit commitSync calls a worker
        // makes once a record has been handled, reported or dropped.
        consumer.props.put("enable.auto.commit", false);
        consumer.props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        consumer.props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        // One record per poll lets a worker seek back and retry exactly the failing record without
        // losing others fetched in the same batch.
        consumer.props.put("max.poll.records", 1);
        // A group with no committed offset starts from the oldest available record.
        consumer.props.put("auto.offset.reset", "earliest");
        
        consumer.topic = topic;
        consumer.groupId = groupId;
        consumer.threadCount = numberOfThreads;
        consumer.processor = processor;
        consumer.orderImportance = orderImportance;
        
        return new EsuConsumerConfig(consumer,bootstrapServers,groupId);
    }
    
    public static class EsuConsumerConfig {
        private final EsuTopicConsumerImpl consumer;
        private final String bootstrapServers;
        private final String groupId;
        /**
         * Producer timeout in milliseconds; it is read only when build creates the producer, so
         * setProducerTimeout has effect only before build.
         */
        private long timeout = 300; //mls
        
        EsuConsumerConfig(EsuTopicConsumerImpl consumer, String bootstrapServers, String groupId) {
            this.consumer = consumer;
            this.bootstrapServers = bootstrapServers;
            this.groupId = groupId;
        }
        
        /**
         * The setters of this builder write straight into the consumer object that build returns.
         */
        public EsuTopicConsumer build() throws IntrospectionException, MalformedObjectNameException, ReflectionException {
            
            configProducer();
            
            return consumer;
        }
        
        public EsuConsumerConfig setPollingInterval(int pollingInterval) {
            consumer.pollingInterval = pollingInterval;
            return this;
        }

        public EsuConsumerConfig setPollingTimeout(int pollingTimeout) {
            consumer.pollingTimeout = pollingTimeout;
            return this;
        }

        public EsuConsumerConfig setConsumerErrorsTopic(String topic) {
            consumer.consumerErrorsTopic = topic;
            return this;
        }
        
        public EsuConsumerConfig setProducerTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }
        
        public EsuConsumerConfig setRetriesLimit(int limit) {
            consumer.retriesLimit = limit;
            return this;
        }
        
        /**
         * Idempotence, acks from all replicas and one in-flight request per connection stop
         * retried sends from duplicating or reordering error reports; client.id reuses the group
         * id.
         */
        private void configProducer(){
            Properties props = new Properties();
            props.put("bootstrap.servers", bootstrapServers);
            props.put("client.id", groupId);
            props.put("timeout.ms", timeout);
            props.put("retries", 3);
            props.put("max.in.flight.requests.per.connection", 1);
            props.put("enable.idempotence", true);
            props.put("acks", "all");
            props.put("linger.ms", 1);
            props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
            props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
            consumer.producer = new KafkaProducer(props);
        }
    }
    
    /**
     * Keeps the settings for all workers, copies them into each worker when consume runs, and
     * passes pause, resume and shutdown on to every started worker.
     */
    private class EsuTopicConsumerImpl implements EsuTopicConsumer {

        private Properties props = new Properties();
        
        private String topic;
        private String groupId;
        private int threadCount;
        private EsuConsumerMessageProcessor processor;
        private int pollingInterval = 300;
        private long pollingTimeout = 300L;//mls
        private boolean orderImportance;
        private String consumerErrorsTopic = "ConsumerErrors";
        
        private KafkaProducer producer;
        /**
         * Workers started by consume; pause, proceed and shutdown act only on these.
         */
        private List<EsuConsumerRunnable> consumerList = new ArrayList<>();
        
        /**
         * In ordered mode this is how many times a failed record is retried before it is reported.
         * In unordered mode any positive value sends failures to the errors topic, and zero only
         * logs them.
         */
        private int retriesLimit = 5;
        /**
         * Set by shutdown; after that, pause and proceed throw instead of flagging the stopped
         * workers.
         */
        private AtomicBoolean stopped = new AtomicBoolean(false);
        
        @Override
        public void consume() {
            
            // Each call starts threadCount more workers. They share one props object and one
            // producer, but each gets its own KafkaConsumer, since a KafkaConsumer is not meant to
            // be used from several threads.
            for (int i = 0; i < threadCount; i++) {
                EsuConsumerRunnable consumerRunnable = new EsuConsumerRunnable();

                consumerRunnable.consumer = new KafkaConsumer<>(this.props);
                
                ArrayList<String> topics = new ArrayList<>();
                topics.add(this.topic);
                // without strict ordering the consumer also reads its own per-group topic
                if (!orderImportance) {
                    // The group topic joins the main topic and the group id with a dot; for
                    // example orders and billing give orders.billing.
                    String individualTopic = this.topic + "." + this.groupId;
                    topics.add(individualTopic);
                }
                consumerRunnable.consumer.subscribe(topics);
                consumerRunnable.consumer.commitSync();
                
                consumerRunnable.processor = this.processor;
                consumerRunnable.pollingInterval = this.pollingInterval;
                consumerRunnable.pollingTimeout = this.pollingTimeout;
                consumerRunnable.orderImportance = this.orderImportance;
                consumerRunnable.consumerErrorsTopic = this.consumerErrorsTopic;
                consumerRunnable.groupId = this.groupId;
                consumerRunnable.kafkaProducer = this.producer;
                consumerRunnable.retriesLimit = this.retriesLimit;
                
                Thread thread = new Thread(consumerRunnable);

                thread.start();
                consumerList.add(consumerRunnable);
            }
        }
        
        @Override
        public synchronized void pause() {
            if (stopped.get())
                throw new RuntimeException("Consumer " + this.toString() + " has already been stopped");
            for (EsuConsumerRunnable consumer : consumerList) {
                consumer.pause();
            }
            LOG.log(Level.INFO, "Consumer " + this.toString() + " paused");
        }

        @Override
        public synchronized void proceed() {
            if (stopped.get())
                throw new RuntimeException("Consumer " + this.toString() + " has already been stopped");
            for (EsuConsumerRunnable consumer : consumerList) {
                consumer.proceed();
            }
            LOG.log(Level.INFO, "Consumer " + this.toString() + " proceed");
        }
        
        /**
         * Workers are flagged, not joined: each leaves its loop after its current pass and closes
         * its own KafkaConsumer, whereas the shared producer is closed here at once.
         */
        @Override
        public synchronized void shutdown() {            
            for (EsuConsumerRunnable consumer : consumerList) {
                consumer.stop();
            }
            stopped.set(true);            
            producer.close();
            LOG.log(Level.INFO, "Consumer " + this.toString() + " stopped");
        }
        
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }
    
    /**
     * Each pass takes the partition positions, polls at most one record, then processes and
     * commits it, then sleeps pollingInterval. The positions taken before the poll are where the
     * worker seeks back to when a record must be read again.
     */
    private class EsuConsumerRunnable implements Runnable {

        private KafkaConsumer<String, String> consumer;

        private EsuConsumerMessageProcessor processor;

        private int pollingInterval;
        private long pollingTimeout;
        private boolean orderImportance;
        private int retriesLimit;
        private String consumerErrorsTopic;
        private String groupId;
        private KafkaProducer kafkaProducer;
        
        /**
         * The controlling thread writes these flags and the worker loop reads them. stop ends the
         * loop, while pause skips polling but keeps the sleep.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);
        private AtomicBoolean pause = new AtomicBoolean(false);

        @Override
        public void run() {

            stop.set(false);
            pause.set(false);
            
            // This local copy grows on each ordered-mode retry and returns to the field's base
            // value on success or after giving up.
            int pollingInterval = this.pollingInterval;
            int retries = 0;

            while (!stop.get()) {
                try {
                    if (!pause.get()) {
                        // Positions before polling; an empty map means that no partition is
                        // assigned yet.
                        Map<TopicPartition, Long> initialPositions = getPositions();
                        
                        if (initialPositions.size() == 0) {
                            // A short poll lets the group assign partitions. Seeking to the
                            // committed offsets afterwards means any record this poll fetched is
                            // read again by the next poll.
                            consumer.poll(
                                    10L //mls
                            );
                            initialPositions = getCommittedPositions();
                            setPositions(initialPositions);
                            consumer.commitSync();
                        }

                        try {
                            // With max.poll.records set to 1, this returns at most one record, so
                            // the loop body runs zero or one times.
                            ConsumerRecords<String, String> records = consumer.poll(pollingTimeout);
                            for (ConsumerRecord<String, String> record : records) {
                                // A partition assigned during this poll has no position taken
                                // before it; the record's offset is one.
                                initialPositions.putIfAbsent(new TopicPartition(record.topic(), record.partition()), record.offset());
                                EsuMessage esuMessage = new EsuMessage();
                                esuMessage.setTopic(record.topic());
                                esuMessage.setKey(record.key());
                                esuMessage.setBody(record.value());
                                esuMessage.setPartition(record.partition());
                                esuMessage.setOffset(record.offset());
                                esuMessage.setTimestamp(record.timestamp());

                                try {
                                    processor.process(esuMessage);
                                    // Commits the position after this record, so the group does
                                    // not receive it again.
                                    consumer.commitSync();
                                    if (orderImportance) {
                                        pollingInterval = this.pollingInterval;
                                        retries = 0;
                                    }
                                } catch (Throwable ex) {
                                    String errMessage = "Exception when processing ESU message from topic="+esuMessage.getTopic()+" "+
                                            "partition="+esuMessage.getPartition()+" offset="+esuMessage.getOffset()+" with key="+
                                            esuMessage.getKey();
                                    // Ordered example with base 300 and limit 5: failures one to
                                    // five seek back and sleep 600, 900, 1200, 1500 and 1800 ms
                                    // before the next try. The sixth failure finds retries equal
                                    // to 5, so the record is reported with retries 0 and
                                    // committed, and the interval returns to 300.
                                    if (orderImportance) {
                                        if (retries < retriesLimit) {
                                            // rewind so the same record is retried after a longer pause
                                            setPositions(initialPositions);
                                            LOG.log(Level.WARNING, errMessage, ex);
                                            pollingInterval = pollingInterval+this.pollingInterval;
                                            retries++;
                                            // With one record per poll, this ends the pass, and
                                            // the sleep below then uses the grown interval.
                                            continue;
                                        } else {
                                            LOG.log(Level.SEVERE, errMessage, ex);
                                            retries = 0;
                                            pollingInterval = this.pollingInterval;
                                            sendToConsumerErrorsTopic(esuMessage, ex, 0);
                                            consumer.commitSync();
                                        }
                                    } else {
                                        // Unordered mode never retries locally. The record is
                                        // reported with the configured limit as its retries value
                                        // or, with a limit of zero, only logged, and it is
                                        // committed in both cases.
                                        if (retriesLimit > 0) {
                                            LOG.log(Level.WARNING, errMessage, ex);
                                            sendToConsumerErrorsTopic(esuMessage, ex, retriesLimit);
                                            consumer.commitSync();
                                        } else {
                                            LOG.log(Level.SEVERE, errMessage, ex);
                                            consumer.commitSync();
                                        }
                                    }
                                }
                            }
                        } catch (Throwable ex) {
                            // Any failure in poll, processing, reporting or commit seeks back to
                            // the positions taken before the poll, so the record is read again;
                            // this includes a failed send to the errors topic.
                            setPositions(initialPositions);
                            throw ex;
                        }
                    }
                    // This is also reached while paused, so a paused worker wakes every interval
                    // to check its flags. An interrupt here is caught and logged below, and only
                    // the stop flag ends the loop.
                    Thread.sleep(pollingInterval);
                } catch (Throwable ex) {
                    // Logs the topic of the first assigned partition, or none with no assignment.
                    String topic = consumer.assignment().isEmpty() ? "" : consumer.assignment().iterator().next().topic();
                    // After a logged failure the sleep is skipped, so the next pass starts at
                    // once.
                    LOG.log(Level.SEVERE, "ESU Consumer exception in topic " + topic, ex);
                }
            }
            // Closed on the worker's own thread once the stop flag has been seen.
            consumer.close();
        }
        
        /**
         * The fetch position of each assigned partition, which is the offset of the next record to
         * be read.
         */
        private Map<TopicPartition, Long> getPositions() {
            Map<TopicPartition, Long> positions = new HashMap<>();
            
            for (TopicPartition partition : consumer.assignment()) {
                long offset = consumer.position(partition);
                positions.put(partition, offset);
            }
            
            return positions;
        }
        
        /**
         * Uses the committed offset of each assigned partition, or the partition's end offset when
         * the group has none. Seeking to this map therefore skips the records already in an
         * uncommitted partition.
         */
        private Map<TopicPartition, Long> getCommittedPositions() {
            Collection<TopicPartition> assignment = consumer.assignment();
            
            Map<TopicPartition, Long> positions = new HashMap<>();
            
            Map<TopicPartition, Long> endOffsets = consumer.endOffsets(assignment);
            
            for (TopicPartition partition : assignment) {
                OffsetAndMetadata offsetAndMetadata = consumer.committed(partition);
                long offset;
                if (offsetAndMetadata != null)
                    offset = offsetAndMetadata.offset();
                else
                    offset = endOffsets.get(partition);
                positions.put(partition, offset);
            }
            
            return positions;
        }
        
        /**
         * Seeks take effect on the next poll; an empty map changes nothing.
         */
        private void setPositions(Map<TopicPartition, Long> positions) {
            for (Map.Entry<TopicPartition, Long> entry : positions.entrySet()) {
                consumer.seek(entry.getKey(), entry.getValue());
            }
        }
        
        /**
         * Blocks on get until the send completes, so a failed send throws to the caller, which
         * seeks back instead of committing. Each report gets a random UUID as its key.
         */
        private void sendToConsumerErrorsTopic(EsuMessage message, Throwable ex, int retries) 
                throws JAXBException, ExecutionException, InterruptedException {
            String errMsgBody = renderErrMsg(
                    message.getKey(), 
                    message.getBody(), 
                    message.getOffset(), 
                    message.getTimestamp(), 
                    message.getTopic(), 
                    groupId, 
                    ex.toString(), 
                    retries
            );            
            LOG.log(Level.INFO, "Sending failed message with key " + message.getKey() + " to topic " + consumerErrorsTopic);
            kafkaProducer.send(new ProducerRecord<>(
                    consumerErrorsTopic, 
                    UUID.randomUUID().toString(), 
                    errMsgBody)
            ).get();            
        }

        /**
         * Called from the controlling thread; the loop sees the flag on its next pass.
         */
        void pause() {
            pause.set(true);
        }

        void proceed() {
            pause.set(false);
        }

        void stop() {
            stop.set(true);
        }
    }
    
    /**
     * Builds the report and marshals it to XML, creating a new JAXBContext for every report.
     */
    private static String renderErrMsg(String key, String body, long offset, long ts,
                                   String topic, String consumer, String errMsg, Integer retries) throws JAXBException {
        ErrMsgObject emo = new ErrMsgObject();
        emo.setKey(key);
        emo.setValue(body);
        emo.setOffset(offset);
        emo.setTimeStamp(ts);
        emo.setTopic(topic);
        emo.setConsumer(consumer);
        emo.setErrMsg(errMsg);
        emo.setRetries(retries);
        JAXBContext jaxbContext = JAXBContext.newInstance(ErrMsgObject.class);
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        StringWriter sw = new StringWriter();
        jaxbMarshaller.marshal(emo, sw);
        return sw.toString();
    }
}
