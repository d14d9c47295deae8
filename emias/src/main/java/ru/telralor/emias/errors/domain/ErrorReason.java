/*
 * Describes an error kind: its code, description and default message type.
 */
package ru.telralor.emias.errors.domain;

public interface ErrorReason {

    String getDescription();

    String getCode();

    ErrorMessageType getMessageType();


}
