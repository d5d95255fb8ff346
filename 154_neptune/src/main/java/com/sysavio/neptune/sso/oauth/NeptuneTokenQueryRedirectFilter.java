package com.sysavio.neptune.sso.oauth;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The implicit grant's answer to a component: the authorization endpoint sends the access token back in
 * the fragment of the component's redirect_uri (#access_token=...&token_type=...), which never reaches a
 * server; the components' SSO filters (OAuthAuthenticationFilter) and OAuthHandler read the token from the
 * query. This filter, on /oauth/authorize, moves the parameters of such a fragment into the query.
 */
public class NeptuneTokenQueryRedirectFilter implements Filter {

	private static final String TOKEN_PARAMETER = "access_token=";

	@Override
	public void init(FilterConfig config) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (!(response instanceof HttpServletResponse)) {
			chain.doFilter(request, response);
			return;
		}
		chain.doFilter(request, new HttpServletResponseWrapper((HttpServletResponse) response) {
			@Override
			public void sendRedirect(String location) throws IOException {
				super.sendRedirect(toQuery(location));
			}
		});
	}

	/** @return the location with the parameters of a token fragment in its query; else the location */
	static String toQuery(String location) {
		int hash = location == null ? -1 : location.indexOf('#');
		if (hash < 0) {
			return location;
		}
		String fragment = location.substring(hash + 1);
		if (!fragment.startsWith(TOKEN_PARAMETER) && !fragment.contains("&" + TOKEN_PARAMETER)) {
			return location;
		}
		String base = location.substring(0, hash);
		return base + (base.indexOf('?') < 0 ? "?" : "&") + fragment;
	}

	@Override
	public void destroy() {
	}
}
