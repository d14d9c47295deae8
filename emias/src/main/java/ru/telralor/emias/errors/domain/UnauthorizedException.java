package ru.telralor.emias.errors.domain;

import java.util.List;

/**
 * The user lacks rights that the request needs; holds the ids of the required rights.
 */
public class UnauthorizedException extends RuntimeException {

    private final List<Long> userRights;

    public UnauthorizedException(List<Long> userRights) {
        this.userRights = userRights;
    }

    public List<Long> getUserRights() {
        return userRights;
    }
}
