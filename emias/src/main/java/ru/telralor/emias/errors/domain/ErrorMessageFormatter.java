/*
 * Strategy that turns an ErrorMessage into its display text.
 */
package ru.telralor.emias.errors.domain;

public interface ErrorMessageFormatter {

    String format(ErrorMessage message);
}
