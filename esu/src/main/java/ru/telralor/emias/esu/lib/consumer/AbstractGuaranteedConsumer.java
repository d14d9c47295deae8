package ru.telralor.emias.esu.lib.consumer;

import java.io.StringWriter;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.config.KafkaListenerEndpointRegistry;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.listener.MessageListenerContainer;
import org.springframework.kafka.support.Acknowledgment;

import ru.telralor.emias.esu.lib.utils.ErrMsgObject;
import ru.telralor.emias.esu.lib.utils.HelperContainerRestart;
import ru.telralor.emias.esu.lib.utils.UtilityProducer;

/**
 * Base for Kafka listeners that must not lose a message: a message whose processing fails is
 * copied to the error topic before it is acknowledged, and if that copy fails, the offset is left
 * unacknowledged and all containers are stopped for a while.
 */
public abstract class AbstractGuaranteedConsumer<T> {
    static final Logger LOG = Logger.getLogger(AbstractGuaranteedConsumer.class.getName());
    
    protected final Class<T> classTo;

    /**
     * Pause in milliseconds before containers restart after a critical error; null makes
     * HelperContainerRestart use 15000.
     */
    Integer resumeTime;

    @Inject
    KafkaListenerEndpointRegistry kafkaListenerEndpointRegistry;
    @Inject
    UtilityProducer producer;
    @Autowired
    ConsumerFactory<String, String> consumerFactory;

    public AbstractGuaranteedConsumer(Class<T> classTo) {
            this.classTo = classTo;

    }

    /**
     * Этот хук вызывается в самом начале обработки, и позволяет отфильтровать не понравившиеся данные, а также принять необходимые действия, перед началом 
     * конвертации.
     * @param key
     * @param body
     * @param acknowledge
     * @param topic
     */
    protected void preConvert(String key, String body, Acknowledgment acknowledge, String topic) {
        
    }
    /**
     * Десериализация сообщения (или нечто подобное, зависит от полученного сообщения)
     * 
     * @param body
     * @return
     */
    protected abstract T convert(String body);

    /**
     * Обработка сообщения
     * 
     * @param params
     * @throws Exception
     */
    protected abstract void process(T params) throws Exception;

    /**
     * Обработка повторно отправленного сообщения; по умолчанию вызывает process, может быть переопределен
     * 
     * @param params
     * @throws Exception
     */
    protected void processResent(T params) throws Exception {
        process(params);
    }

    /**
     * Обработка входящего сообщения Замечание - при ошибке сообщение перекладывается в топик ошибок.
     * 
     * @param key
     * @param offset
     * @param body
     * @param acknowledge
     */
    protected void onMessage(String key, String offset, String body, Acknowledgment acknowledge, int partition, String topic, long timeStamp) {
        // A skipped message is never acknowledged, so it stays uncommitted and can be delivered
        // again once the containers run again.
        if (messagePreProcess(key, body, partition))
            return;

        // Acknowledging is the default; only onError can turn it off, and it does so only when the
        // error copy could not be stored.
        boolean ack = true;
        try {
            preConvert(key, body, acknowledge, topic);
            T params = convert(body);
            process(params);
        } catch (Throwable t) {
            ack = this.onError(t, body, key, offset, timeStamp,topic);
        } finally {
            if (ack)
                acknowledge.acknowledge();
        }
        LOG.log(Level.INFO, "<<<<END OF MESSAGE>>>>");
    }

    /**
     * Обработка такого же сообщения, как и обычное, только вызываем processResent()
     * 
     * @param key
     * @param offset
     * @param body
     * @param acknowledge
     */
    protected void repeatedMessage(String key, String offset, String body, Acknowledgment acknowledge, int partition, String topic, long timeStamp) {
        // Same flow as onMessage, differing only in calling processResent; a change to one should
        // be mirrored in the other.
        if (messagePreProcess(key, body, partition))
            return;

        boolean ack = true;
        try {
            preConvert(key, body, acknowledge, topic);
            T params = convert(body);
            processResent(params);
        } catch (Throwable t) {
            ack = this.onError(t, body, key, offset, timeStamp, topic);
        } finally {
            if (ack)
                acknowledge.acknowledge();
        }
        LOG.log(Level.INFO, "<<<<END OF MESSAGE>>>>");
    }

    /**
     * Формирует некоторые действия над полученным сообщением
     * 
     * @param key
     * @param body
     * @param partition
     * @return true, если сообщение должно быть пропущено
     */
    protected boolean messagePreProcess(String key, String body, int partition) {
        LOG.log(Level.INFO, "(kafka) ---> recieved message: key = {0}, body = {1},  partition={2}, ", new Object[] { key, body, partition });
        // If any container in the registry is stopped, for example during the restart pause set by
        // onError, every message is skipped, not just those of that container.
        for (MessageListenerContainer lc : this.kafkaListenerEndpointRegistry.getListenerContainers()) {
            if (!lc.isRunning()) {
                LOG.log(Level.WARNING, "++++CONTAINER STOPS CANNOT PROCESS MESSAGE!!");
                return true;
            }

        }

        return false;
    }

