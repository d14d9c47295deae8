/*
 * Checks that a clock fixed at an instant gives local date, time and date-time in UTC, and that
 * the no-argument form follows the system clock.
 */
package ru.telralor.emias.common.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;

import ru.telralor.emias.common.policy.testsupport.SimpleTestCurrentTime;
import ru.telralor.emias.common.policy.timesupport.CurrentTime;

class CurrentTimeTest {

    @Test
    void fixedInstantGivesUtcLocalFormsAndDefaultFollowsTheClock() {
        // At 23:45:10Z on 29 February the local forms stay on the 29th, so no zone shift is
        // applied.
        CurrentTime fixed = new SimpleTestCurrentTime(Instant.parse("2024-02-29T23:45:10Z"));
        assertEquals(LocalDateTime.of(2024, 2, 29, 23, 45, 10), fixed.nowLocalDateTime());
        assertEquals(LocalDate.of(2024, 2, 29), fixed.nowLocalDate());
        assertEquals(LocalTime.of(23, 45, 10), fixed.nowLocalTime());

        Instant before = Instant.now();
        Instant now = new SimpleTestCurrentTime().nowInstant();
        // The reading must fall between two system readings taken around it.
        assertFalse(now.isBefore(before) || now.isAfter(Instant.now()));
    }
}
