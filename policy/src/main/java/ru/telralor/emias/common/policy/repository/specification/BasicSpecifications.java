/*
 * Builds the conjunction of two multi-root specifications, both in memory and as a criteria
 * predicate over a list of query roots. The second form wraps a single-root Specification so that
 * it applies to one root picked by alias, then hands it to the first form.
 */
package ru.telralor.emias.common.policy.repository.specification;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * Combinations of specifications.
 */
public class BasicSpecifications {

    public static <T> MultipleRootSpecification<T> and(Class<T> type, MultipleRootSpecification<T> left,
                                                       MultipleRootSpecification<T> right) {
        return new MultipleRootSpecification<T>() {

            @Override
            public Class<T> getType() {
                return type;
            }

            @Override
            public boolean isSatisfied(T t) {
                // && skips the right side when the left side already fails.
                return left.isSatisfied(t) && right.isSatisfied(t);
            }

            @Override
            public Predicate toPredicate(List<Root<T>> roots, CriteriaBuilder builder) {
                // Both sides get the same roots list, so each one picks its own root from it.
                return builder.and(left.toPredicate(roots, builder), right.toPredicate(roots, builder));
            }
        };
    }

    /**
     * The right-hand specification is applied to the root whose alias is rootAlias.
     */
    public static <T> MultipleRootSpecification<T> and(Class<T> type, MultipleRootSpecification<T> left,
                                                       Specification<T> right, String rootAlias) {
        // The wrapper does not override getType; the outer and() supplies type for the
        // combination.
        return and(type, left, new MultipleRootSpecification<T>() {

            @Override
            public boolean isSatisfied(T t) {
                return right.isSatisfied(t);
            }

            @Override
            public Predicate toPredicate(List<Root<T>> roots, CriteriaBuilder builder) {
                // For roots aliased a and b with rootAlias "b", this picks the second root; if no
                // root has a matching alias, it throws NoSuchElementException.
                Root<T> root = roots.stream().filter(r -> rootAlias.equals(r.getAlias())).findFirst().orElseThrow();
                return right.toPredicate(root, builder);
            }
        });
    }
}
