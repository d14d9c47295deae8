/*
 * Sends string-keyed string messages to Kafka through an injected template and blocks until each
 * send completes.
 */
package ru.telralor.emias.esu.lib.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.KafkaTemplate;

public class UtilityProducer {
    private static final Logger LOG = Logger.getLogger(UtilityProducer.class.getName());

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    /**
     * With maxLength 25, a 30-character body becomes its first 24 characters plus "...", 27
     * characters in all.
     */
    protected String bodyForLog(String body, int maxLength) {
        if (body != null && maxLength > 1) {
            if (body.length() > maxLength)
                return body.substring(0, maxLength - 1) + "...";
        }
        return body;
    }

    public void send(String topic, String key, String body) throws Exception {
        LOG.log(Level.INFO, "sending to topic={0} key = {1} body = {2}", new Object[] { topic, key, bodyForLog(body, 25) });
        // Waiting on the future makes a failed send throw to the caller.
        kafkaTemplate.send(topic, key, body).get();
        LOG.log(Level.INFO, "sent!");
    }
}
