/*
 * Coded message with a type, a parameter list and optional child messages, extending Message for
 * its code and text. Text is rendered through one formatter shared by all instances. A static
 * initializer picks java.text.MessageFormat when the system property parametrised.message.format
 * names it, ignoring case, and String.format otherwise. setFormatter replaces that choice for
 * every instance.
 */
package ru.telralor.emias.errors.domain;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ErrorMessage extends Message {

    /**
     * Static, so replacing it changes rendering for all messages, including ones already built.
     */
    private static ErrorMessageFormatter formatter;

    public static void setFormatter(ErrorMessageFormatter formatter) {
        assert formatter != null;
        ErrorMessage.formatter = formatter;
    }

    /**
     * Taken from the reason except in the constructor that gets it explicitly; the no-argument
     * constructor leaves it null.
     */
    ErrorMessageType type;
    List<ErrorMessageParameter> parameters = new ArrayList<>();
    Messages childMessages;

    static {

        String parametrisedMessageFormat = System.getProperties().getProperty("parametrised.message.format");
        if ("java.text.MessageFormat".equalsIgnoreCase(parametrisedMessageFormat)) {
            // Parameter values fill numbered placeholders, so the text "found {0}" with value 3
            // gives "found 3"; a null message renders as an empty string.
            formatter = message -> message == null ? "" : MessageFormat.format(message.getMessage(),
                    message.parameters.stream().map(c -> c.value).toArray()
            );
        } else {
            // In this branch the text needs printf-style placeholders such as %s.
            formatter = message -> message == null ? "" : String.format(message.getMessage(),
                    message.parameters.stream().map(c -> c.value).toArray()
            );
        }
    }

    public ErrorMessage() {
        super();
    }

    public ErrorMessage(ErrorReason errorReason) {
        super(errorReason);
        this.type = errorReason.getMessageType();
    }

    public ErrorMessage(ErrorReason errorReason, ErrorMessageType type, List<ErrorMessageParameter> params) {
        super(errorReason);
        this.type = type;
        this.parameters.addAll(params);
    }

    public ErrorMessage(ErrorReason errorReason, ErrorMessageParameter... params) {
        super(errorReason);
        this.type = errorReason.getMessageType();
        Collections.addAll(this.parameters, params);
    }

    public ErrorMessage(ErrorReason errorReason, List<ErrorMessageParameter> params) {
        super(errorReason);
        this.type = errorReason.getMessageType();
        this.parameters.addAll(params);
    }

    /**
     * Checks without creating the child collection, unlike getChildMessages.
     */
    public boolean hasChildMessages() {
        return childMessages != null && childMessages.getMessages().size() > 0;
    }

    /**
     * Creates the child collection on first access so callers can add to it directly; synchronized
     * so concurrent first calls get one shared instance.
     */
    public synchronized Messages getChildMessages() {
        if (childMessages == null) childMessages = new Messages();
        return childMessages;
    }

    public ErrorMessage addParameter(ErrorMessageParameter... params) {
        if (params == null) return this;
        Collections.addAll(this.parameters, params);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Child messages take no part in equality or in hashCode.
        if (!super.equals(o)) return false;
        ErrorMessage that = (ErrorMessage) o;
        return type == that.type &&
                Objects.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), type, parameters);
    }

    @Override
    public String toString() {
        // Gives, for example, "[ERROR] code:  text", with two spaces after the colon.
        return String.format("[%s] %s:  %s", type, code, getFormattedMessage());
    }

    public String getFormattedMessage() {
        return formatter.format(this);
    }

    public List<ErrorMessageParameter> getParameters() {
        return parameters;
    }

    public ErrorMessageType getType() {
        return type;
    }

}
