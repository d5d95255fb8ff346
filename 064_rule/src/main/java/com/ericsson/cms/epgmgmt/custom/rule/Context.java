package com.ericsson.cms.epgmgmt.custom.rule;

import java.util.Map;

/**
 * Properties are keyed by name. In RuleContext a name whose value is null counts as absent:
 * hasProperty returns false, getProperty returns null or the default, and setProperty with a null
 * value removes the entry. Rule parameters and system properties are separate nested maps, read
 * only through getRuleParameterValue and getEpgSystemProperty.
 */
public interface Context {
    /**
     * @param name
     *            parameter name
     * @return the value of the parameter, return null if it doesn't exist
     */
    Object getProperty(String name);

    /**
     * @param name
     *            parameter name
     * @param defaultValue
     *            default value
     * @return value of the parameter, if it doesn't exist, return the
     *         defaultValue
     */
    Object getProperty(String name, Object defaultValue);

    /**
     * @param name
     *            parameter name
     * @param value
     *            parameter value
     */
    void setProperty(String name, Object value);

    /**
     * @param name
     *            parameter name
     * @return Returns the value of the removed parameter
     */
    Object removeProperty(String name);

    /**
     * Get all properties and its values
     * 
     * @return the property map
     */
    Map<String, Object> getProperties();

    /**
     * Set all properties
     * 
     * @param properties
     *            map
     */
    void setProperties(Map<String, Object> properties);

    /**
     * @return true if has property with the given name, false otherwise.
     */
    boolean hasProperty(String name);

    /**
     * <p/>
     * Get the value of the key in the EPG System Properties map
     * 
     * @param key
     *            key identifier
     * @return the value of the key
     */
    Object getEpgSystemProperty(String key);

    /**
     * Get the SQL executor for the local database
     * 
     * @return SQL executor
     */
    ISqlExecutor getLocalSqlExecutor();

    /**
     * Get the SQL executor for the remote database
     * 
     * @return SQL executor
     */
    ISqlExecutor getRemoteSqlExecutor();

    /**
     * Returns the parameter value, If the parameter was not found in the map
     * return null.
     * 
     * @param parameterName
     *            name of the parameter to find
     * @return value of the parameter, null if the parameter doesn't exist
     */
    Object getRuleParameterValue(String parameterName);
}
