// Stand-in for the platform framework's ICommonDao: SQL access on one connection.
package com.quaralia.core.dao;

import java.util.List;

public interface ICommonDao
{
    /**
     * The first row, or null. Placeholders are ? in order, or ?1, ?2 by number.
     */
    <T> T find(String sql, Class<T> clazz, Object... args);

    /**
     * Every row, or an empty list.
     */
    <T> List<T> findList(String sql, Class<T> clazz, Object... args);

    void insert(Object entity);

    void update(Object entity);

    int execute(String sql, Object... args);

    void beginTransaction();

    void commitTransaction();

    void rollBackTransaction();

    void close();

    boolean isSqlserver();

    boolean isOracle();
}
