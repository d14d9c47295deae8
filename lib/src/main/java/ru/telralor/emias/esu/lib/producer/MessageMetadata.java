/*
 * Holds where a published message ended up: its key, offset, partition and timestamp, as built by
 * EsuProducer.publish from the send result. The setters are private, so outside code can only read
 * the values given to the constructor.
 */
package ru.telralor.emias.esu.lib.producer;

public class MessageMetadata {

    private String key;
    private Long offset;
    private Integer partition;
    private Long timestamp;

    public MessageMetadata(String key, Long offset, Integer partition, Long timestamp) {
        this.key = key;
        this.offset = offset;
        this.partition = partition;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    private void setKey(String key) {
        this.key = key;
    }

    public Long getOffset() {
        return offset;
    }

    private void setOffset(Long offset) {
        this.offset = offset;
    }

    public Integer getPartition() {
        return partition;
    }

    private void setPartition(Integer partition) {
        this.partition = partition;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    private void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
