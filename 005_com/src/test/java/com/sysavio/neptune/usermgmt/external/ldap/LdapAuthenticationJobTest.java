/*
 * Runs the LDAP authentication service end to end against an in-memory directory. Before any test,
 * start loads a base entry, an organizational unit and one person into the directory. It then
 * points the product-directory system property at a temporary folder and writes
 * conf/neptune/ldapConfiguration.xml there with JAXB, using the port the listener actually got.
 * The service is created afterwards by the factory, so the property and the file must both exist
 * before the factory is used. After all tests the server is shut down and the property is cleared.
 */
package com.sysavio.neptune.usermgmt.external.ldap;

import static org.junit.Assert.fail;

import java.io.File;

import javax.naming.Context;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.xml.bind.JAXBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.ldap.conf.AuthenticationConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.AuthenticationWithSearchConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ConnectionConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ExternalUserType;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapQuery;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapSearchDefaults;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapSearchScope;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ObjectFactory;
import com.sysavio.neptune.usermgmt.external.ldap.conf.Property;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ProviderConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ProviderSearchConfiguration;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

/**
 * External (LDAP) authentication job: with ldapConfiguration.xml in the Neptune configuration folder, a
 * user is looked up by name in the directory (an in-memory UnboundID server stands in for it) and
 * authenticated by a bind with its password.
 */
public class LdapAuthenticationJobTest {

	/**
	 * Name of the system property holding the product root; the configuration file is placed below
	 * that root.
	 */
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

	/**
	 * A class-level temporary folder, created before the class runs and deleted after it, so the
	 * written configuration lives only for this run.
	 */
	@ClassRule
	public static TemporaryFolder productDir = new TemporaryFolder();

	/**
	 * Shared by start and stop, and static because the BeforeClass and AfterClass methods are
	 * static.
	 */
	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
		// An extra bind identity outside the tree; the connection properties use it as the account
		// that performs searches.
		config.addAdditionalBindCredentials("cn=admin", "adminpw");
		directory = new InMemoryDirectoryServer(config);
		// Entries are added parent first (base DN, then the people unit, then the person), so each
		// parent exists before its child is added.
		directory.add("dn: dc=example,dc=org", "objectClass: top", "objectClass: domain", "dc: example");
		directory.add("dn: ou=people,dc=example,dc=org", "objectClass: organizationalUnit", "ou: people");
		// The entry carries a userPassword attribute, so a simple bind as its DN succeeds only
		// with that password.
		directory.add("dn: uid=alice,ou=people,dc=example,dc=org", "objectClass: inetOrgPerson", "uid: alice",
				"cn: Alice Smith", "sn: Smith", "givenName: Alice", "mail: alice@example.org", "userPassword: s3cret");
		// The listener port is picked by the server when it starts listening, which is why the
		// port is read only afterwards for the provider URL.
		directory.startListening();

		// Must be set before the factory runs, so that the file written next is found under it.
		System.setProperty(PRODUCT_DIR, productDir.getRoot().getPath());
		File neptuneConf = new File(productDir.getRoot(), "conf/neptune");
		neptuneConf.mkdirs();
		// The JAXB context is built from the package name so that the package's ObjectFactory is
		// used; createLdapConfiguration supplies the root element.
		JAXBContext.newInstance(LdapConfiguration.class.getPackage().getName()).createMarshaller().marshal(
				new ObjectFactory().createLdapConfiguration(configuration(directory.getListenPort())),
				new File(neptuneConf, "ldapConfiguration.xml"));
	}

	/**
	 * The connection binds as the admin account; searches start at the people unit with subtree
	 * scope. A user is found by the filter (uid={0}), where {0} is the placeholder for the user
	 * name. The provider part maps directory attributes to user name fields and lists all
	 * inetOrgPerson entries.
	 */
	private static LdapConfiguration configuration(int port) {
		LdapConfiguration conf = new LdapConfiguration();
		ConnectionConfiguration connection = new ConnectionConfiguration();
		// The URL carries the port the in-memory server listens on, so it can differ from run to
		// run.
		connection.getProperty().add(property(Context.PROVIDER_URL, "ldap://127.0.0.1:" + port));
		connection.getProperty().add(property(Context.SECURITY_AUTHENTICATION, "simple"));
		connection.getProperty().add(property(Context.SECURITY_PRINCIPAL, "cn=admin"));
		connection.getProperty().add(property(Context.SECURITY_CREDENTIALS, "adminpw"));
		conf.setConnection(connection);

		LdapSearchDefaults defaults = new LdapSearchDefaults();
		defaults.setBaseDN("ou=people,dc=example,dc=org");
		defaults.setSearchScope(LdapSearchScope.SUBTREE);
		conf.setSearchDefaults(defaults);

		LdapQuery byName = new LdapQuery();
		byName.setFilterExpression("(uid={0})");
		AuthenticationWithSearchConfiguration search = new AuthenticationWithSearchConfiguration();
		search.setFindByUserNameQuery(byName);
		AuthenticationConfiguration authentication = new AuthenticationConfiguration();
		authentication.setSearchAndAuthenticate(search);
		conf.setAuthenication(authentication);

		ExternalUserType user = new ExternalUserType();
		user.setUserName("uid");
		user.setFirstName("givenName");
		user.setLastName("sn");
		user.setEmail("mail");
		ProviderSearchConfiguration queries = new ProviderSearchConfiguration();
		LdapQuery all = new LdapQuery();
		all.setFilterExpression("(objectClass=inetOrgPerson)");
		queries.setFindAllQuery(all);
		ProviderConfiguration provider = new ProviderConfiguration();
		provider.setExternalUser(user);
		provider.setSearchQueries(queries);
		conf.setProvider(provider);
		return conf;
	}

	/**
	 * Builds one name/value entry of the JNDI connection properties.
	 */
	private static Property property(String name, String value) {
		Property property = new Property();
		property.setName(name);
		property.setValue(value);
		return property;
	}

	@AfterClass
	public static void stop() {
		// The argument true also closes any client connections that are still open.
		directory.shutDown(true);
		// Clearing the property keeps later test classes from looking in a folder that is about to
		// be deleted.
		System.clearProperty(PRODUCT_DIR);
	}

	@Test
	public void directoryUserAuthenticatesWithItsPassword() throws Exception {
		// The service is built from the configuration file written in start. A correct password
		// must return without an exception.
		IUserAuthenticationService service = new LdapUserConfigurationFactory().createUserAuthenticationService();
		service.authenticateUser("alice", "s3cret", null);

		// A known user with a wrong password must be refused as a FailedLoginException.
		try {
			service.authenticateUser("alice", "wrong", null);
			fail("a wrong password must be refused");
		} catch (FailedLoginException expected) {
			// refused by the directory
		}
		// A name with no matching entry must be refused as an AccountNotFoundException, which
		// keeps it distinct from a bad password.
		try {
			service.authenticateUser("nobody", "s3cret", null);
			fail("an unknown user must be refused");
		} catch (AccountNotFoundException expected) {
			// not in the directory
		}
	}
}
