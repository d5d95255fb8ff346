package com.ericsson.cms.epgmgmt.custom.rule;

import java.util.List;

/**
 * SQL goes in as one complete string with no bind arguments, so values must already be in the
 * text. With the JdbcTemplate implementation, the single-row methods throw when the query gives
 * zero rows or more than one. queryForList expects a single column.
 */
public interface ISqlExecutor {
    /**
     * Execute the given query and return one Long object. The query should only
     * return one row
     * 
     * @param sql
     *            query SQL statement
     * @return Long result
     * @throws Exception
     */
    Long queryForLong(String sql) throws Exception;

    /**
     * Execute the given query and return one String object. The query should
     * only return one row
     * 
     * @param sql
     *            query SQL statement
     * @return String result
     * @throws Exception
     */
    String queryForString(String sql) throws Exception;

    /**
     * Execute the given query and return one object. The query should only
     * return one row
     * 
     * @param sql
     *            query SQL statement
     * @param clazz
     *            type of the return object
     * @return result object
     * @throws Exception
     */
    <T> T queryForObject(String sql, Class<T> clazz) throws Exception;

    /**
     * Execute the given query and return a list of objects.
     * 
     * @param sql
     *            query SQL statement
     * @param clazz
     *            type of the return object
     * @return list of returned objects
     * @throws Exception
     */
    <T> List<T> queryForList(String sql, Class<T> clazz) throws Exception;

    /**
     * Run insert or update or delete SQL statement.
     * 
     * @param sql
     *            SQL statement
     * @throws Exception
     */
    void update(String sql) throws Exception;
}
