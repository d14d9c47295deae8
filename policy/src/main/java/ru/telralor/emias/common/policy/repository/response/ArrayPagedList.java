/*
 * Pairs a list of results with the paging facts of the query that produced them, so a caller gets
 * the page's elements and the overall total in one object. Each constructor sets the paging,
 * either from an existing response or from a request plus a total. With a null request the page
 * and size become 0, which by the request contract means no paging.
 */
package ru.telralor.emias.common.policy.repository.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.telralor.emias.common.policy.repository.request.PageableRequest;

public class ArrayPagedList<E> extends ArrayList<E>implements PagedList<E>, List<E> {

    private PageableResponse paging;

    public ArrayPagedList() {
        this.paging = new SimplePageableResponse();
    }

    public ArrayPagedList(Collection<? extends E> c, PageableResponse paging) {
        super(c);
        this.paging = SimplePageableResponse.clone(paging);
    }

    public ArrayPagedList(Collection<? extends E> c, PageableRequest paging, long total) {
        super(c);
        if (paging != null) {
            this.paging = new SimplePageableResponse(total, paging.getPage(), paging.getPageSize());
        } else {
            this.paging = new SimplePageableResponse(total, 0, 0);
        }
    }

    public ArrayPagedList(PageableResponse paging) {
        this.paging = SimplePageableResponse.clone(paging);
    }

    public ArrayPagedList(PageableRequest paging, long total) {
        if (paging != null) {
            this.paging = new SimplePageableResponse(total, paging.getPage(), paging.getPageSize());
        } else {
            this.paging = new SimplePageableResponse(total, 0, 0);
        }
    }

    @Override
    public PageableResponse getPaging() {
        return paging;
    }
    
}
