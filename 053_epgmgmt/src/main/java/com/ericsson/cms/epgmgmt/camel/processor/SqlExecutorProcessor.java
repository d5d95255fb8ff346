package com.ericsson.cms.epgmgmt.camel.processor;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This class is used to execute the SQL.
 */
public class SqlExecutorProcessor implements Processor {

    private JdbcTemplate jdbcTemplate;
    private String sql;

    /**
     * Executes the configured SQL.
     * 
     * @param exchange
     */
    public void process(Exchange exchange) {
        // The exchange is ignored. The configured SQL runs unchanged on every call with no
        // parameters or result, so setSql must be called first.
        jdbcTemplate.execute(sql);
    }

    /**
     * Setter for sql
     * 
     * @param sql
     *            the sql to set
     */
    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * Setter for jdbcTemplate
     * 
     * @param jdbcTemplate
     *            the jdbcTemplate to set
     */
    @Autowired
    @Required
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

}
