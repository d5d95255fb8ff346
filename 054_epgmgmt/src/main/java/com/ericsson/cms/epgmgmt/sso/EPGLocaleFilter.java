/*
 * Supplies the base locale filter with the locale codes it may serve, taken from the language map
 * of the epgI18nLocaleService bean, with en_US always included.
 */
package com.ericsson.cms.epgmgmt.sso;

import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.neptune.i18n.LocaleFilter;
import com.sysavio.neptune.i18n.service.I18nResourceService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class EPGLocaleFilter extends LocaleFilter {
	private static final Logger LOGGER = LoggerFactory.getLogger(EPGLocaleFilter.class);


	@SuppressWarnings("unchecked")
	@Override
	protected Set<String> getProvidedLocales(ServletContext servletContext) {
		Map<String, String> localeMap = new HashMap<String, String>();
		I18nResourceService i18nService = (I18nResourceService)ApplicationContextUtil.getBean("epgI18nLocaleService");
		Map<String, String> availableLocales = null;
		// If the bean lookup yields null, availableLocales stays null and only en_US is offered.
		if(null != i18nService) {
		    availableLocales = i18nService.getAvailableLanguageMap();
		}
		// isEmpty is true for both null and an empty map, so neither reaches putAll.
		if(!CollectionUtils.isEmpty(availableLocales)){
			localeMap.putAll(availableLocales);
		}
		//add en_US if not existed.
		localeMap.putIfAbsent("en_US", "English - United States");
		LOGGER.debug("Available locale: "+localeMap.toString());
		return localeMap.keySet();
	}
}
