/*
 * Controls a built consumer: `consume` starts its threads, `pause` and `proceed` toggle polling,
 * and `shutdown` stops the threads.
 */
package ru.telralor.emias.esu.lib.consumer;

public interface EsuTopicConsumer {
    void consume();
    void pause();
    void proceed();
    void shutdown();
}
