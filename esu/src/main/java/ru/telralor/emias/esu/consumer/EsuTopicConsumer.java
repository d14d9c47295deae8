/*
 * Controls a topic consumer: start, pause, resume and shut down its workers.
 */
package ru.telralor.emias.esu.consumer;

public interface EsuTopicConsumer {
    public void consume();
    public void pause();
    public void proceed();
    public void shutdown();
}
