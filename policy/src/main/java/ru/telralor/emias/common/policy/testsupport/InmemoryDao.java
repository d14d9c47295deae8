/*
 * Keeps entities of any type in one list in memory and answers queries by filtering that list with
 * a specification's in-memory check. Saving assigns ids from a counter shared by all instances,
 * and both saving and key lookup find the id field by reflection up the class hierarchy. Paging is
 * applied after filtering; sort order, fetch size and distinct take no part in any result.
 */
package ru.telralor.emias.common.policy.testsupport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import ru.telralor.emias.common.policy.repository.Dao;
import ru.telralor.emias.common.policy.repository.Sort;
import ru.telralor.emias.common.policy.repository.request.PageableRequest;
import ru.telralor.emias.common.policy.repository.response.ArrayPagedList;
import ru.telralor.emias.common.policy.repository.response.PagedList;
import ru.telralor.emias.common.policy.repository.specification.Specification;

public class InmemoryDao implements Dao {

    /**
     * Searches the class, then each superclass in turn; reaching Object without a match throws
     * RuntimeException, while a chain that ends without Object, as with an interface, gives null.
     */
    public static Field getFieldInClassUpTo(String fieldName, Class<?> startClass){
        Field resultField = null;
        try {
            resultField = startClass.getDeclaredField(fieldName);

        } catch (Exception e) {
            if (startClass.equals(Object.class)) {
                throw new RuntimeException("field " + fieldName + " not found");
            }
        }
        if (resultField == null){
            Class<?> parentClass = startClass.getSuperclass();
            if (parentClass != null) {
                resultField = getFieldInClassUpTo(fieldName, parentClass);

            }

        }
        return resultField;

    }

    @Override
    public <ENTITY> void merge(ENTITY entity) {
        save(entity);

    }

    /**
     * Next id to assign; static so ids stay unique across instances, and guarded by the class lock
     * rather than the instance lock.
     */
    private static Long counter = 0L;


    @Override
    public synchronized <E> List<E> findAll(Specification<E> spec) {
        // Keeps only objects whose class equals the specification's type exactly, so subclass
        // instances are left out; the raw cast lets isSatisfied accept each Object.
        return data.stream()
                .filter(x->x.getClass().equals( spec.getType()))
                .filter(x->((Specification)spec).isSatisfied(x))
                .map(x->(E)x)
                .collect(Collectors.toList());
    }

    @Override
    public <E> PagedList<E> findAll(Specification<E> spec, PageableRequest paging, String orderByPath, Sort.Direction direction) {
        return findAll(spec, paging, orderByPath, direction, false); 
   }

    @Override
    public <E> List<E> findAll(Specification<E> spec, int fetchSize){
        return this.findAll(spec);
    }

    @Override
    public <E> PagedList<E> findAll(Specification<E> spec, PageableRequest paging) {
        return findAll(spec, paging, "", Sort.Direction.ASC);
    }

    @Override
    public <E> PagedList<E> findAll(Specification<E> spec, PageableRequest request, String orderBy, boolean distinct) {
        return this.findAll(spec, request,orderBy, Sort.Direction.ASC);
    }

    
    
    @Override
    public <E> PagedList<E> findAll(Specification<E> spec, PageableRequest paging, String orderByPath, Sort.Direction direction, boolean distinct) {
        List<E> resultList = findAll(spec);
        long total = resultList.size();
        // Pages count from zero: page 2 of size 10 skips 20 items and keeps at most 10. A null
        // request or size 0 returns every match, and total is the count before paging.
        if (paging != null && paging.getPageSize() > 0) {
            int startIndex = paging.getPage() * paging.getPageSize();

            resultList = resultList.stream()
                    .skip(startIndex)
                    .limit(paging.getPageSize())
                    .collect(Collectors.toList());
        }
        return new ArrayPagedList<E>(resultList,paging, total);
    }


    @Override
    public <E> PagedList<E> findAll(Specification<E> spec, PageableRequest pageableRequest, Sort sort) {
        return findAll(spec, pageableRequest);
    }

    @Override
    public <E> PagedList<E> findAll(Specification<E> spec, PageableRequest pageableRequest, Sort sort, boolean distinct) {
        return findAll(spec, pageableRequest, "", distinct);
    }

    @Override
    public synchronized <E> void save(E e) {
        // An object already in the list, by equals, is left alone. Otherwise a null id is set from
        // the counter, so the first entity saved gets 0, while an id already set is kept.
        // Reflection errors are logged and the object is still added.
        if (!data.contains(e)) {
            try {
                Field field = getFieldInClassUpTo("id", e.getClass());
                field.setAccessible(true);
                if (field.get(e) == null) {
                    synchronized (InmemoryDao.class) {
                        field.set(e, counter);
                        counter++;
                    }
                }
            } catch (SecurityException | IllegalArgumentException | IllegalAccessException ex) {
                Logger.getLogger(InmemoryDao.class.getName())
                        .log(Level.SEVERE, "Boom", ex);
            }
            data.add(e);
        }
    }

    @Override
    public synchronized  <E> void delete(E e) {

        // Removing an entity not in the list ends in a NullPointerException, which is what throw
        // null raises.
        if (!data.remove(e)) {
            throw  null;
        }
    }

    @Override
    public synchronized <E> long count(Specification<E> spec, boolean distinct) {
        return this.findAll(spec).size();
    }

    @Override
    public synchronized <E> E findOne(Specification<E> spec) {
        // The first match in save order is returned.
        return this.findAll(spec).isEmpty()? null:this.findAll(spec).get(0);
    }

    /**
     * Every saved entity in save order, read and written under this instance's lock through the
     * synchronized methods.
     */
    protected List<Object> data = new ArrayList<>();

    @Override
    public synchronized <E> E getByKey(Class<E> klass, Object key) {
        List<E> elem = null;
        try {
            Field field = getFieldInClassUpTo("id", klass);
                    field.setAccessible(true);
            elem  = data
                    .stream()
                    .filter(e -> e.getClass().equals(klass))
                    .map(e->(E)e)
                    .filter(e->
                    {
                        try {
                            // Keys compare as Long, so the id value and key must both be Long; a
                            // key of another type ends in ClassCastException.
                            return ((Long) field.get(e)).equals((Long) key);
                        } catch (IllegalArgumentException | IllegalAccessException ex1) {
                            Logger.getLogger(InmemoryDao.class.getName())
                                    .log(Level.SEVERE, null, ex1);
                            return false;
                        }
                    })
                    .collect(Collectors.toList());
        } catch (SecurityException | IllegalArgumentException ex) {
            Logger.getLogger(InmemoryDao.class.getName())
                    .log(Level.SEVERE, null, ex);
        }

        return elem.isEmpty() ? null : elem.get(0);
    }


}
