package ru.telralor.emias.common.policy.repository.response;

/**
 * The paging of a result: page, page size and the total count of matches.
 */
public class SimplePageableResponse extends ResponsePageInfo implements PageableResponse {

    public SimplePageableResponse() {
    }

    public SimplePageableResponse(long total, int page, int pageSize) {
        this.total = total;
        this.page = page;
        this.pageSize = pageSize;
    }

    public static SimplePageableResponse clone(PageableResponse paging) {
        return new SimplePageableResponse(paging.getTotal(), paging.getPage(), paging.getPageSize());
    }
}
