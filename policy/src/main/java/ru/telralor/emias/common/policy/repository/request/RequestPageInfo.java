package ru.telralor.emias.common.policy.repository.request;

/**
 * A page request: the page index, counted from 0, and the page size, 0 for no paging.
 */
public class RequestPageInfo implements PageableRequest {

    protected int page;
    protected int pageSize;

    @Override
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
