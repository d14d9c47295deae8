package ru.telralor.emias.common.policy.repository;

/**
 * Sort order of a query.
 */
public class Sort {

    public enum Direction {
        ASC,
        DESC
    }
}
