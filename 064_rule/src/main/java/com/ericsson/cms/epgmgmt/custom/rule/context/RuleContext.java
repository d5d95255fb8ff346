/*
 * Wraps a property map as the Context handed to custom rules. The constructor copies the map into
 * a concurrent map. It then takes two nested maps out of it: system properties under
 * EPG_SYS_PROPERTIES and rule parameters under CUSTOM_RULE_PARAMETERS. From the system properties
 * it builds one JdbcTemplate for the local DataSource and one for the remote DataSource. Later
 * property reads and writes touch only the copied map; system properties and rule parameters keep
 * coming from the nested maps captured at construction.
 */
package com.ericsson.cms.epgmgmt.custom.rule.context;

import static com.ericsson.cms.epgmgmt.custom.rule.constants.RuleConstants.CUSTOM_RULE_PARAMETERS;
import static com.ericsson.cms.epgmgmt.custom.rule.constants.RuleConstants.EPG_SYS_PROPERTIES;
import static com.ericsson.cms.epgmgmt.custom.rule.constants.RuleConstants.LOCAL_DATA_SOURCE;
import static com.ericsson.cms.epgmgmt.custom.rule.constants.RuleConstants.REMOTE_DATA_SOURCE;

import com.ericsson.cms.epgmgmt.custom.rule.Context;
import com.ericsson.cms.epgmgmt.custom.rule.ISqlExecutor;
import com.ericsson.cms.epgmgmt.custom.rule.db.executor.SqlExecutorImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class RuleContext implements Context {
    /**
     * A concurrent map stores no nulls, so an absent key and a null value mean the same here;
     * putAll in the constructor throws NullPointerException if the input holds a null key or
     * value.
     */
    private Map<String, Object> properties = new ConcurrentHashMap<>();
    private Map<String, Object> epgSysProp = null;
    private Map<String, Object> ruleParamValues = null;

    private JdbcTemplate localJdbcTemplate;
    private JdbcTemplate remoteJdbcTemplate;

    public RuleContext(Map<String, Object> properties) {
        setProperties(properties);

        // Unchecked casts: a non-Map value under these keys throws ClassCastException, while an
        // absent key leaves the field null, which the getters below treat as empty.
        this.epgSysProp = (Map<String, Object>) getProperty(EPG_SYS_PROPERTIES);
        this.ruleParamValues = (Map<String, Object>) getProperty(CUSTOM_RULE_PARAMETERS);

        // Both data sources are required, so a context missing either fails at construction
        // instead of on the first query.
        if (getEpgSystemProperty(LOCAL_DATA_SOURCE) == null) {
            throw new RuntimeException("Local data source is null");
        }
        if (getEpgSystemProperty(REMOTE_DATA_SOURCE) == null) {
            throw new RuntimeException("Remote data source is null");
        }
        // A value under the data source key that is not a DataSource throws ClassCastException
        // here.
        localJdbcTemplate = new JdbcTemplate(
                (DataSource) getEpgSystemProperty(LOCAL_DATA_SOURCE));
        remoteJdbcTemplate = new JdbcTemplate(
                (DataSource) getEpgSystemProperty(REMOTE_DATA_SOURCE));
    }

    @Override
    public Object getRuleParameterValue(String name) {
        if (this.ruleParamValues != null) {
            return this.ruleParamValues.get(name);
        }
        return null;
    }

    /**
     * A null name throws NullPointerException from the concurrent map; a missing name yields null.
     */
    @Override
    public Object getProperty(final String name) {
        if (this.hasProperty(name)) {
            final Object answer = this.properties.get(name);
            return answer;
        }
        return null;
    }

    @Override
    public Object getProperty(final String name, final Object defaultValue) {
        final Object answer = this.getProperty(name);
        // Because stored values are never null, defaultValue is returned only when the name is
        // absent.
        return (answer != null) ? answer : defaultValue;
    }

    @Override
    public void setProperty(final String name, final Object value) {
        // A null value removes the key instead, since the concurrent map rejects nulls; a null
        // name with a null value does nothing, while a null name with a value throws.
        if (value != null) {
            this.getProperties().put(name, value);
        } else if (name != null) {
            this.getProperties().remove(name);
        }
    }

    @Override
    public Object removeProperty(final String name) {
        if (!this.hasProperty(name)) {
            return null;
        }

        return this.getProperties().remove(name);
    }

    @Override
    public Map<String, Object> getProperties() {
        if (this.properties == null) {
            this.properties = new ConcurrentHashMap<>();
        }
        return this.properties;
    }

    @Override
    public void setProperties(final Map<String, Object> m) {
        // Merges rather than replaces: keys in m overwrite, other existing keys stay, and
        // epgSysProp and ruleParamValues are not refreshed.
        this.properties.putAll(m);
    }

    @Override
    public boolean hasProperty(final String name) {
        return this.properties.get(name) != null;
    }

    @Override
    public ISqlExecutor getLocalSqlExecutor() {
        // Builds a new executor on each call, all sharing the JdbcTemplate created in the
        // constructor.
        return new SqlExecutorImpl(this.localJdbcTemplate);
    }

    @Override
    public ISqlExecutor getRemoteSqlExecutor() {
        return new SqlExecutorImpl(this.remoteJdbcTemplate);
    }

    @Override
    public Object getEpgSystemProperty(String key) {
        // Returns null for every key when no system-properties map was supplied.
        if (epgSysProp != null) {
            return this.epgSysProp.get(key);
        }
        return null;
    }
}
