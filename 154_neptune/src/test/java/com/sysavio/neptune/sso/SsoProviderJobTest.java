/*
 * Tests the provider's login and token rules in-process, without a web server.
 * NeptuneAuthenticationProvider is wired to a JdbcAuthenticationService over a PostgreSQL schema,
 * which is created once per class and dropped afterwards. TokenController.validateAccessToken is
 * called on an InMemoryTokenStore that the test fills with hand-made tokens, and its JSON answer
 * is read back through TokenInfo.parse.
 */
package com.sysavio.neptune.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.store.InMemoryTokenStore;

import com.ericsson.neptune.auth.util.PasswordUtil;
import com.ericsson.neptune.security.authprovider.TokenInfo;
import com.sysavio.neptune.sso.auth.db.JdbcAuthenticationService;
import com.sysavio.neptune.sso.auth.spring.NeptuneAuthenticationProvider;
import com.sysavio.neptune.sso.mvc.TokenController;

/**
 * SSO provider rules: a login is checked against the users in PostgreSQL (db "test"); /oauth/validate
 * reports a known token's user and client, an unknown token (error 1) and an expired one (error 2).
 */
public class SsoProviderJobTest {

	private static final String SCHEMA = "sso_provider_job";
	private static PGSimpleDataSource dataSource;

	@BeforeClass
	public static void createUsers() throws Exception {
		dataSource = new PGSimpleDataSource();
		dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
		dataSource.setUser("postgres");
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			st.execute("CREATE SCHEMA " + SCHEMA);
			// USERID is the key, USERNAME is unique and ACTIVE may not be null, so each user needs
			// a new id and name.
			st.execute("CREATE TABLE " + SCHEMA + ".CMS_USER (USERID BIGINT PRIMARY KEY, USERNAME VARCHAR(255) UNIQUE,"
					+ " PASSWORD VARCHAR(255), EXTERNALKEY VARCHAR(255), ACTIVE INT NOT NULL)");
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + SCHEMA + ".CMS_USER VALUES (?,?,?,?,?)")) {
				// alice's hash is stored upper-cased and her login still succeeds below, so the
				// test expects the hash check to ignore letter case.
				addUser(ps, 1, "alice", PasswordUtil.encryptPassword("s3cret").toUpperCase(), 1);
				// bob has the right password but ACTIVE is 0, so he must be refused.
				addUser(ps, 2, "bob", PasswordUtil.encryptPassword("s3cret"), 0);
			}
		}
	}

	/**
	 * Values are set by position: USERID, USERNAME, PASSWORD, EXTERNALKEY, ACTIVE. EXTERNALKEY is
	 * always null.
	 */
	private static void addUser(PreparedStatement ps, long id, String name, String hash, int active) throws Exception {
		ps.setLong(1, id);
		ps.setString(2, name);
		ps.setString(3, hash);
		ps.setString(4, null);
		ps.setInt(5, active);
		ps.executeUpdate();
	}

	@AfterClass
	public static void dropUsers() throws Exception {
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
		}
	}

	/**
	 * Each call builds a new provider, so no state is shared between tests.
	 */
	private NeptuneAuthenticationProvider provider() {
		NeptuneAuthenticationProvider provider = new NeptuneAuthenticationProvider();
		provider.setAuthenticationService(new JdbcAuthenticationService(dataSource));
		return provider;
	}

	@Test
	public void loginIssuesTokenThatValidates() throws Exception {
		Authentication user = provider().authenticate(new UsernamePasswordAuthenticationToken("alice", "s3cret"));
		assertEquals("ROLE_USER", user.getAuthorities().iterator().next().getAuthority());

		InMemoryTokenStore tokenStore = new InMemoryTokenStore();
		// The arguments are the request parameters (none), the client id, the authorities,
		// approved, the scope, and then four nulls for the remaining parts of the request.
		OAuth2Request request = new OAuth2Request(Collections.<String, String>emptyMap(), "portal", user.getAuthorities(),
				true, Collections.singleton("read"), null, null, null, null);
		DefaultOAuth2AccessToken token = new DefaultOAuth2AccessToken("tok-alice");
		// 600000 ms puts the expiry ten minutes ahead, so the token is still valid when it is
		// checked.
		token.setExpiration(new java.util.Date(System.currentTimeMillis() + 600000));
		token.setScope(Collections.singleton("read"));
		token.setAdditionalInformation(Collections.<String, Object>singletonMap("client_id", "portal"));
		tokenStore.storeAccessToken(token, new OAuth2Authentication(request, user));

		TokenController controller = new TokenController();
		controller.setTokenStore(tokenStore);
		// The map stands in for the request parameters, with only access_token set.
		TokenInfo info = TokenInfo.parse(controller.validateAccessToken(params("tok-alice")));
		assertTrue(info.isValid());
		assertEquals("alice", info.getUser_name());
		assertEquals("portal", info.getClient_id());

		TokenInfo unknown = TokenInfo.parse(controller.validateAccessToken(params("no-such-token")));
		assertFalse(unknown.isValid());
		// Error code 1 means the token store does not know the token.
		assertEquals(Integer.valueOf(1), unknown.getError_code());

		DefaultOAuth2AccessToken expired = new DefaultOAuth2AccessToken("tok-old");
		// The expiry is one second in the past, and the request and user are the same as before,
		// so only the expiry differs and the answer is error code 2.
		expired.setExpiration(new java.util.Date(System.currentTimeMillis() - 1000));
		tokenStore.storeAccessToken(expired, new OAuth2Authentication(request, user));
		assertEquals(Integer.valueOf(2), TokenInfo.parse(controller.validateAccessToken(params("tok-old"))).getError_code());
	}

	private static Map<String, String> params(String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", token);
		return params;
	}

	@Test
	public void wrongPasswordInactiveAndUnknownUsersAreRefused() {
		NeptuneAuthenticationProvider provider = provider();
		// The three cases are a wrong password, an inactive user (bob) and a name missing from
		// CMS_USER.
		String[][] refused = { { "alice", "wrong" }, { "bob", "s3cret" }, { "nobody", "s3cret" } };
		for (String[] credentials : refused) {
			try {
				provider.authenticate(new UsernamePasswordAuthenticationToken(credentials[0], credentials[1]));
				fail(credentials[0] + " must be refused");
			} catch (AuthenticationServiceException expected) {
				// refused
			}
		}
	}
}
