/*
 * Picks a router for a message UID by testing it against the AH, MA and CM patterns in that order,
 * with the workflow adaptor service as the fallback. Each pattern must match the whole UID: two
 * digits, the two-letter code, then two digits, as in "12MA34".
 */
package com.ericsson.cms.action.client.routing;

import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

public class AdaptorRouterFactory {

	private AdaptorRouterFactory() {
		throw new IllegalStateException("Factory Class");
	}

	public enum AdaptorMatcher {
		MA("[\\d]{2}MA[\\d]{2}"),
		CM("[\\d]{2}CM[\\d]{2}"),
		AH("[\\d]{2}AH[\\d]{2}");

		private String matcherRegular;

		private AdaptorMatcher(String matcherRegular) {
			this.matcherRegular = matcherRegular;
		}

		public boolean matches(String msgUID) {
			// The regex is compiled again on every call.
			return Pattern.compile(matcherRegular).matcher(msgUID).matches();
		}
	}

	public static IRouter createAdaptorRouter(String msgUID) throws ParserConfigurationException {
		// A null or empty UID is rejected before any pattern is tried.
		if (msgUID == null || msgUID.isEmpty()) {
			throw new IllegalArgumentException();
		}
		if (AdaptorMatcher.AH.matches(msgUID)) {
			return new AdaptorRouterImpl(IRouter.URL.PREPACK_DEVICE_AH_SERVICE.value());
		} else if (AdaptorMatcher.MA.matches(msgUID)) {
			return new AdaptorRouterImpl(IRouter.URL.PREPACK_DEVICE_MA_SERVICE.value());
		} else if (AdaptorMatcher.CM.matches(msgUID)) {
			return new AdaptorRouterImpl(IRouter.URL.CMS_DEVICE_SERVIVCE.value());
		} else {
			// A UID such as "12XY34", or any longer or shorter one, ends up here.
			return new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());
		}
	}
}
