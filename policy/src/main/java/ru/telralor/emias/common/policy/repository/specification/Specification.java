package ru.telralor.emias.common.policy.repository.specification;

import java.lang.reflect.ParameterizedType;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * A condition on one entity type, checked in memory by isSatisfied and in the database through
 * toPredicate.
 */
public abstract class Specification<T> {

    public abstract boolean isSatisfied(T t);

    public abstract Predicate toPredicate(Root<T> root, CriteriaBuilder builder);

    @SuppressWarnings("unchecked")
    public Class<T> getType() {
        // Works only in a subclass that names T directly.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[0];
    }
}
