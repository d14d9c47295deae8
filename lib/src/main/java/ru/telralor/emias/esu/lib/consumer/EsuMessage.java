/*
 * Plain mutable holder with a getter and a setter for each record field.
 */
package ru.telralor.emias.esu.lib.consumer;

/**
 * One consumed Kafka record as handed to the processor.
 */
public class EsuMessage {

    /**
     * For EsuConsumer this is either the subscribed topic or its topic.groupId companion, since
     * one consumer reads both.
     */
    private String topic;
    private String key;
    private String body;
    /**
     * Partition and offset together locate the record within its topic.
     */
    private int partition;
    private long offset;
    private long timestamp;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
