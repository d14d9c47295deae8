package ru.telralor.emias.common.policy.repository.request;

/**
 * Page index is multiplied by page size in InmemoryDao, so the first page is 0.
 */
public interface PageableRequest {

    int getPage();

    /**
     * Вернет размер страницы или 0 - если страницы не нужны
     */
    int getPageSize();
}
