package ru.telralor.emias.errors.domain;

/**
 * Severity of a message; only ERROR clears the success flag of Messages. The values are those of
 * the fault schema's ErrorMessageTypes.
 */
public enum ErrorMessageType {

    ERROR,
    WARNING,
    INFO;

    public String value() {
        return name();
    }
}
