/*
 * Holds one code and value pair that fills a placeholder of a message pattern. Two parameters are
 * equal only when both their codes and their values are equal, and a null matches only null.
 */
package ru.telralor.emias.errors.domain;

import java.util.Objects;

/**
 * A named value that fills a placeholder of the message pattern.
 */
public class ErrorMessageParameter {

    final String code;
    final String value;

    public ErrorMessageParameter(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ErrorMessageParameter that = (ErrorMessageParameter) o;
        return Objects.equals(code, that.code) &&
                Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, value);
    }

    @Override
    public String toString() {
        // Renders as code=value, so the parameter ("order", "7") prints as order=7, and a null
        // side prints as the text null.
        return code + "=" + value;
    }
}
