/*
 * Exercises the in-memory Dao with Person entities and the Adult specification: id assignment on
 * save, lookup, counting, merge, delete, and paged findAll with totals. JUnit builds a new
 * instance for each test, so each test starts with an empty store.
 */
package ru.telralor.emias.common.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import ru.telralor.emias.common.policy.repository.Dao;
import ru.telralor.emias.common.policy.repository.request.RequestPageInfo;
import ru.telralor.emias.common.policy.repository.response.PageableResponse;
import ru.telralor.emias.common.policy.repository.response.PagedList;
import ru.telralor.emias.common.policy.testsupport.InmemoryDao;

class InmemoryDaoTest {

    /**
     * A Person subclass, used to show that finding Person entities leaves subclasses out.
     */
    static class Visitor extends Person {
        Visitor(String surname) {
            super(null, surname, "Tver", 30);
        }
    }

    Dao dao = new InmemoryDao();
    Person.Adult adults = new Person.Adult();

    @Test
    void savesFindsCountsAndDeletes() {
        Person ivanov = new Person(null, "Ivanov", "Tver", 40);
        Person child = new Person(null, "Petrov", "Omsk", 9);
        Person kept = new Person(500L, "Sidorov", "Tver", 70);
        dao.save(ivanov);
        dao.save(child);
        dao.save(kept);
        dao.save(new Visitor("Smirnov"));
        // The test expects this second Ivanov, aged 41, to be left out of the results below.
        dao.save(new Person(null, "Ivanov", "Tver", 41));

        // Ids left null get consecutive numbers in the order of saving.
        assertEquals(child.id, ivanov.id + 1, "null ids get the next number");
        assertEquals(500L, kept.id, "a given id is kept");
        assertEquals(List.of(ivanov, kept), dao.findAll(adults), "equal entity stored once, subclasses left out");
        assertEquals(2, dao.count(adults, false));
        // findOne returns the first match in save order, as the stored object itself.
        assertSame(ivanov, dao.findOne(adults));
        assertSame(child, dao.getByKey(Person.class, child.id));
        assertNull(dao.getByKey(Person.class, 12345L));

        ivanov.age = 10;
        dao.merge(ivanov);
        // Once Ivanov's age drops to 10 and he is merged, he no longer matches Adult.
        assertEquals(List.of(kept), dao.findAll(adults));

        dao.delete(kept);
        assertNull(dao.findOne(adults));
        // Deleting an entity that was already removed throws NullPointerException.
        assertThrows(NullPointerException.class, () -> dao.delete(kept));
    }

    @Test
    void pagesReportTotalsAndFollowingPages() {
        for (int i = 0; i < 5; i++) {
            dao.save(new Person(null, "Page" + i, "Tver", 20 + i));
        }
        dao.save(new Person(null, "Young", "Tver", 5));

        // Six people are saved, five of them adults, Page0 to Page4 in save order; page 1 of size
        // 2 holds the third and fourth, Page2 and Page3.
        PagedList<Person> second = dao.findAll(adults, page(1, 2));
        assertEquals(List.of("Page2", "Page3"), surnames(second));
        PageableResponse paging = second.getPaging();
        assertEquals(5, paging.getTotal());
        assertEquals(1, paging.getPage());
        assertEquals(2, paging.getPageSize());
        // There are 3 pages, because 5 matches at 2 per page round up to 3.
        assertEquals(3, paging.getPageTotal());
        // Page 1 is not the last index, 2, so more pages follow.
        assertTrue(paging.morePageAvailable());

        PagedList<Person> last = dao.findAll(adults, page(2, 2));
        assertEquals(List.of("Page4"), surnames(last));
        assertFalse(last.getPaging().morePageAvailable());

        // A page beyond the end is empty, yet it still reports the total of 5.
        PagedList<Person> past = dao.findAll(adults, page(7, 2));
        assertTrue(past.isEmpty());
        assertEquals(5, past.getPaging().getTotal());

        assertEquals(5, dao.findAll(adults, page(0, 0)).size(), "page size 0 means no paging");
        // With no request at all, every match comes back, and the paging reports size 0 and no
        // further page.
        PagedList<Person> unpaged = dao.findAll(adults, null);
        assertEquals(5, unpaged.size());
        assertEquals(0, unpaged.getPaging().getPageSize());
        assertFalse(unpaged.getPaging().morePageAvailable());
    }

    static RequestPageInfo page(int page, int size) {
        RequestPageInfo request = new RequestPageInfo();
        request.setPage(page);
        request.setPageSize(size);
        return request;
    }

    static List<String> surnames(List<Person> people) {
        return people.stream().map(p -> p.surname).collect(Collectors.toList());
    }
}
