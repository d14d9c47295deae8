/*
 * Callback for each consumed record; throwing marks the record failed.
 */
package ru.telralor.emias.esu.consumer;

public abstract class EsuConsumerMessageProcessor {
    public abstract void process(EsuMessage esuMessage) throws Throwable ;
}
