/*
 * Holds a message code and its text. The ErrorReason constructor copies the reason's code and its
 * description. Equality and the hash use both fields.
 */
package ru.telralor.emias.errors.domain;

import java.util.Objects;

/**
 * A coded message; its text is the pattern that ErrorMessage formats with its parameters.
 */
public class Message {

    protected String code;
    protected String message;

    public Message() {
    }

    public Message(ErrorReason errorReason) {
        this.code = errorReason.getCode();
        this.message = errorReason.getDescription();
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes are compared with getClass, so an instance of a subclass never equals a plain
        // Message, even with the same code and text.
        if (o == null || getClass() != o.getClass()) return false;
        Message that = (Message) o;
        return Objects.equals(code, that.code) &&
                Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, message);
    }
}
