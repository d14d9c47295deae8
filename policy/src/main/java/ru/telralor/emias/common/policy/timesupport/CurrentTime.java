/*
 * Gives the current instant and a zone offset, from which the default methods derive local date
 * and time. Each call reads nowInstant afresh, so separate calls may see different moments.
 */
package ru.telralor.emias.common.policy.timesupport;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;

public interface CurrentTime {
    Instant nowInstant();

    default LocalDateTime nowLocalDateTime() {
        return LocalDateTime.ofInstant(nowInstant(), getDefaultTimeZone());
    }

    default LocalDate nowLocalDate() {
        return nowLocalDateTime().toLocalDate();
    }

    default LocalTime nowLocalTime() {
        return nowLocalDateTime().toLocalTime();
    }

    ZoneOffset getDefaultTimeZone();
}
