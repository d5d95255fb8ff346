/*
 * Sends any request that has no redirect_uri parameter and whose session holds no saved request to
 * the portal page on the same host, ending the filter chain there. Requests carrying either one
 * continue through the chain unchanged. The portal address is rebuilt from the incoming request
 * URL.
 */
package com.sysavio.neptune.sso.oauth;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.web.filter.OncePerRequestFilter;

public class NeptuneBookmarkLoginFilter extends OncePerRequestFilter {
	public static final String REDIRECT_URI = "redirect_uri";
	public static final String SAVED_REQUEST = "SPRING_SECURITY_SAVED_REQUEST";
	public static final String PORTAL_URL = "/portal";

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
		throws ServletException, IOException {
			HttpSession session = request.getSession();

			if(session != null && request.getParameter(REDIRECT_URI) == null &&
				session.getAttribute(SAVED_REQUEST) == null) {

				RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

				// redirect
				redirectStrategy.sendRedirect(request, response, buildPortalRedirect(request));
				// Returning here keeps the rest of the chain from running after the redirect.
				return;
			}
		chain.doFilter(request, response);
	}

	private String buildPortalRedirect(HttpServletRequest request) {
		StringBuilder portalUrl = new StringBuilder();
		try {
			String currentUrl = request.getRequestURL().toString();
			URL url = new URL(currentUrl);

			portalUrl
				.append(url.getProtocol()).append("://")
				.append(url.getAuthority()).append(PORTAL_URL);
		} catch (MalformedURLException  e)  {
			portalUrl
				.append(request.getScheme()).append("://")
				.append(request.getServerName()).append(":")
				.append(request.getServerPort()).append(PORTAL_URL);
		}

		return portalUrl.toString();
	}
}
