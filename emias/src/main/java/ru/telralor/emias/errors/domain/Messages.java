/*
 * Ordered list of error messages with a success flag that starts true and turns false once an
 * ERROR-type message passes through addMessage. Both merge forms go through addMessage, so the
 * flag is updated. Messages added straight to the list from getMessages skip that update, and
 * setSuccess overwrites the flag.
 */
package ru.telralor.emias.errors.domain;

import java.util.ArrayList;
import java.util.List;

public class Messages {

    boolean success;

    List<ErrorMessage> messages = new ArrayList<>();

    public Messages() {
        success = true;
    }

    public void addMessage(ErrorMessage message){
        messages.add(message);
        success = success && message.type != ErrorMessageType.ERROR;
    }

    public Messages merge(Messages b) {
        b.messages.forEach(this::addMessage);
        return this;
    }

    /**
     * Builds a new collection with a's messages before b's, leaving both inputs unchanged.
     */
    public static Messages merge(Messages a, Messages b) {
        Messages result = new Messages();
        a.messages.forEach(result::addMessage);
        b.messages.forEach(result::addMessage);
        return result;
    }

    public Messages add(ErrorReason reason, ErrorMessageParameter... parameters) {
        assert reason != null;
        assert parameters != null;
        addMessage(new ErrorMessage(reason).addParameter(parameters));
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<ErrorMessage> getMessages() {
        return messages;
    }


    public void setSuccess(boolean success) {
        this.success = success;
    }
}
