/*
 * Specifications that can't be checked in memory: isSatisfied always throws
 * UnsupportedOperationException.
 */
package ru.telralor.emias.common.policy.repository.specification;

public abstract class DbSpecification<T> extends  Specification<T> {
    @Override
    public boolean isSatisfied(T t) {
        throw new  UnsupportedOperationException();
    }

}
