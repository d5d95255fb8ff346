/*
 * Declares a single lookup that returns a setting's value as a string, given its name.
 */
package com.sysavio.neptune.configuration.settings.service;

public interface INeptuneSettingsService {

	String getSettingString(String name);

}
