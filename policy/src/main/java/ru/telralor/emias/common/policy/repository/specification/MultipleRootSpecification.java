/*
 * Base for conditions on one entity type that span several query roots: each one both tests an
 * object in memory and builds a JPA predicate from a list of roots. The and methods pass the
 * entity class, read by getType, on to BasicSpecifications together with both operands. not wraps
 * this specification so both forms are inverted while the entity class stays the same.
 */
package ru.telralor.emias.common.policy.repository.specification;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public abstract class  MultipleRootSpecification<T>{

    public abstract  boolean isSatisfied(T t);

    public abstract Predicate toPredicate(List<Root<T>> roots, CriteriaBuilder builder);

    @SuppressWarnings("unchecked")
    public Class< T > getType() {
        // Works only in a subclass that names T directly; the anonymous class from not() takes the
        // type of the specification it negates.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[0];
    }


    public MultipleRootSpecification<T>  and(MultipleRootSpecification<T> other) {
        return BasicSpecifications.<T>and(this.getType(), this, other);
    }

    public MultipleRootSpecification<T>  and(Specification<T> other, String currentRootAlias) {
        return BasicSpecifications.<T>and(this.getType(), this, other, currentRootAlias);
    }



    /**
     * Both the in-memory check and the JPA predicate are negated, the latter through Predicate.not
     * on whatever the wrapped specification builds.
     */
    public MultipleRootSpecification<T> not() {
        final MultipleRootSpecification<T> self = this;
        return new MultipleRootSpecification<T>() {

            @Override
            public Class<T> getType() {
                return self.getType();
            }

            @Override
            public boolean isSatisfied(T t) {
                return ! self.isSatisfied(t);
            }

            @Override
            public Predicate toPredicate(List<Root<T>> roots, CriteriaBuilder builder) {
                return self.toPredicate(roots, builder).not();
            }
        };
    }
}
