package com.ericsson.cms.prepack.configmigration.configtype.identifier;

import java.util.Properties;

/**
 * Find out whether a file is CP profile file
 * 
 */
@Deprecated
public class ConfigTypeCPProfileIdentifier extends PropertiesFileIdentifierBase {

	/**
	 * A properties file counts as a CP profile only if it defines this key, whatever its value.
	 */
	@Override
	protected boolean identify(Properties object) {
		return object.containsKey("remove.encrypted.assets");
	}
}
