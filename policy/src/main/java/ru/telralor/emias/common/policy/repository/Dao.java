package ru.telralor.emias.common.policy.repository;

import java.util.List;

import ru.telralor.emias.common.policy.repository.request.PageableRequest;
import ru.telralor.emias.common.policy.repository.response.PagedList;
import ru.telralor.emias.common.policy.repository.specification.Specification;

/**
 * Stores entities and finds them by specification, whole or a page at a time.
 */
public interface Dao {

    <E> void save(E e);

    <ENTITY> void merge(ENTITY entity);

    <E> void delete(E e);

    <E> E getByKey(Class<E> klass, Object key);

    <E> E findOne(Specification<E> spec);

    <E> long count(Specification<E> spec, boolean distinct);

    <E> List<E> findAll(Specification<E> spec);

    <E> List<E> findAll(Specification<E> spec, int fetchSize);

    <E> PagedList<E> findAll(Specification<E> spec, PageableRequest paging);

    <E> PagedList<E> findAll(Specification<E> spec, PageableRequest request, String orderBy, boolean distinct);

    <E> PagedList<E> findAll(Specification<E> spec, PageableRequest paging, String orderByPath, Sort.Direction direction);

    <E> PagedList<E> findAll(Specification<E> spec, PageableRequest paging, String orderByPath, Sort.Direction direction, boolean distinct);

    <E> PagedList<E> findAll(Specification<E> spec, PageableRequest pageableRequest, Sort sort);

    <E> PagedList<E> findAll(Specification<E> spec, PageableRequest pageableRequest, Sort sort, boolean distinct);
}
