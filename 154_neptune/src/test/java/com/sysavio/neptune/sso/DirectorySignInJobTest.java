/*
 * Checks sign-in through a directory for a user the CMS_USER table does not yet hold. The class
 * setup starts an in-memory LDAP directory on a free port and empties a PostgreSQL schema. It
 * copies the product folder into a temporary one, writes two properties files there (one selecting
 * the directory sync factory, one pointing at the directory), sets system properties and then
 * starts the host on a free port. The test reuses ProviderWebAppJobTest.open to walk the authorize
 * and login redirects by hand, then reads bob's CMS_USER row straight from the database.
 */
package com.sysavio.neptune.sso;

import static com.sysavio.neptune.sso.ProviderWebAppJobTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.jboss.JBossHost;
import stubs.ldap.ActiveDirectoryServer;

/**
 * Directory sign-in job: with the product folder's neptune.properties naming the Active Directory sync
 * mode, the started program's provider (provider-servlet.xml) signs a directory user whom CMS_USER does not know in
 * by a directory bind, and the users service (users/sync) makes the user's CMS_USER row; a wrong directory password
 * is refused.
 */
public class DirectorySignInJobTest {

    /**
     * Every run drops and recreates this schema, so a row left by an earlier run cannot make bob
     * already known.
     */
    private static final String SCHEMA = "directory_sign_in";
    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/test";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static InMemoryDirectoryServer directory;
    private static JBossHost host;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the directory pick a free port; getListenPort below reads it back, so the
        // properties can only be written after this call.
        directory = ActiveDirectoryServer.start(0);
        try (Connection c = DriverManager.getConnection(DB, "postgres", "")) {
            // Only the empty schema is made here; no table is created by the test itself.
            c.createStatement().execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE; CREATE SCHEMA " + SCHEMA);
        }
        File product = folder.newFolder("product");
        // The checked-in product folder is copied so that the writes below change only the
        // temporary copy.
        FileUtils.copyDirectory(new File("product"), product);
        // This replaces the copy's neptune.properties with a file holding just this one key.
        FileUtils.writeStringToFile(new File(product, "conf/neptune/neptune.properties"),
                "com.sysavio.neptune.usermgmt.external.UserConfigurationFactory="
                        + "com.sysavio.neptune.usermgmt.external.ad.ActiveDirectorySyncUserConfigurationFactory\n", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(product, "conf/neptune/ActiveDirectory.properties"), "ad.url=ldap://127.0.0.1:"
                + directory.getListenPort() + "\nad.defaultDomain=example.com\nad.username=svc\nad.password=svcpw\n"
                + "ad.search.baseDN=cn=Users\nad.search.filter=objectClass=person\nad.user.dn=cn={0},cn=Users\n"
                + "ad.user.username=cn\nad.user.firstname=givenName\nad.user.lastname=sn\nad.user.email=mail\n", StandardCharsets.UTF_8);
        // All three properties are set before the host starts at the end of this method, so they
        // are in place when the program starts.
        System.setProperty("com.sysavio.cms.product.dir", product.getPath());
        System.setProperty("cms.db.url", DB + "?currentSchema=" + SCHEMA);
        System.setProperty("cms.es.port", Integer.toString(freePort()));
        int port = freePort();
        base = "http://127.0.0.1:" + port;
        host = new JBossHost(Paths.get(""), port);
        host.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (host != null) {
            host.stop();
        }
        directory.shutDown(true);
    }

    @Test
    public void aDirectoryUserUnknownToCmsSignsInAndIsSynced() throws Exception {
        // A fresh CookieManager per test acts as a new browser, and it keeps the session cookie
        // across every request below.
        CookieHandler.setDefault(new CookieManager());
        String authorize = base + "/provider/oauth/authorize?client_id=portal&response_type=token&redirect_uri=" + base + "/portal/";
        // The first authorize request is made before any sign-in, in the session the cookie
        // manager keeps; the sign-ins below belong to that session.
        open(authorize, null);
        assertTrue(signIn("bob", "wrong").endsWith("/login?authentication_error=true"));
        // The result is not checked here; the next authorize request shows whether the sign-in
        // succeeded.
        signIn("bob", "bobpw");
        // open does not follow redirects, so this is the provider's redirect back to the portal.
        String back = open(authorize, null).getHeaderField("Location");
        // The token is expected in the query ("?access_token="), the form
        // NeptuneTokenQueryRedirectFilter.toQuery builds from a token fragment.
        assertTrue(back, back.startsWith(base + "/portal/?access_token="));
        try (Connection c = DriverManager.getConnection(DB + "?currentSchema=" + SCHEMA, "postgres", "");
                PreparedStatement st = c.prepareStatement("SELECT EXTERNALLYAUTHENTICATED FROM CMS_USER WHERE USERNAME = ?")) {
            st.setString(1, "bob");
            ResultSet bob = st.executeQuery();
            assertTrue(bob.next());
            // A value of 1 shows bob's row came from the directory sign-in rather than from a
            // local password.
            assertEquals(1, bob.getInt(1));
        }
    }

    /**
     * Posts the login form and returns the Location header of the answer, or null if there is
     * none; the values are sent as given.
     */
    private static String signIn(String user, String password) throws Exception {
        return open(base + "/provider/j_spring_security_check", "j_username=" + user + "&j_password=" + password)
                .getHeaderField("Location");
    }

    /**
     * Binding port 0 makes the OS choose a free port, and try-with-resources closes the socket so
     * the caller can bind that port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
