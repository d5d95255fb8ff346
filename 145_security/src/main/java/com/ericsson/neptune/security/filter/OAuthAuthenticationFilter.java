/*
 * Servlet filter that requires each request to carry a logged-in principal in the HTTP session,
 * using a redirect-based login at an OAuth-style provider. loadConfiguration reads client settings
 * and provider URLs and builds the provider client and cookie cache manager, so it must run before
 * applyFilter. A request with no principal is sent to the provider login page, with a random state
 * kept in the session. The provider's return, carrying access_token and a matching state, is
 * validated, turned into a principal with roles, stored in the session, and redirected back to the
 * original URL without the login parameters. Logout requests and expired principals are handled
 * before the chain continues.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.User;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.ericsson.neptune.security.authprovider.TokenInfo;
import com.ericsson.neptune.security.filter.helper.CookieCacheManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OAuthAuthenticationFilter extends BaseSecurityFilter {

	public static final String SESSION_COMPONENT_NAME = "COMPONENT_NAME";
	public static final String DEFAULT_NEPTUNE_COMPONENT_NAME = "DEFAULT_NEPTUNE";

	protected static final String NEPTUNE_SSO_OAUTH2_CLIENT_ID = "neptune_sso_oauth2_client_id";

	protected static final String NEPTUNE_SSO_OAUTH2_CLIENT_SECRET = "neptune_sso_oauth2_client_secret";

	protected static final String NEPTUNE_SSO_OAUTH2_RESPONSE_TYPE = "neptune_sso_oauth2_response_type";

	private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_LOGIN_TOKEN = "access_token";

	private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_TOKEN_TYPE = "token_type";

	private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_USERNAME = "username";

	private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_STATE = "state";

	private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_EXPIRES_IN = "expires_in";

	private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_CLIENT_ID = "client_id";

	private static final String NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK = "bookmark";

	/**
	 * Query parameter names the provider adds on a successful login. buildProviderLoginUrl and
	 * redirectUserToOriginalUrl strip them, so they are neither sent back inside redirect_uri nor
	 * kept in the final URL. The static block fills it, and afterwards it is only read.
	 */
	private static final List<String> NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS = new ArrayList<String>();

	/**
	 * Session key of the logged-in principal. TrustedSSLClientFilter uses the same string, but as
	 * a request attribute.
	 */
	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

	private static final String DEFAULT_RESPONSE_TYPE = "token";

	private static final String DEFAULT_PROVIDER_VALIDATE_URL = "https://localhost:8443/provider/oauth/validate";

	private static final String URL_PARAM_CLIENT_ID = "client_id";

	private static final String URL_PARAM_CLIENT_SECRET = "client_secret";

	private static final String URL_PARAM_REDIRECT_URL = "redirect_uri";

	private static final String URL_PARAM_RESPONSE_TYPE = "response_type";

	private static final String URL_PARAM_SCOPE = "scope";

	private static final String URL_PARAM_STATE = "state";

	// Source of the OAuth "state" values sent to the provider
	private static final SecureRandom STATE_RANDOM = new SecureRandom();

	// Session attribute holding the last "state" value sent to the provider login page
	private static final String NEPTUNE_SSO_OAUTH2_SESSION_STATE = "neptune_sso_oauth2_state";

	protected String clientId;

	protected String clientSecret;

	protected String providerLoginUrl;

	protected String providerValidateUrl;

	protected String providerLogoutUrl;

	protected String responseType;

	/**
	 * Built in loadConfiguration and used on every applyFilter call.
	 */
	protected CookieCacheManager cookieCacheManager;

	static {
		NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_LOGIN_TOKEN);
		NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_TOKEN_TYPE);
		NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_USERNAME);
		NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_STATE);
		NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_EXPIRES_IN);
		NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_CLIENT_ID);
		NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.add(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK);
	}

	protected AuthProviderClient providerClient;

	protected String componentName;

	@Override
	public void loadConfiguration(FilterConfig config) throws ServletException {

		logger.info("init started...");

		clientSecret = config.getInitParameter(NEPTUNE_SSO_OAUTH2_CLIENT_SECRET);
		// Falls back to "token" when the init parameter is missing or only whitespace.
		responseType =
				isEmpty(config.getInitParameter(NEPTUNE_SSO_OAUTH2_RESPONSE_TYPE)) ? DEFAULT_RESPONSE_TYPE 
						: config.getInitParameter(NEPTUNE_SSO_OAUTH2_RESPONSE_TYPE);
		clientId = config.getInitParameter(NEPTUNE_SSO_OAUTH2_CLIENT_ID);

		// Provider URLs come from providerUrls, while the client values above come from filter
		// init parameters.
		providerLoginUrl = providerUrls.getProperty("neptune_sso_oauth2_provider_login_url");

		// Without a client id or a login URL no login redirect can be built, so initialisation
		// fails with a ServletException.
		if (isEmpty(clientId) || isEmpty(providerLoginUrl)) {
			logger.error("SSO Integration can not work properly. Either a " + NEPTUNE_SSO_OAUTH2_CLIENT_ID
					+ " is not provided or neptune_sso_oauth2_provider_login_url is not provided");

			throw new ServletException("SSO Integration can not work properly. Either a "
					+ NEPTUNE_SSO_OAUTH2_CLIENT_ID + " is not provided or neptune_sso_oauth2_provider_login_url"
					+ " is not provided");
		}

		providerValidateUrl = providerUrls.getProperty("neptune_sso_oauth2_provider_validate_url");
		if (isEmpty(providerValidateUrl)) {
			logger.debug("neptune_sso_oauth2_provider_validate_url"
					+ " is not set. Set it to the default value: " + DEFAULT_PROVIDER_VALIDATE_URL);
			providerValidateUrl = DEFAULT_PROVIDER_VALIDATE_URL;
		}

		providerLogoutUrl = providerUrls.getProperty("neptune_sso_oauth2_provider_logout_url");
		if (isEmpty(providerLogoutUrl)) {
			// A relative default, which buildLogoutUrl prefixes with the request's scheme and
			// host.
			providerLogoutUrl = "/provider/logout";
			logger.debug("neptune_sso_oauth2_provider_logout_url is not set. Using default value: " + providerLogoutUrl);
		}
		componentName = config.getInitParameter("component_name");

		providerClient = new AuthProviderClient();
		providerClient.setValidateUrl(providerValidateUrl);

		// Only null falls back to DEFAULT_NEPTUNE_COMPONENT_NAME; an empty component_name is
		// passed on as it is.
		cookieCacheManager = new CookieCacheManager(providerClient, isNeptune, 
				providerUrls.getProperty("neptune_sso_webservice_url"),
				componentName == null ? DEFAULT_NEPTUNE_COMPONENT_NAME : componentName);

		logger.info("SSO Integration configured with neptune_sso_oauth2_provider_login_url of "
				+ providerLoginUrl + " " + NEPTUNE_SSO_OAUTH2_CLIENT_ID + " of " + clientId + " " +
				"neptune_sso_oauth2_provider_validate_url " + providerValidateUrl + " " +
				"neptune_sso_oauth2_provider_logout_url " + providerLogoutUrl);
	}

	@Override
	public void applyFilter(final HttpServletRequest request, final HttpServletResponse response,
			final FilterChain filterChain) throws IOException, ServletException {

		logger.debug("Neptune OAuth SSO Filter interrupting the request");

		// getSession() creates a session when none exists, so the null check is only a guard.
		HttpSession session = request.getSession();

		if (null == session) {
			logger.error("Could not get user session from request " + request);
			throw new ServletException("Could not get user session from request " + request);
		}
		
		// The rest of the chain still runs after logoutSSOUser, whether or not it sent a redirect.
		if (isLogoutRequested(request, response)) {
			logoutSSOUser(request, response);
			filterChain.doFilter(request, response);
			return;
		} else {
			// When the cookie cache manager returns true, the request ends here and the chain is
			// not called.
			if (cookieCacheManager.storeCookieinCache(request)) {
				return;
			}
		}

		// Record Remote IP
		String clientIP = request.getHeader("X-Forwarded-For");
		// The remote address is overwritten on every request. X-Forwarded-For is only set when the
		// header is present, so an earlier value stays in the session when a later request lacks
		// it.
		String remoteAddr = request.getRemoteAddr();
		session.setAttribute("RemoteAddress", remoteAddr);
		if (clientIP != null) {
			session.setAttribute("X-Forwarded-For", clientIP);
		}

		// Check principal
		NeptunePrincipal principal =
				(NeptunePrincipal) session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

		if (principal == null) {
			// User is not logged in
			String loginToken = request.getParameter(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_LOGIN_TOKEN);

			// No principal and no token means a first visit, which starts the login.
			if (loginToken == null) {
				logger.debug("User information not found in session or in request, user is not logged in yet, "
						+ "redirecting to provider login page");
				redirectUserToProviderLogin(request, response);
				return;
			} else {
				logger.debug("Token found in request parameters");
				Object expectedState = session.getAttribute(NEPTUNE_SSO_OAUTH2_SESSION_STATE);
				// The token is only accepted when the returned state equals the value
				// buildProviderLoginUrl stored. A missing stored value or a mismatch restarts the
				// login, which stores a fresh state.
				if (expectedState == null
						|| !expectedState.equals(request.getParameter(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_STATE))) {
					logger.debug("State in request does not match the one sent to the provider, "
							+ "redirecting to provider login page");
					redirectUserToProviderLogin(request, response);
					return;
				}
				// The state is removed before validation so it can be used once. A replayed
				// callback finds no stored state and is sent back to the login page.
				session.removeAttribute(NEPTUNE_SSO_OAUTH2_SESSION_STATE);
				TokenInfo tokenInfo = validateTokenWithProvider(request, response, loginToken);
				// A null or invalid TokenInfo leads to the logout path, and the chain is not
				// called.
				if (tokenInfo != null && tokenInfo.isValid()) {

					logger.debug("Login succeeded at provider, caching user info");
					principal = new NeptunePrincipal(tokenInfo, loginToken);
					// the user's roles, as the Neptune users web service answers them for the token's user
					User user = providerClient.getUser(System.getProperty("cms.users.service.url",
							"https://localhost:8443/cms/services/users/") + "self", request, principal);
					// When the users service returns no user, the principal is stored without
					// roles.
					if (user != null) {
						principal.setRoles(user.getRoleSets());
					}
					session.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, principal);
					String url = request.getRequestURL().toString();
					url = url.substring(0, url.length() - request.getRequestURI().length());
					session.setAttribute("REST_BASE_URL", url);
					session.setAttribute(SESSION_COMPONENT_NAME, (componentName == null ? DEFAULT_NEPTUNE_COMPONENT_NAME
							: componentName));					
					cookieCacheManager.sendCookieJsonToNeptune(request);
					// redirectUserToOriginalUrl always returns true, so after a successful login
					// the browser is redirected. Its next request finds the principal in the
					// session and goes down the chain.
					if (redirectUserToOriginalUrl(request, response)) {
						return;
					}
					// Successfully validated, continue with further filters
				} else {
					logger.error("Invalid token found: " + tokenInfo);
					logoutSSOUser(request, response);
					return;
				}
			}
		} else {
			logger.debug("Validating SSO Principal to Continue..");
			// An expired principal is dropped and the user is sent back to the provider login;
			// refreshTokenWithProvider does only that redirect.
			if (principal.isExpired()) {
				logger.debug("Going to refresh token with provider");
				session.removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
				refreshTokenWithProvider(request, response);
				return;
			}
		}

		logger.debug("Continuing with rest of the filters in the filter chain");
		filterChain.doFilter(request, response);
	}

	protected TokenInfo validateTokenWithProvider(HttpServletRequest request,
			HttpServletResponse response, String loginToken) {
		return providerClient.validateToken(loginToken, request);
	}

	private void redirectUserToProviderLogin(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String redirectionUrl = buildProviderLoginUrl(request);
		response.sendRedirect(redirectionUrl);
	}

	protected String buildProviderLoginUrl(HttpServletRequest request) throws UnsupportedEncodingException,
	MalformedURLException {

		StringBuilder originalRequestUrl = new StringBuilder(request.getRequestURL().toString());
		String originalQString = request.getQueryString();

		if (originalQString != null && originalQString.trim().length() > 0) {
			boolean firstParam = true;
			String[] params = originalQString.split("&");

			for (String param : params) {
				String[] pair = param.split("=");
				// Only the name before "=" is compared, and a parameter without "=" is compared
				// whole. Kept parameters are appended as they appear in the raw query string,
				// without re-encoding.
				if (!NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.contains(pair[0])) {
					if (firstParam) {
						originalRequestUrl.append("?");
						firstParam = false;
					} else {
						originalRequestUrl.append("&");
					}
					originalRequestUrl.append(param);
				}
			}
		}

		StringBuilder str = new StringBuilder();
		URL url = new URL(originalRequestUrl.toString());
		// The state is the decimal text of a random double in [0,1). Storing it overwrites any
		// earlier state, so only the callback of the latest login redirect in this session is
		// accepted.
		String state = Double.toString(STATE_RANDOM.nextDouble());
		request.getSession().setAttribute(NEPTUNE_SSO_OAUTH2_SESSION_STATE, state);

		logger.debug("Original Requested Login Url is : " + originalRequestUrl);
		if (!providerLoginUrl.contains("://")) {
			
			logger.debug("Relative Login Url is : " + providerLoginUrl);
			str.append(url.getProtocol()).append("://").append(url.getAuthority());

			if (!providerLoginUrl.startsWith("/")) {
				str.append("/");
			}
		}

		// Scope is always "read+write", and responseType is appended without encoding.
		str.append(providerLoginUrl).append("?").append(URL_PARAM_CLIENT_ID).append("=")
		.append(URLEncoder.encode(clientId, "UTF-8"));

		str.append("&").append(URL_PARAM_REDIRECT_URL).append("=")
		.append(URLEncoder.encode(originalRequestUrl.toString(), "UTF-8"))
		.append("&").append(URL_PARAM_RESPONSE_TYPE).append("=").append(responseType).append("&")
		.append(URL_PARAM_SCOPE).append("=read+write").append("&").append(URL_PARAM_STATE).append("=")
		.append(URLEncoder.encode(state, "UTF-8"));
		logger.debug("Provider login url is " + maskSecret(str.toString()));
		return str.toString();
	}

	protected void refreshTokenWithProvider(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.debug("Going to refresh token with provider");
		redirectUserToProviderLogin(request, response);
	}

	protected boolean redirectUserToOriginalUrl(ServletRequest request, ServletResponse response)
			throws IOException {
		logger.debug("Redirecting user to Original Requested URL");
		String currentUrl = ((HttpServletRequest) request).getRequestURL().toString();

		URL url = new URL(currentUrl);
		StringBuilder redirectionURL = new StringBuilder();
		redirectionURL.append(url.getProtocol()).append("://").append(url.getAuthority());

		String path = url.getPath();
		if (path != null && path.trim().length() > 0) {
			redirectionURL.append(path);
		}

		String queryString = ((HttpServletRequest) request).getQueryString();
		if (queryString != null && queryString.trim().length() > 0) {
			boolean firstParam = true;
			String[] params = queryString.split("&");

			for (String param : params) {
				String[] pair = param.split("=");
				if (!NEPTUNE_SSO_LOGIN_SUCCESS_PARAMS.contains(pair[0])) {
					if (firstParam) {
						redirectionURL.append("?");
						firstParam = false;
					} else {
						redirectionURL.append("&");
					}
					redirectionURL.append(param);
				}
			}
		}

		// getParameter returns the decoded bookmark value. It is also dropped from the query
		// because it is in the login parameter list.
		String ref = ((HttpServletRequest) request).getParameter(NEPTUNE_SSO_OAUTH2_LOGIN_SUCCESS_BOOKMARK);
		if (ref != null && ref.trim().length() > 0) {
			redirectionURL.append("#").append(ref);
		}

		logger.debug("Original redirection URL is " + redirectionURL.toString());

		((HttpServletResponse) response).sendRedirect(redirectionURL.toString());
		return true;
	}

	private void logoutSSOUser(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		logger.debug("Going to log out user from provider");
		// getSession(false) does not create a session; with none there is no principal to remove
		// and no redirect is sent.
		HttpSession session = request.getSession(false);
		if (session == null) { // already disposed!
			return;
		}

		// isNeptune decides both whether the token is reported to the cookie cache manager and
		// whether the user is redirected to the provider logout. Otherwise only the principal is
		// removed.
		if (isNeptune) {
			NeptunePrincipal principal =
					(NeptunePrincipal) session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
			if (principal != null) {
				cookieCacheManager.sendLogoutRequest(principal.getToken(), session);
			}
		}
		session.removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

		if (isNeptune) {
			response.sendRedirect(buildLogoutUrl(request));
		}
	}

	protected String buildLogoutUrl(HttpServletRequest request) throws MalformedURLException,
	UnsupportedEncodingException {
		logger.debug("Original Requested Logout URL is " + request.getRequestURL().toString());
		URL url = new URL(request.getRequestURL().toString());
		StringBuilder logoutUrl = new StringBuilder();

		if (!isAbsolute(providerLogoutUrl)) {

			logger.debug("Relative Logout Url is : " + providerLogoutUrl);
			logoutUrl.append(url.getProtocol()).append("://").append(url.getAuthority());

			if (!providerLogoutUrl.startsWith("/")) {
				logoutUrl.append("/");
			}
		}

		logoutUrl.append(providerLogoutUrl).append("?");
		appendParameter(logoutUrl, URL_PARAM_REDIRECT_URL,
				URLEncoder.encode(url.getProtocol() + "://" + url.getAuthority() + "/portal/", "UTF-8"));
		appendParameter(logoutUrl, URL_PARAM_CLIENT_ID, URLEncoder.encode(clientId, "UTF-8"));
		appendParameter(logoutUrl, URL_PARAM_RESPONSE_TYPE, responseType);
		appendParameter(logoutUrl, URL_PARAM_SCOPE, "read+write");
		// The logout state is freshly generated and not stored in the session.
		appendParameter(logoutUrl, URL_PARAM_STATE, URLEncoder.encode(Double.toString(STATE_RANDOM.nextDouble()), "UTF-8"));

		logger.debug("Logout redirection URL is " + maskSecret(logoutUrl.toString()));
		return logoutUrl.toString();
	}

	// Hides the client secret in URLs that are written to the log
	private String maskSecret(String url) throws UnsupportedEncodingException {
		if (clientSecret == null) {
			return url;
		}
		// The secret is URL-encoded first because that is how it would appear inside a query
		// string.
		return url.replace(URL_PARAM_CLIENT_SECRET + "=" + URLEncoder.encode(clientSecret, "UTF-8"),
				URL_PARAM_CLIENT_SECRET + "=****");
	}

	/**
	 * Adds "&" only when the builder does not already end in "?" or "&", so the first parameter
	 * after "?" gets none. The value is appended as given, so callers encode it.
	 */
	private StringBuilder appendParameter(StringBuilder url, String name, String value) {
		if (url.length() > 0) {
			char lastCharacter = url.charAt(url.length() - 1);
			if (lastCharacter != '?' && lastCharacter != '&') {
				url.append('&');
			}
		}
		return url.append(name).append("=").append(value);
	}

	private boolean isAbsolute(String url) {
		return url.contains("://");
	}

	private boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}
}
