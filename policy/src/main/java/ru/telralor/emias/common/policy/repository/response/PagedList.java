/*
 * A list that also reports the paging of the query that filled it.
 */
package ru.telralor.emias.common.policy.repository.response;

import java.util.List;

public interface PagedList<E> extends List<E> {

    PageableResponse getPaging();

}
