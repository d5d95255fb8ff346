/*
 * Authenticates users against records in a database. After construction it reads an optional
 * properties file for the JNDI name of the data source, looks that source up and wraps it in an
 * AuthenticationDao. Each authenticate call then loads the user, checks the active flag and
 * compares the hashed password with the stored one. Every rejection and lookup failure surfaces as
 * AuthenticationException.
 */
package com.sysavio.neptune.sso.auth.db;

import com.ericsson.neptune.auth.util.PasswordUtil;
import com.sysavio.neptune.sso.auth.AuthenticationException;
import com.sysavio.neptune.sso.auth.IAuthenticationService;
import com.sysavio.neptune.sso.auth.util.NeptuneUtil;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class JdbcAuthenticationService implements IAuthenticationService {

	private static final Logger logger = Logger.getLogger(JdbcAuthenticationService.class);
	
	private static final String CONFIG_FILE_NAME = "JdbcAuthenticationService.properties";
	
	/** JNDI name for default system data source. */
	public static final String DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";
	/** Property name for data source name. */
	public static final String PROP_DATASOURCE_NAME = "datasource.name";
	
	private String dataSourceName = DEFAULT_DATASOURCE_JNDI_NAME;
	
	private AuthenticationDao dao;
	
	public JdbcAuthenticationService() {
		
	}
	
	/**
	 * readConfiguration must run before the lookup because it replaces dataSourceName; a failed
	 * lookup throws a RuntimeException out of init.
	 */
	@PostConstruct
	private void init() {
		readConfiguration();		
		DataSource ds = DataSourceProvider.getDataSource(dataSourceName);
		dao = new AuthenticationDao(ds);
	}
	
	/**
	 * Takes a ready data source and skips both the properties file and the JNDI lookup.
	 */
	public JdbcAuthenticationService(DataSource ds) {
		dao = new AuthenticationDao(ds);
	}
	
	/**
	 * Reads local configuration from properties file. 
	 */
	private void readConfiguration() {
		File configFile = new File(NeptuneUtil.getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);
		
		try {
			Properties properties = new Properties();
			try (FileReader reader = new FileReader(configFile)) {
				properties.load(reader);
			}
			dataSourceName = properties.getProperty("datasource.name", DEFAULT_DATASOURCE_JNDI_NAME);
			logger.info("Will use JNDI data source: " + dataSourceName);
		} catch (Exception ex) {
			logger.info("Failed to load properties file: " + configFile.getAbsolutePath() + ", " + ex.getMessage());
			logger.info("Will use default JNDI data source: " + dataSourceName);
		}
	}

	@Override
	public void authenticate(String userName, String password) throws AuthenticationException {
		if ((userName == null) || userName.isEmpty()) {
			throw new AuthenticationException("User name is blank.");
		}
		
		if ((password == null) || password.isEmpty()) {
			throw new AuthenticationException("Password is blank.");
		}
		
		UserInfo user = null;
		try {
			user = dao.findUser(userName);
		} catch (Exception ex) {
			throw new AuthenticationException("Internal server error.", ex);
		}
		
		if (user == null) {
			throw new AuthenticationException("Invalid user name.");
		}
		
		if (!user.isActive) {
			throw new AuthenticationException("User is inactive.");
		}

		// Users without a stored password, for example ones known only by an external key, can
		// never pass this check.
		if ((user.password == null) || user.password.isEmpty()) {
			throw new AuthenticationException("Invalid password");
		}
		
		String encPassword = null;
		try {
			encPassword = PasswordUtil.encryptPassword(password);
		} catch (Exception e) {
			throw new AuthenticationException("Invalid password", e);
		}
		// The hash comparison ignores case, so a stored value that differs only in letter case
		// still matches.
		if (!(encPassword.equalsIgnoreCase(user.password))) {
			throw new AuthenticationException("Invalid password");
		}
	}
}
