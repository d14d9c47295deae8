package ru.telralor.emias.errors.domain;

import java.util.List;

/**
 * A security failure other than missing rights; the first message tells what went wrong.
 */
public class OtherSecurityException extends RuntimeException {

    private final List<Message> messages;

    public OtherSecurityException(List<Message> messages) {
        this.messages = messages;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
