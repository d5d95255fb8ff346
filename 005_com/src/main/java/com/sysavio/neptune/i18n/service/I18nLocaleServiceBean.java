/*
 * Serves localized labels and the offered languages as a stateless session bean. Label lookups
 * pass straight to one MessageBundle held per bean instance, which does the bundle lookup, the
 * default fallback and the argument formatting. getAvailableLanguageMap rereads the languages
 * resource from the class path on each call and keeps no cache.
 */
package com.sysavio.neptune.i18n.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import com.sysavio.neptune.i18n.common.MessageBundle;

/**
 * The portal's locale service (cms/I18nLocaleService/local; as the Neptune I18nResourceService also at
 * cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService): the message bundle of the components'
 * property groups, and the languages the portal offers, one "locale=display name" line each in the
 * resource i18n/languages.properties.
 */
@Stateless(name = "I18nLocaleService",
		mappedName = "cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService")
@Local(I18nLocaleService.class)
public class I18nLocaleServiceBean implements I18nLocaleService {

	private static final Logger logger = Logger.getLogger(I18nLocaleServiceBean.class);

	private static final String LANGUAGES = "i18n/languages.properties";

	/**
	 * MessageBundle has only static fields, so one instance per bean serves every call.
	 */
	private final MessageBundle messageBundle = new MessageBundle();

	@Override
	public MessageBundle getMessageBundleInstance() {
		return messageBundle;
	}

	@Override
	public Map<String, String> getAvailableLanguageMap() {
		// LinkedHashMap keeps insertion order, which here is the order of stringPropertyNames, not
		// the order of lines in the file.
		Map<String, String> languages = new LinkedHashMap<String, String>();
		Properties props = new Properties();
		InputStream in = I18nLocaleServiceBean.class.getClassLoader().getResourceAsStream(LANGUAGES);
		// A missing resource gives an empty map rather than an exception.
		if (in == null) {
			logger.warn(LANGUAGES + " is not on the class path: no languages offered");
			return languages;
		}
		try {
			// Read as UTF-8 so that display names in non-Latin scripts load; Properties.load on a
			// plain stream would read ISO-8859-1.
			props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			// On a read error, whatever entries were loaded before it, possibly none, are still
			// returned.
			logger.error("Cannot read " + LANGUAGES, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
		// Each key is a locale code and its value the display name; the line en_US=English gives
		// the entry en_US -> English.
		for (String locale : props.stringPropertyNames()) {
			languages.put(locale, props.getProperty(locale));
		}
		return languages;
	}

	@Override
	public String getLocalizedLabel(String key, String defaultValue, String group, Locale locale, Object... arguments) {
		return messageBundle.getMessageValue(key, group, defaultValue, locale, arguments);
	}
}
