package com.sysavio.neptune.i18n.service;

import java.util.Locale;

/**
 * Localized labels of a component's property group for a locale.
 */
public interface I18nLocaleService extends I18nResourceService {

	String getLocalizedLabel(String key, String defaultValue, String group, Locale locale, Object... arguments);
}
