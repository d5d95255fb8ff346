package com.sysavio.neptune.configuration.settings.entity;

/**
 * Visibility of a setting.
 */
public enum SettingVisibility
{

	/**
	 * Constant names are the literal attribute values, so renaming one breaks reading existing
	 * XML.
	 */
	visible,
	hidden,
	advanced;
}
