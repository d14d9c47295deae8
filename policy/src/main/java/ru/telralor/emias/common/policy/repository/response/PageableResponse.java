package ru.telralor.emias.common.policy.repository.response;

import ru.telralor.emias.common.policy.repository.request.PageableRequest;

/**
 * Adds the total count of matches to the page index and size of a request.
 */
public interface PageableResponse extends PageableRequest {

    long getTotal();

    default long getPageTotal() {
        // Ceiling division: total 21, size 10 gives (21 - 1 + 10) / 10 = 3 pages. A page size of 0
        // means no paging, so everything found is on one page.
        if (getPageSize() == 0) {
            return getTotal() > 0 ? 1 : 0;
        }
        return (getTotal() - 1 + getPageSize()) / getPageSize();
    }

    /**
     * Вернет true если есть еще страницы, идущие за текущий
     * ВНИМАНИЕ!!!! Метод учитывает только текущую страницу.
     * Т.е возможна ситуация, когда morePageAvailable возвращает false, но запрашиваемое знчение на следующей странице отсутствует
     */
    default boolean morePageAvailable() {
        // Pages are counted from 0, so with 3 pages page 1 still has one page after it and page 2
        // has none.
        return getPageTotal() - (getPage() + 1) > 0;
    }
}
