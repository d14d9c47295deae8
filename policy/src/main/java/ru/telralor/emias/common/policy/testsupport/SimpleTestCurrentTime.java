/*
 * A clock for tests: fixed at the given instant, or reading the system clock when built without
 * one or with null; the zone is always UTC.
 */
package ru.telralor.emias.common.policy.testsupport;

import java.time.Instant;
import java.time.ZoneOffset;

import ru.telralor.emias.common.policy.timesupport.CurrentTime;

public class SimpleTestCurrentTime implements CurrentTime {
    private final Instant now;

    public SimpleTestCurrentTime() {
        now = null;
    }

    public SimpleTestCurrentTime(Instant now) {
        this.now = now;
    }

    @Override
    public Instant nowInstant() {
        if (now == null) {
            return Instant.now();
        }

        return now;
    }

    @Override
    public ZoneOffset getDefaultTimeZone() {
        return ZoneOffset.UTC;
    }
}
