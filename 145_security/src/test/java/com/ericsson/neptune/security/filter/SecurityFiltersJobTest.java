/*
 * Runs the SSO filters end to end against a real local HTTP endpoint. A class-wide setup stores
 * one valid token, "good-token" for user alice of client epg, in an in-memory token store behind a
 * TokenController. It serves that controller's validation on a free local port and writes a
 * properties file that points the login and validate URLs there. Each test initialises a filter
 * from that file through init, drives it with Spring mock requests through call, and checks the
 * status, the redirect or the principal the filter stored. The server and file are shared by all
 * tests and the server is stopped after the last one.
 */
package com.ericsson.neptune.security.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.store.InMemoryTokenStore;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.authprovider.TokenInfo;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.neptune.sso.mvc.TokenController;

/**
 * Security filters job: the component web apps refuse or redirect a request without a token and let one
 * with a token that the SSO provider's /oauth/validate accepts pass with its principal. The provider's
 * TokenController answers on a local HTTP port.
 */
public class SecurityFiltersJobTest {

	/**
	 * The request or session attribute under which the filters leave the NeptunePrincipal they
	 * build.
	 */
	private static final String PRINCIPAL = "neptune_sso_oauth2_principal";

	/**
	 * A class rule, so the folder exists before startProvider writes into it and is removed after
	 * all tests.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static HttpServer provider;
	private static File providerUrls;

	@BeforeClass
	public static void startProvider() throws Exception {
		InMemoryTokenStore tokenStore = new InMemoryTokenStore();
		DefaultOAuth2AccessToken token = new DefaultOAuth2AccessToken("good-token");
		// Ten minutes from now, far longer than a test run, so the token stays valid throughout.
		token.setExpiration(new Date(System.currentTimeMillis() + 600000));
		// client_id "epg" matches the client id the OAuth filter tests configure.
		token.setAdditionalInformation(Collections.<String, Object>singletonMap("client_id", "epg"));
		UsernamePasswordAuthenticationToken user = new UsernamePasswordAuthenticationToken("alice", null,
				Collections.<org.springframework.security.core.GrantedAuthority>emptyList());
		tokenStore.storeAccessToken(token, new OAuth2Authentication(new OAuth2Request(
				Collections.<String, String>emptyMap(), "epg", null, true, null, null, null, null, null), user));
		final TokenController controller = new TokenController();
		controller.setTokenStore(tokenStore);

		// Port 0 lets the system pick a free port; the actual port is read back when the base URL
		// is built.
		provider = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		provider.createContext("/provider/oauth/validate", exchange -> {
			Map<String, String> params = new HashMap<String, String>();
			String query = exchange.getRequestURI().getQuery();
			// Minimal query parsing with no URL decoding: a pair without "=" gets an empty value
			// and a repeated name keeps its last value, so "a=1&b" gives {a=1, b=""}.
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			byte[] body;
			try {
				// The controller's checked exceptions are wrapped in IOException because the
				// handler lambda may throw only that.
				body = controller.validateAccessToken(params).getBytes("UTF-8");
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
			// The status is always 200; what the controller decided is carried only in the body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		provider.start();

		String base = "http://127.0.0.1:" + provider.getAddress().getPort();
		// Only the login and validate URLs are written to this file; logout and web service URLs
		// are left out of it.
		providerUrls = folder.newFile("sso.properties");
		try (FileWriter w = new FileWriter(providerUrls)) {
			w.write("neptune_sso_oauth2_provider_login_url=" + base + "/provider/oauth/authorize\n");
			w.write("neptune_sso_oauth2_provider_validate_url=" + base + "/provider/oauth/validate\n");
		}
	}

	@AfterClass
	public static void stopProvider() {
		provider.stop(0);
	}

	/**
	 * Every filter gets the shared provider file and is_neptune=true, then the extra init
	 * parameters given as name, value pairs; an odd number of params throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static <F extends Filter> F init(F filter, String... params) throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter(BaseSecurityFilter.PROVIDER_URLS_FILE, providerUrls.getPath());
		config.addInitParameter(BaseSecurityFilter.IS_NEPTUNE, "true");
		for (int i = 0; i < params.length; i += 2) {
			config.addInitParameter(params[i], params[i + 1]);
		}
		filter.init(config);
		return filter;
	}

	/**
	 * A fresh response per call; a chain whose getRequest stays null shows the filter did not pass
	 * the request on.
	 */
	private static MockHttpServletResponse call(Filter filter, MockHttpServletRequest request, MockFilterChain chain)
			throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		return response;
	}

	@Test
	public void webServiceRequestsNeedAValidToken() throws Exception {
		WebServicesAuthenticationFilter filter = init(new WebServicesAuthenticationFilter());

		MockFilterChain chain = new MockFilterChain();
		// No Authorization header at all: refused with 401 and the chain is never reached.
		assertEquals(401, call(filter, new MockHttpServletRequest("GET", "/epg/api/tasks"), chain).getStatus());
		assertNull(chain.getRequest());

		MockHttpServletRequest bad = new MockHttpServletRequest("GET", "/epg/api/tasks");
		// A bearer token that the token store does not hold is refused the same way.
		bad.addHeader("Authorization", "Bearer forged-token");
		chain = new MockFilterChain();
		assertEquals(401, call(filter, bad, chain).getStatus());
		assertNull(chain.getRequest());

		MockHttpServletRequest good = new MockHttpServletRequest("GET", "/epg/api/tasks");
		good.addHeader("Authorization", "Bearer good-token");
		chain = new MockFilterChain();
		assertEquals(200, call(filter, good, chain).getStatus());
		// The principal is read from the request the chain received, so the filter must set it
		// before passing the request on.
		NeptunePrincipal principal = (NeptunePrincipal) chain.getRequest().getAttribute(PRINCIPAL);
		assertEquals("alice", principal.getUserName());
		assertEquals("good-token", principal.getToken());
	}

	@Test
	public void browserWithoutTokenIsRedirectedToProviderLogin() throws Exception {
		OAuthAuthenticationFilter filter = init(new OAuthAuthenticationFilter(),
				"neptune_sso_oauth2_client_id", "epg", "component_name", "epg");

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/epg/EPGApplication.jsp");
		MockFilterChain chain = new MockFilterChain();
		MockHttpServletResponse response = call(filter, request, chain);
		assertNull(chain.getRequest());
		assertTrue(response.getRedirectedUrl(), response.getRedirectedUrl().contains("/provider/oauth/authorize?client_id=epg"));

		MockHttpServletRequest back = new MockHttpServletRequest("GET", "/epg/EPGApplication.jsp");
		// Pulls the state value out of the login redirect so the simulated return from the
		// provider echoes it; the pattern expects state to follow an "&".
		String state = response.getRedirectedUrl().replaceFirst(".*&state=([^&]*).*", "$1");
		back.setParameter("access_token", "good-token");
		back.setParameter("state", state);
		// Token and state are given both as parameters and as the raw query string, so the request
		// looks the same whichever of the two the filter reads.
		back.setQueryString("access_token=good-token&state=" + state);
		// Reusing the first request's session keeps whatever the filter stored there on the first
		// call, and is where the principal is checked afterwards.
		back.setSession(request.getSession());
		response = call(filter, back, new MockFilterChain());
		NeptunePrincipal principal = (NeptunePrincipal) request.getSession().getAttribute(PRINCIPAL);
		assertEquals("alice", principal.getUserName());
		// After sign-in the browser is sent back to the page it first asked for, as an absolute
		// URL on the mock request's default host localhost.
		assertEquals("http://localhost/epg/EPGApplication.jsp", response.getRedirectedUrl());
	}

	/** A configured client secret stays on the server: the browser's sign-in and sign-out redirects do not carry it. */
	@Test
	public void browsersRedirectsDoNotCarryTheClientSecret() throws Exception {
		OAuthAuthenticationFilter filter = init(new OAuthAuthenticationFilter(), "neptune_sso_oauth2_client_id", "epg",
				"neptune_sso_oauth2_client_secret", "epgsecret", "component_name", "epg");

		String login = call(filter, new MockHttpServletRequest("GET", "/epg/EPGApplication.jsp"), new MockFilterChain())
				.getRedirectedUrl();
		// The login redirect carries client_id and redirect_uri, but the configured secret must
		// appear nowhere in it.
		assertTrue(login, login.contains("/provider/oauth/authorize?client_id=epg&redirect_uri="));
		assertFalse(login, login.contains("epgsecret"));

		// A path ending in /logout makes the filter redirect to the provider's logout URL.
		String logout = call(filter, new MockHttpServletRequest("GET", "/epg/logout"), new MockFilterChain())
				.getRedirectedUrl();
		assertTrue(logout, logout.contains("/provider/logout?redirect_uri="));
		assertFalse(logout, logout.contains("epgsecret"));
	}

	@Test
	public void userWithAnExpiredPrincipalSignsInAgainWithTheNewToken() throws Exception {
		OAuthAuthenticationFilter filter = init(new OAuthAuthenticationFilter(),
				"neptune_sso_oauth2_client_id", "epg", "component_name", "epg");
		TokenInfo expired = new TokenInfo();
		expired.setUser_name("alice");
		// expires_in 0 makes the stored principal count as expired, so a principal in the session
		// still leads to a sign-in redirect.
		expired.setExpires_in(0);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/EPGApplication.jsp");
		request.getSession().setAttribute(PRINCIPAL, new NeptunePrincipal(expired, "old-token"));
		MockHttpServletResponse response = call(filter, request, new MockFilterChain());
		assertTrue(response.getRedirectedUrl(), response.getRedirectedUrl().contains("/provider/oauth/authorize?client_id=epg"));

		MockHttpServletRequest back = new MockHttpServletRequest("GET", "/EPGApplication.jsp");
		String state = response.getRedirectedUrl().replaceFirst(".*&state=([^&]*).*", "$1");
		back.setParameter("access_token", "good-token");
		back.setParameter("state", state);
		back.setQueryString("access_token=good-token&state=" + state);
		back.setSession(request.getSession());
		call(filter, back, new MockFilterChain());
		assertEquals("good-token", ((NeptunePrincipal) request.getSession().getAttribute(PRINCIPAL)).getToken());
		assertEquals("http://localhost", request.getSession().getAttribute("REST_BASE_URL"));
	}

	@Test
	public void trustedClientNeedsTheConfiguredFingerprint() throws Exception {
		File fingerprintFile = folder.newFile("fingerprint");
		// The file holds, after a comment line starting with #, the uppercase hex SHA-1 of a
		// string built around the header value AB:CD.
		java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
		String expected = javax.xml.bind.DatatypeConverter.printHexBinary(
				digest.digest("NeptuneComponent:AB:CD:TrustedClient".getBytes()));
		try (FileWriter w = new FileWriter(fingerprintFile)) {
			w.write("# trusted client\n" + expected + "\n");
		}
		TrustedSSLClientFilter filter = init(new TrustedSSLClientFilter(), "ssl_trusted_file", fingerprintFile.getPath());

		MockHttpServletRequest trusted = new MockHttpServletRequest();
		trusted.addHeader("X-SSL-Client-FINGERPRINT", "AB:CD");
		MockFilterChain chain = new MockFilterChain();
		call(filter, trusted, chain);
		// A matching fingerprint passes with a principal named "services".
		assertEquals("services", ((NeptunePrincipal) chain.getRequest().getAttribute(PRINCIPAL)).getUserName());

		MockHttpServletRequest untrusted = new MockHttpServletRequest();
		untrusted.addHeader("X-SSL-Client-FINGERPRINT", "EF:01");
		// A fingerprint whose digest is not listed is refused with 401.
		assertEquals(401, call(filter, untrusted, new MockFilterChain()).getStatus());
	}
}
