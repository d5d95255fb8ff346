package com.sysavio.neptune.configuration.service;

import java.util.Map;

public interface INeptuneSettingChangeListener {

	/**
	 * Replaces the existing setting values
	 * (if any) with the newly provided.
	 * 
	 * @param settings the new setting values.
	 */
	public void settingsChanged(Map<String, String> settings);
}
