/*
 * Reads ActiveDirectory.properties from the configuration directory once, at construction. It
 * hands the properties to every authentication service it creates. The only key this class reads
 * itself is createInternalUserAllowed; the rest is passed through. It reports hybrid mode,
 * supplies no external user provider and does not combine LDAP with external roles.
 */
package com.sysavio.neptune.usermgmt.external.ad;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ActiveDirectoryUserConfigurationFactory extends UserConfigurationFactory {

	private static final String CONFIG_FILE_NAME = "ActiveDirectory.properties";
	private static final Logger logger = Logger.getLogger(ActiveDirectoryUserConfigurationFactory.class);
	private boolean createInternalUserAllowed = false;
	private Properties properties;

	public ActiveDirectoryUserConfigurationFactory() {
		loadConfigFile();
	}

	private void loadConfigFile() {
		File configDirectory = UserConfigurationFactory.getNeptuneConfigurationDirectory();
		File configFile = new File(configDirectory, CONFIG_FILE_NAME);
		// Created before the read is attempted, so a missing or unreadable file still leaves an
		// empty, non-null Properties for the services.
		properties = new Properties();
		FileReader reader = null;
		try {
			reader = new FileReader(configFile);
			properties.load(reader);
			// Only the exact text "true" enables it; a missing file, a missing key or any other
			// value leaves it false.
			createInternalUserAllowed = "true".equals(properties.getProperty("createInternalUserAllowed"));
		} catch (Exception ex) {
			logger.error("Could not load " + configFile, ex);
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				// Ignore this
			}
		}
	}

	@Override
	public UserConfigurationMode getUserConfigurationMode() {
		return UserConfigurationMode.Hybrid;
	}

	@Override
	public boolean allowCreateInternalUser() {
		return createInternalUserAllowed;
	}

	@Override
	public IUserAuthenticationService createUserAuthenticationService() {
		return new ActiveDirectoryUserAuthenticationService(properties);
	}

	@Override
	public IExternalUserProvider createExternalUserProvider() {
		return null;
	}

    @Override
    public boolean isLDAPHybridWithExternalRoles() {
       return false;
    }

	public Properties getProperties() {
		return properties;
	}

}
