/*
 * Picks a locale for each request before passing the request down the chain, and clears it
 * afterwards, so code further down reads the request's locale from I18nLocaleUtil. Subclasses
 * supply the offered locales by overriding getProvidedLocales.
 */
package com.ericsson.neptune.i18n;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Sets the thread's locale ({@link I18nLocaleUtil}) for the request: the "locale" parameter, else the
 * first of the browser's languages that the component provides, else en_US.
 */
public class LocaleFilter implements Filter {

	public static final String LOCALE_PARAMETER = "locale";

	private ServletContext servletContext;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		servletContext = filterConfig.getServletContext();
	}

	/**
	 * @return the locale codes (e.g. "en_US") this component offers
	 */
	protected Set<String> getProvidedLocales(ServletContext servletContext) {
		return Collections.singleton(I18nLocaleUtil.DEFAULT_LOCALE);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Clearing in finally matters because servlet threads are reused; without it, the next
		// request on this thread would see this request's locale.
		I18nLocaleUtil.setThreadScopeLocale(chooseLocale(request, getProvidedLocales(servletContext)));
		try {
			chain.doFilter(request, response);
		} finally {
			I18nLocaleUtil.clearThreadScopeLocale();
		}
	}

	/**
	 * Browser locales are tried in preference order. With offered {en_US, de_DE} and a browser
	 * sending "fr-CA, de", fr_CA finds no exact or fr_ match; de then matches de_DE by its
	 * language prefix.
	 */
	String chooseLocale(ServletRequest request, Set<String> provided) {
		String asked = request.getParameter(LOCALE_PARAMETER);
		if (asked != null && provided.contains(asked)) {
			return asked;
		}
		Enumeration<Locale> locales = request.getLocales();
		while (locales != null && locales.hasMoreElements()) {
			Locale locale = locales.nextElement();
			if (provided.contains(locale.toString())) {
				return locale.toString();
			}
			// When several offered codes share the language, the first one the set iterates to
			// wins.
			for (String code : provided) {
				if (code.startsWith(locale.getLanguage() + "_")) {
					return code;
				}
			}
		}
		return I18nLocaleUtil.DEFAULT_LOCALE;
	}

	@Override
	public void destroy() {
	}
}