    /**
     * Обработчик ошибки, вызванной при обработке сообщения Стандартная логика - попытка сохранить сообщение в топике ошибок, при неудачном сохранении временная остановка контейнера
     * @param t
     * @param body
     * @return true, если ACK данного сообщения проходит "как обычно" и false в противном случае
     */
    public boolean onError(Throwable t, String body, String key, String offset, long timeStamp, String topic) {
        // The notification comes first, so the failure is logged even when persisting it fails
        // afterwards.
        this.notifyAboutError(t, body, key,topic);
        try {
            this.persistMessage(body, key, offset, timeStamp, topic, t);
            return true;
        } catch (Throwable wt) {
            LOG.log(Level.SEVERE, "FAILED TO PERSIST message! Initializing container temprorary stop", wt);

            this.notifyAboutCriticalError(wt, body, key,topic);
            // Stopping the containers keeps the unacknowledged message from being passed over by
            // later ones; they start again after resumeTime.
            HelperContainerRestart.restartContainer(kafkaListenerEndpointRegistry, resumeTime, TimeUnit.MILLISECONDS);
            return false;
        }
    }

    /**
     * Передача уведомления об "обычной" ошибке
     * 
     * @param t
     * @param body
     * @param key
     */
    protected void notifyAboutError(Throwable t, String body, String key, String topic) {
        // The body is cut to 25 characters so that large payloads do not flood the log.
        LOG.log(Level.SEVERE, "Error on message occured key = {0} body = {1}", new Object[] { key, bodyForLog(body, 25) });
        LOG.log(Level.SEVERE, "", t);
    }

    /**
     * Передача уведомления об "критической" ошибке - когда не удалось сохранить сообщение
     * 
     * @param t
     * @param body
     * @param key
     */
    protected void notifyAboutCriticalError(Throwable t, String body, String key, String topic) {
        this.notifyAboutError(t, body, key,topic);
    }

    /**
     * Сохранение сообщения в топике ошибок Кафки
     * 
     * @param body
     * @param key
     * @throws Exception
     */
    protected void persistMessage(String body, String key, String offset, long timeStamp, String topic, Throwable origin) throws Exception {
        String dumpTopic = "ConsumerErrors";
        // The consumer group id is put in the record so that the error topic can tell apart
        // failures coming from different groups.
        String consumer = (String) consumerFactory.getConfigurationProperties().get("group.id");
        String msgBody = this.renderErrMsg(key, body, offset, timeStamp, topic, consumer, origin.getMessage());
        LOG.log(Level.INFO, "Dumping failed message to topic {0}", dumpTopic);
        // A random key is used instead of the original one; the original key is kept inside the
        // XML body. send blocks until Kafka confirms, so a send failure reaches onError as an
        // exception.
        this.producer.send(dumpTopic, UUID.randomUUID().toString(), msgBody);
    }

    protected String bodyForLog(String body, int maxLength) {
        // Null stays null, and a maxLength of 1 or less turns truncation off. With maxLength 25, a
        // 40-character body becomes its first 24 characters plus "...".
        if (body != null && maxLength > 1) {
            if (body.length() > maxLength)
                return body.substring(0, maxLength - 1) + "...";
        }
        return body;
    }

    public abstract void listen(String message, Acknowledgment acknowledge, String key, String offset, int partition, String topic, long timeStamp);

    public abstract void listenPersonalTopic(String message, Acknowledgment acknowledge, String key, String offset, int partition, String topic, long timeStamp);

    /**
     * Время рестарта контейнера при падении с критической ошибкой
     * 
     * @param resumeTimeOnErr
     */
    protected void setResumeTimeOnErr(Integer resumeTimeOnErr) {
        this.resumeTime = resumeTimeOnErr;
    }
    
    /**
     * Builds the EsuError XML record. A new JAXBContext is created on each call, and that happens
     * only on the error path.
     */
    private String renderErrMsg(String key, String body, String offset, long timeStamp, String topic, String consumer, String errMsg) throws JAXBException {
        ErrMsgObject emo = new ErrMsgObject();
        emo.setKey(key);
        emo.setValue(body);
        emo.setOffset(offset);
        emo.setTimeStamp(timeStamp);
        emo.setTopic(topic);
        emo.setConsumer(consumer);
        emo.setErrMsg(errMsg);
        JAXBContext jaxbContext = JAXBContext.newInstance(ErrMsgObject.class);

        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        StringWriter sw = new StringWriter();
        jaxbMarshaller.marshal(emo, sw);
        return sw.toString();
    }
}
