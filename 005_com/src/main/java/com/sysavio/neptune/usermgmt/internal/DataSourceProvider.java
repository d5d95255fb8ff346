package com.sysavio.neptune.usermgmt.internal;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Provides data source information.
 *
 */
public class DataSourceProvider {

    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger(DataSourceProvider.class.getName());

    /**
     * Configuration property that names the data source property to be used from the configuration.
     */
    public static final String DATASOURCE_NAME_PROPERTY = "datasource.name";

    /**
     * The default JNDI name of the neptune data source.
     */
    public static final String DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";

    /**
     * Provides the data source for the application.
     *
     * @return the data source, an instance of {@link DataSource}
     */
    public static DataSource getDataSource() {
        return getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
    }

    /**
     * Provides the data source having the given name.
     *
     * @param name
     *            the name of the data source, cannot be null or empty
     * @return the data source, an instance of {@link DataSource}
     */
    public static DataSource getDataSource(String name) {
        DataSource ds = null;
        Context context = null;
        try {
            context = new InitialContext();
            Object obj = context.lookup(name);
            // A null lookup result fails this check too, and then obj.getClass() throws a
            // NullPointerException instead of the RuntimeException.
            if (!(obj instanceof DataSource)) {
                throw new RuntimeException(
                        "The object registered in naming context for name: " + name + " is not a data source, found: "
                                + obj.getClass().getName());
            } else {
                obj = DataSource.class.cast(obj);
            }
            ds = (DataSource) obj;
        } catch (NamingException e) {
            // Naming errors are wrapped in an unchecked exception, so callers never receive a null
            // data source from a failed lookup.
            throw new RuntimeException("Failed to get data source from naming context using name: " + name + ", error: "
                    + e.getLocalizedMessage(), e);
        } finally {
            if (context != null) {
                try {
                    // The context is closed on success and failure alike; a close error is logged
                    // but never replaces the result or the original exception.
                    context.close();
                } catch (NamingException e) {
                    final String msg = "Error closing naming context: " + e.getLocalizedMessage();
                    logger.warn(msg, e);
                }
            }
        }

        return ds;
    }
}
