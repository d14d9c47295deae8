/*
 * Checks that SASL authorization settings given to the consumer builder work both for the consumer
 * and for the producer that forwards failed messages to the errors topic, and that custom
 * properties reach the consumer. The shared broker helper is built once and closed after all
 * tests.
 */
package ru.telralor.emias.esu.lib.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telralor.emias.esu.lib.KafkaSupport.await;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import ru.telralor.emias.esu.lib.AuthorizationProps;
import ru.telralor.emias.esu.lib.KafkaSupport;

class AuthorizationPropsTest {

    static KafkaSupport kafka = new KafkaSupport("secure", "secure.g-auth", "secure-errors");

    @AfterAll
    static void stop() {
        kafka.close();
    }

    @Test
    void authorizationReachesConsumerAndErrorsProducerAndCustomPropertiesReachConsumer() throws Exception {
        Recorder recorder = new Recorder();
        Properties custom = new Properties();
        custom.put("client.id", "esu-custom-client");
        EsuTopicConsumer consumer = EsuConsumer.config(kafka.saslServers(), "g-auth", "secure", 1, recorder)
                .setAuthorizationProps(new AuthorizationProps(KafkaSupport.JAAS + ";").setSecurityProtocol("SASL_PLAINTEXT")
                        .setSaslMechanism("PLAIN"))
                .setCustomProperties(custom).setConsumerErrorsTopic("secure-errors").setPollingInterval(50).build();
        consumer.consume();
        // The group counts as joined once it has committed offsets on two topics, secure and
        // secure.g-auth, which needs a working SASL connection.
        await("joined over SASL", () -> kafka.committed("g-auth").size() == 2);
        // The client.id from the custom properties shows up as the group member's client id.
        assertEquals("esu-custom-client", kafka.members("g-auth").iterator().next().clientId());

        // A body starting with "skip" makes Recorder throw the do-not-retry exception, so the
        // message is committed and forwarded to secure-errors by the authorized producer.
        kafka.send("secure", "k1", "skip-s");
        await("committed", () -> kafka.committed("g-auth", "secure") == 1);
        consumer.shutdown();
        String error = kafka.read("secure-errors", 1).get(0).value();
        assertTrue(error.contains("<value>skip-s</value>"), error);
    }
}
