package com.sysavio.neptune.i18n.service;

import com.sysavio.neptune.i18n.common.MessageBundle;

import java.util.Map;

/**
 * The localized resources of the portal: the message bundle and the languages offered.
 */
public interface I18nResourceService {

	MessageBundle getMessageBundleInstance();

	/**
	 * @return the offered languages, locale code (e.g. "en_US") to display name
	 */
	Map<String, String> getAvailableLanguageMap();
}
