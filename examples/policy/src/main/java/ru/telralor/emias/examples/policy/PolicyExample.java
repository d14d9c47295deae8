/*
 * Fills an InmemoryDao with seven patients and selects those aged 65 or over through the Senior
 * specification. It prints them first as one list with a count, then page by page with two per
 * page, and finally with no page request. Senior gives the same rule two ways: isSatisfied tests
 * an object, and toPredicate builds a JPA criteria predicate.
 */
package ru.telralor.emias.examples.policy;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import ru.telralor.emias.common.policy.repository.request.RequestPageInfo;
import ru.telralor.emias.common.policy.repository.response.PageableResponse;
import ru.telralor.emias.common.policy.repository.response.PagedList;
import ru.telralor.emias.common.policy.repository.specification.Specification;
import ru.telralor.emias.common.policy.testsupport.InmemoryDao;

/**
 * Stores a few patients in an InmemoryDao, queries them with a specification and page by page,
 * and prints what comes back.
 */
public class PolicyExample {

    public static class Patient {
        /**
         * Left unset by the constructor, so toString prints whatever the dao leaves here.
         */
        Long id;
        final String name;
        final int age;

        Patient(String name, int age) {
            this.name = name;
            this.age = age;
        }

        @Override
        public String toString() {
            return "#" + id + " " + name + " (" + age + ")";
        }
    }

    /** Patients aged 65 or more. */
    public static class Senior extends Specification<Patient> {
        @Override
        public boolean isSatisfied(Patient p) {
            // Keep this cutoff equal to the one in toPredicate so both forms select the same
            // patients; 65 itself counts as senior.
            return p.age >= 65;
        }

        @Override
        public Predicate toPredicate(Root<Patient> root, CriteriaBuilder builder) {
            return builder.ge(root.get("age"), 65);
        }
    }

    public static void main(String[] args) {
        InmemoryDao dao = new InmemoryDao();
        // Five rows qualify: 71, 80, 66, 90 and 67. Petrov at 34 and Smirnov at 12 do not.
        for (Object[] p : new Object[][] {{"Ivanova", 71}, {"Petrov", 34}, {"Sidorov", 80}, {"Orlova", 66},
                {"Smirnov", 12}, {"Kuznetsova", 90}, {"Volkov", 67}}) {
            // The casts undo the Object[] rows, and the Integer is unboxed into the int age.
            dao.save(new Patient((String) p[0], (Integer) p[1]));
        }

        Senior seniors = new Senior();
        System.out.println("seniors: " + dao.findAll(seniors) + ", count " + dao.count(seniors, false));

        RequestPageInfo request = new RequestPageInfo();
        // Five seniors at two per page split into 2, 2 and 1. The loop asks for three page numbers
        // starting at 0.
        request.setPageSize(2);
        for (int page = 0; page < 3; page++) {
            // The same request object is reused, and only its page number changes between calls.
            request.setPage(page);
            PagedList<Patient> result = dao.findAll(seniors, request);
            PageableResponse paging = result.getPaging();
            System.out.printf("page %d of %d (size %d, total %d, more pages: %b): %s%n", paging.getPage(),
                    paging.getPageTotal(), paging.getPageSize(), paging.getTotal(), paging.morePageAvailable(), result);
        }

        // Unlike the loop, this passes no RequestPageInfo at all.
        List<Patient> all = dao.findAll(seniors, null);
        System.out.println("without a page request: " + all);
    }
}
