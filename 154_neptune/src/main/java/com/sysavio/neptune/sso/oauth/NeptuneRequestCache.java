/*
 * After the parent cache saves the request, replaces what it stored under the bookmark filter's
 * saved-request attribute. The replacement is a NeptuneSavedRequest built from the same request,
 * whose parameters and query string can still be changed before the redirect after login.
 */
package com.sysavio.neptune.sso.oauth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.web.PortResolverImpl;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;

/**
 * Session request cache that saves the request before login as a {@link NeptuneSavedRequest}, the form
 * {@link NeptuneSessionAuthenticationStrategy} reads back.
 */
public class NeptuneRequestCache extends HttpSessionRequestCache {

	@Override
	public void saveRequest(HttpServletRequest request, HttpServletResponse response) {
		// The parent saves first. The attribute is replaced only if it then holds an object of
		// another type, so an existing NeptuneSavedRequest is kept.
		super.saveRequest(request, response);
		// getSession(false) never creates a session; without one there is no saved request to
		// replace.
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute(NeptuneBookmarkLoginFilter.SAVED_REQUEST) != null
				&& !(session.getAttribute(NeptuneBookmarkLoginFilter.SAVED_REQUEST) instanceof NeptuneSavedRequest)) {
			session.setAttribute(NeptuneBookmarkLoginFilter.SAVED_REQUEST,
					new NeptuneSavedRequest(request, new PortResolverImpl()));
		}
	}
}
