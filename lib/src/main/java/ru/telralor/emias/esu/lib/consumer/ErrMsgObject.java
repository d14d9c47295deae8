/*
 * Describes a message that failed consumption as a JAXB-mapped bean with root element EsuError,
 * carrying the record's key, value, offset, timestamp, topic, the consumer, the error text and a
 * retry count. Every field is a child element, in the order given by propOrder.
 */
package ru.telralor.emias.esu.lib.consumer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB binds the private fields directly instead of the getters, so the
 * propOrder entries must match the field names exactly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "key",
        "value",
        "offset",
        "timeStamp",
        "topic",
        "consumer",
        "errMsg",
        "retries"
})
@XmlRootElement(name = "EsuError")
public class ErrMsgObject {

    @XmlElement(required = true)
    private String key;
    @XmlElement(required = true)
    private String value;
    @XmlElement(required = true)
    private long offset;
    // This field has no required mark, and as a primitive it is still always written, as 0 when
    // never set.
    private long timeStamp;
    @XmlElement(required = true)
    private String topic;
    @XmlElement(required = true)
    private String consumer;
    @XmlElement(required = true)
    private String errMsg;
    // A null Integer is left out when marshalled, so the retries element appears only after
    // `setRetries` has been given a value.
    private Integer retries;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long value) {
        this.offset = value;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long value) {
        this.timeStamp = value;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String value) {
        this.topic = value;
    }

    public String getConsumer() {
        return consumer;
    }

    public void setConsumer(String value) {
        this.consumer = value;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String value) {
        this.errMsg = value;
    }

    public Integer getRetries() {
        return retries;
    }

    public void setRetries(Integer retries) {
        this.retries = retries;
    }

}
