/*
 * Checks MultipleRootSpecification combinations in memory and as criteria predicates against an
 * in-memory H2 table of five people, queried as a self join of roots aliased a and b. For each
 * combination, the set of (a.id, b.id) pairs the database returns must equal the pairs found in
 * Java over every ordered pair of people. The session factory is built once before all tests and
 * closed after them.
 */
package ru.telralor.emias.common.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.telralor.emias.common.policy.repository.specification.MultipleRootSpecification;

class MultipleRootSpecificationTest {

    /** The person at the given root lives in the city. */
    static class LivesIn extends MultipleRootSpecification<Person> {
        final String city;
        /**
         * Only toPredicate uses rootIndex; in memory, the single object given is checked.
         */
        final int rootIndex;

        LivesIn(String city, int rootIndex) {
            this.city = city;
            this.rootIndex = rootIndex;
        }

        @Override
        public boolean isSatisfied(Person p) {
            return city.equals(p.city);
        }

        @Override
        public Predicate toPredicate(List<Root<Person>> roots, CriteriaBuilder builder) {
            // roots.get throws IndexOutOfBoundsException if rootIndex is beyond the roots given.
            return builder.equal(roots.get(rootIndex).get("city"), city);
        }
    }

    static List<Person> people = List.of(new Person(1L, "A", "Tver", 40), new Person(2L, "B", "Tver", 8),
            new Person(3L, "C", "Omsk", 30), new Person(4L, "D", "Omsk", 12), new Person(5L, "E", "Kazan", 50));
    static SessionFactory sessions;

    @BeforeAll
    static void database() {
        // hbm2ddl.auto=create makes the table from the Person mapping, and DB_CLOSE_DELAY=-1 keeps
        // the in-memory H2 database alive after its connections close, so the rows persisted below
        // remain for the tests.
        sessions = new Configuration().addAnnotatedClass(Person.class)
                .setProperty("hibernate.connection.url", "jdbc:h2:mem:policy;DB_CLOSE_DELAY=-1")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "create")
                .buildSessionFactory();
        EntityManager em = sessions.createEntityManager();
        em.getTransaction().begin();
        people.forEach(em::persist);
        em.getTransaction().commit();
        em.close();
    }

    @AfterAll
    static void close() {
        sessions.close();
    }

    Person.Adult adult = new Person.Adult();
    LivesIn tverFirst = new LivesIn("Tver", 0);
    /**
     * Index 0 is root a and index 1 is root b in the query below.
     */
    LivesIn omskSecond = new LivesIn("Omsk", 1);

    @Test
    void combinationsCheckOneObjectInMemory() {
        Person tverAdult = people.get(0);
        Person tverChild = people.get(1);
        // In memory both parts test the same person, so this asks for an adult living in Tver: A
        // at 40 passes, and B at 8 does not.
        assertTrue(tverFirst.and(adult, "b").isSatisfied(tverAdult));
        assertFalse(tverFirst.and(adult, "b").isSatisfied(tverChild));
        // No person can live in both Tver and Omsk, so this is false for everyone.
        assertFalse(tverFirst.and(omskSecond).isSatisfied(tverAdult));
        assertTrue(tverFirst.and(omskSecond.not()).isSatisfied(tverChild));
        assertFalse(tverFirst.not().isSatisfied(tverChild));
        // E lives in Kazan, which is neither Tver nor Omsk.
        assertTrue(tverFirst.not().and(omskSecond.not()).isSatisfied(people.get(4)));
    }

    @Test
    void combinationsSelectExactlyTheMatchingPairsFromTheDatabase() {
        // a must be A or B (the people from Tver), and b, chosen by alias, must be A, C or E (aged
        // 18 or over), giving six pairs.
        assertEquals(expected((a, b) -> a.city.equals("Tver") && b.age >= 18), query(tverFirst.and(adult, "b")));
        assertEquals(expected((a, b) -> a.city.equals("Tver") && b.city.equals("Omsk")), query(tverFirst.and(omskSecond)));
        assertEquals(expected((a, b) -> a.city.equals("Tver") && !b.city.equals("Omsk")), query(tverFirst.and(omskSecond.not())));
    }

    /**
     * Tests every ordered pair of the five people, 25 in all, including each person paired with
     * itself, just as the self join does.
     */
    static Set<List<Long>> expected(BiPredicate<Person, Person> both) {
        Set<List<Long>> pairs = new HashSet<>();
        for (Person a : people) {
            for (Person b : people) {
                if (both.test(a, b)) pairs.add(List.of(a.id, b.id));
            }
        }
        return pairs;
    }

    static Set<List<Long>> query(MultipleRootSpecification<Person> spec) {
        EntityManager em = sessions.createEntityManager();
        try {
            CriteriaBuilder builder = em.getCriteriaBuilder();
            CriteriaQuery<Object[]> query = builder.createQuery(Object[].class);
            Root<Person> a = query.from(Person.class);
            // The alias form of and() finds root b by this alias.
            a.alias("a");
            Root<Person> b = query.from(Person.class);
            b.alias("b");
            // Roots go in as a then b, matching the indexes that LivesIn uses.
            query.multiselect(a.get("id"), b.get("id")).where(spec.toPredicate(List.of(a, b), builder));
            Set<List<Long>> pairs = new HashSet<>();
            for (Object[] row : em.createQuery(query).getResultList()) {
                pairs.add(List.of((Long) row[0], (Long) row[1]));
            }
            return pairs;
        } finally {
            // Closed in finally, so a failing query does not leave the entity manager open.
            em.close();
        }
    }
}
