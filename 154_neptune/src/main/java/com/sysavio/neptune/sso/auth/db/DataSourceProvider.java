package com.sysavio.neptune.sso.auth.db;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DataSourceProvider {

	private static final Logger logger = Logger.getLogger(DataSourceProvider.class);
	
	/** JNDI name for default system data source. */
	public static final String DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";

	/**
	 * Gets default data source from naming context.
	 * @return data source object from JNDI naming context, never null.
	 */
	public static DataSource getDataSource() {
		return getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
	}
	
	/**
	 * Gets data source from naming context.
	 * @param dataSourceName name of data source, never null.
	 * @return data source object from JNDI naming context, never null.
	 */
	public static DataSource getDataSource(String dataSourceName) {
		// Both failure paths throw, so the method never returns null.
		DataSource ds = null;
		Context ic = null;
		try {
	    	ic = new InitialContext();
	    	Object obj = ic.lookup(dataSourceName);
	    	// A null lookup result also fails this check, and then obj.getClass() throws a
	    	// NullPointerException instead.
	    	if (!(obj instanceof DataSource)) {
	    		throw new RuntimeException("The object registered in naming context for name: " + dataSourceName + " is not a data source, found: " + obj.getClass().getName());
	    	}
	    	ds = DataSource.class.cast(obj);
		} catch (NamingException ex) {
	    	throw new RuntimeException("Failed to get data source from naming context using name: " + dataSourceName + ", error: " + ex.getLocalizedMessage(), ex);
	    } finally {
	    	// The context is closed even after a failed lookup; a close failure is only logged, so
	    	// it cannot hide the original exception.
	    	if (ic != null) {
	    		try {
	    			ic.close();
	    		} catch (NamingException ex) {
	    			String msg = "Error closing naming context: " + ex.getLocalizedMessage();
	    			logger.warn(msg, ex);
	    		}
	    	}
	    }
		
		return ds;
	}	
}
