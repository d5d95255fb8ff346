package com.sysavio.neptune.realm.persist;

/**
 * Represents the configuration mode for the Neptune CMS. The mode defines
 * where the user data will be stored.
 */
public enum UserConfigurationMode {
	
	/** User management is handled by the Neptune CMS. */
	Internal,
	
	/** User management is handled through an external security repository and no users can be defined internally. */
	External,
	
	/** User authentication is handled by an external security repository but authorization is handled by the Neptune CMS. */
	Hybrid
}
