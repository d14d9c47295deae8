/*
 * A test JPA entity with a nested Adult specification that marks people aged 18 or more. The same
 * rule appears twice, once checked in memory and once as a criteria predicate for queries.
 */
package ru.telralor.emias.common.policy;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import ru.telralor.emias.common.policy.repository.specification.Specification;

/**
 * Entity for the tests; equal when surname and city are.
 */
@Entity
public class Person {

    @Id
    Long id;
    String surname;
    String city;
    int age;

    /**
     * JPA needs a no-argument constructor to create instances when loading rows.
     */
    protected Person() {
    }

    public Person(Long id, String surname, String city, int age) {
        this.id = id;
        this.surname = surname;
        this.city = city;
        this.age = age;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Person that = (Person) o;
        return Objects.equals(surname, that.surname) && Objects.equals(city, that.city);
    }

    /**
     * Hashes the same two fields that equals compares, so equal persons share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(surname, city);
    }

    public static class Adult extends Specification<Person> {
        @Override
        public boolean isSatisfied(Person p) {
            // The same threshold as toPredicate: age 18 passes and 17 fails.
            return p.age >= 18;
        }

        @Override
        public Predicate toPredicate(Root<Person> root, CriteriaBuilder builder) {
            // The attribute is looked up by the string "age", so renaming the field breaks this
            // predicate but not isSatisfied.
            return builder.ge(root.get("age"), 18);
        }
    }
}
