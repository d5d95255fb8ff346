/*
 * Implements ISqlExecutor by passing each SQL string unchanged to a Spring JdbcTemplate, which the
 * setter can replace. The single-value queries go through JdbcTemplate.queryForObject, which
 * throws unless exactly one row comes back. queryForString simply calls the generic queryForObject
 * with String.class.
 */
package com.ericsson.cms.epgmgmt.custom.rule.db.executor;

import com.ericsson.cms.epgmgmt.custom.rule.ISqlExecutor;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class SqlExecutorImpl implements ISqlExecutor {
    private JdbcTemplate template;

    public SqlExecutorImpl(JdbcTemplate template) {
        this.template = template;
    }

    public JdbcTemplate getTemplate() {
        return template;
    }

    public void setTemplate(JdbcTemplate template) {
        this.template = template;
    }

    @Override
    public Long queryForLong(String sql) throws Exception {
        return getTemplate().queryForObject(sql, Long.class);
    }

    @Override
    public String queryForString(String sql) throws Exception {
        return queryForObject(sql, String.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T queryForObject(String sql, Class<T> clazz) throws Exception {
        return getTemplate().queryForObject(sql, clazz);
    }

    @Override
    public <T> List<T> queryForList(String sql, Class<T> clazz)
            throws Exception {
        // Returns one element per row, each mapped from the row's single column to clazz.
        return getTemplate().queryForList(sql, clazz);
    }

    @Override
    public void update(String sql) throws Exception {
        getTemplate().update(sql);
    }
}
