/*
 * Starts the whole web host on a free port against a freshly recreated database schema, then walks
 * the sign-in with plain HttpURLConnection calls, following redirects by hand so each Location can
 * be checked. Setup writes the SSO provider URLs to a temporary properties file named by a system
 * property, sets the database URL and another port through system properties, starts the host,
 * loads the web context, and seeds one user whose role grants the module's view permission. The
 * host, schema and context are shared by all tests. Each sign-in test installs a fresh default
 * CookieManager so its session cookies carry between its own requests.
 */
package com.ericsson.cms.epgmgmt.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.me.i18n.MEServiceMessageBundleUtil;
import com.ericsson.neptune.auth.util.PasswordUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sysavio.neptune.util.OAuthHandler;

import stubs.jboss.JBossHost;

/**
 * The EPG screens from the program's start (the host, web.xml and the SSO provider web app): a browser
 * without a session is sent to the provider's implicit grant, signs in there, comes back with the token
 * in the query, is signed in by the OAuth filter and reaches the host page and the screens' module (the
 * EPG contexts loaded as the licence-aware loader would once the licence allows). The Neptune
 * I18nResourceService is found where its callers look it up.
 */
public class EPGSignInJobTest {

    /**
     * Dropped with CASCADE and created again at each start, so every run begins with an empty
     * schema.
     */
    private static final String SCHEMA = "portal6b_test";
    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/test";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static JBossHost host;
    private static ClassPathXmlApplicationContext web;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // DROP and CREATE are sent as one statement string; CASCADE removes whatever a previous
        // run left in the schema.
        try (Connection c = DriverManager.getConnection(DB, "postgres", "")) {
            c.createStatement().execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE; CREATE SCHEMA " + SCHEMA);
        }
        // Picked before the properties file is written, because the validate URL embeds it.
        int port = freePort();
        base = "http://127.0.0.1:" + port;
        File sso = folder.newFile("sso.properties");
        // The login URL is relative and the validate URL points at localhost on the same port, so
        // the provider app is served by this same host.
        Files.write(sso.toPath(), ("neptune_sso_oauth2_provider_login_url=/provider/oauth/authorize\n"
                + "neptune_sso_oauth2_provider_validate_url=http://localhost:" + port + "/provider/oauth/validate\n")
                .getBytes(StandardCharsets.UTF_8));
        // These properties are set before the host starts and the context loads.
        System.setProperty("neptune_sso_provider_urls_file", sso.getPath());
        System.setProperty("cms.db.url", DB + "?currentSchema=" + SCHEMA);
        System.setProperty("cms.es.port", Integer.toString(freePort()));
        // Paths.get("") is the working directory, used as the host's root.
        host = new JBossHost(Paths.get(""), port);
        host.start();
        // Loaded after the host has started, on the same parent context the REST tests use.
        web = new ClassPathXmlApplicationContext(new String[] { "applicationContext-epg-web.xml" }, EpgTestContext.get());
        // The old row for epguser is deleted first, so the insert below does not add a second user
        // of that name.
        try (Connection c = DriverManager.getConnection(DB + "?currentSchema=" + SCHEMA, "postgres", "");
                PreparedStatement old = c.prepareStatement("DELETE FROM CMS_USER WHERE USERNAME = ?");
                PreparedStatement st = c.prepareStatement("INSERT INTO CMS_USER (USERID, ACTIVE, EXTERNALLYAUTHENTICATED,"
                        + " HIDDEN, PASSWORD, USERNAME) VALUES (?, 1, 0, 0, ?, ?)")) {
            old.setString(1, "epguser");
            old.executeUpdate();
            st.setLong(1, 6001);
            // The password is stored in the encrypted form the provider's sign-in compares
            // against.
            st.setString(2, PasswordUtil.encryptPassword("s3cret"));
            st.setString(3, "epguser");
            st.executeUpdate();
            // epguser's role grants the EPG module's View permission (CMS_ROLE, CMS_ROLEPERMISSIONS, CMS_USERROLES)
            c.createStatement().execute("INSERT INTO CMS_MODULE (MODULEID, DISPLAYNAME, MODULENAME) VALUES (6001, 'EPG',"
                    + " 'EPGManager'); INSERT INTO CMS_PERMISSION (PERMISSIONID, DISPLAYNAME, PERMISSIONNAME, ORDERNUMBER,"
                    + " MODULEID) VALUES (6001, 'View', 'View', 0, 6001); INSERT INTO CMS_ROLE (ROLEID, ROLE_NAME, DESCRIPTION,"
                    + " HIDDEN) VALUES (6001, 'epg viewer', 'views the EPG', 0); INSERT INTO CMS_ROLEPERMISSIONS (ROLEID,"
                    + " PERMISSIONID) VALUES (6001, 6001); INSERT INTO CMS_USERROLES (USERID, ROLEID) VALUES (6001, 6001)");
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null checks let cleanup run even when start failed partway.
        if (web != null) {
            web.close();
        }
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void aUserSignsInAtTheProviderAndReachesTheScreens() throws Exception {
        // A fresh cookie store, so sessions from other tests do not carry over.
        CookieHandler.setDefault(new CookieManager());
        // Without a session the page answers with a redirect; open does not follow it, so Location
        // can be read.
        String toProvider = open("/EPGApplication.jsp", null).getHeaderField("Location");
        assertTrue(toProvider, toProvider.contains("/provider/oauth/authorize?client_id=epg&redirect_uri="));
        String toLogin = open(toProvider, null).getHeaderField("Location");
        assertTrue(toLogin, toLogin.endsWith("/provider/login"));
        // The provider's login page must contain the password field of its form.
        assertTrue(body(open(toLogin, null)).contains("j_password"));

        // The form post signs in and redirects back to the authorize request stored in the
        // session.
        String back = open("/provider/j_spring_security_check", "j_username=epguser&j_password=s3cret")
                .getHeaderField("Location");
        // Repeated with the signed-in session, the authorize step issues the token in the redirect
        // to the page.
        String withToken = open(back, null).getHeaderField("Location");
        assertTrue(withToken, withToken.startsWith(base + "/EPGApplication.jsp?access_token="));
        // The filter takes the token from the query, signs the session in, and redirects to the
        // bare page.
        assertEquals(base + "/EPGApplication.jsp", open(withToken, null).getHeaderField("Location"));

        HttpURLConnection page = open("/EPGApplication.jsp", null);
        assertEquals(200, page.getResponseCode());
        // The host page must reference the module's bootstrap script, which is fetched next.
        assertTrue(body(page).contains("cms_epgmgmt_ui/cms_epgmgmt_ui.nocache.js"));
        HttpURLConnection module = open("/cms_epgmgmt_ui/cms_epgmgmt_ui.nocache.js", null);
        assertEquals(200, module.getResponseCode());
        assertTrue(body(module).contains("cms_epgmgmt_ui"));
    }

    /** The roles of the signed-in user (its permissions) reach the EPG's dispatch handlers. */
    @Test
    public void theSignedInUsersPermissionsReachTheHandlers() throws Exception {
        CookieHandler.setDefault(new CookieManager());
        String toProvider = open("/EPGApplication.jsp", null).getHeaderField("Location");
        // The same steps as the previous test without its checks, done only to reach a signed-in
        // session.
        open(open(toProvider, null).getHeaderField("Location"), null);
        String back = open("/provider/j_spring_security_check", "j_username=epguser&j_password=s3cret")
                .getHeaderField("Location");
        open(open(back, null).getHeaderField("Location"), null);

        // the screens' GetUserInfoAction, as the compiled module sends it (GWT-RPC, its serialization policy)
        String policy = "8129E45FE771B8800ED03C241B448FD2";
        // A GWT-RPC payload: a string table holding the base URL, the policy, the service, the
        // method, the parameter type and the action class, followed by indexes into that table.
        String rpc = "7|0|6|" + base + "/cms_epgmgmt_ui/|" + policy
                + "|com.ericsson.cms.epgmgmt.client.rpc.IEPGShadowDispatchService|execute"
                + "|com.ericsson.cms.epgmgmt.shared.Action|com.ericsson.cms.epgmgmt.shared.GetUserInfoAction/2601740794"
                + "|1|2|3|4|1|5|6|";
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/cms_epgmgmt_ui/dispatch/EPGDispatchService")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        c.setRequestProperty("X-GWT-Permutation", policy);
        try (OutputStream out = c.getOutputStream()) {
            out.write(rpc.getBytes(StandardCharsets.UTF_8));
        }
        String answer = body(c);
        // //OK marks a successful RPC answer. The permission name is the module name joined to the
        // permission name seeded at start, EPGManager plus View giving EPGManager_View, which
        // shows the seeded role reached the handler.
        assertTrue(answer, answer.startsWith("//OK") && answer.contains("\"epguser\"")
                && answer.contains("\"EPGManager_View\""));
    }

    /** The start gives the new schema the install's administrator account, admin/admin. */
    @Test
    public void theInstallsAdministratorSignsIn() throws Exception {
        CookieHandler.setDefault(new CookieManager());
        // An implicit-grant authorize request for another client, redirecting back to /portal/.
        String authorize = "/provider/oauth/authorize?client_id=portal&response_type=token&redirect_uri=" + base + "/portal/";
        open(authorize, null);
        // A wrong password sends the browser back to login with the error flag.
        assertTrue(open("/provider/j_spring_security_check", "j_username=admin&j_password=wrong")
                .getHeaderField("Location").endsWith("/login?authentication_error=true"));
        open("/provider/j_spring_security_check", "j_username=admin&j_password=admin");
        // Repeating the authorize request with the now signed-in session yields the token.
        String back = open(authorize, null).getHeaderField("Location");
        assertTrue(back, back.startsWith(base + "/portal/?access_token="));
        HttpURLConnection self = (HttpURLConnection) new URL(base + "/cms/services/users/self").openConnection();
        // The regex keeps only the access_token value, up to the next & if there is one.
        self.setRequestProperty("Authorization", "Bearer " + back.replaceFirst(".*access_token=([^&]*).*", "$1"));
        String answer = body(self);
        assertTrue(answer, answer.contains("\"userName\":\"admin\"") && answer.contains("\"Sites_View\""));
    }

    /** As the wrong passwords reach the maximum (3), the lock-out stores the lock through the users service. */
    @Test
    public void wrongPasswordsUpToTheMaximumStoreTheLock() throws Exception {
        // The user is seeded without a cookie reset, so no session is relied on; each failed post
        // stands alone.
        try (Connection c = DriverManager.getConnection(DB + "?currentSchema=" + SCHEMA, "postgres", "");
                PreparedStatement st = c.prepareStatement("INSERT INTO CMS_USER (USERID, ACTIVE, EXTERNALLYAUTHENTICATED,"
                        + " HIDDEN, PASSWORD, USERNAME) VALUES (?, 1, 0, 0, ?, ?)");
                PreparedStatement active = c.prepareStatement("SELECT ACTIVE FROM CMS_USER WHERE USERNAME = ?")) {
            st.setLong(1, 6002);
            st.setString(2, PasswordUtil.encryptPassword("s3cret"));
            st.setString(3, "lockuser");
            st.executeUpdate();
            // Three wrong attempts; an ACTIVE value of 0 afterwards shows the lock was stored.
            for (int i = 0; i < 3; i++) {
                open("/provider/j_spring_security_check", "j_username=lockuser&j_password=wrong");
            }
            active.setString(1, "lockuser");
            ResultSet stored = active.executeQuery();
            assertTrue(stored.next());
            assertEquals(0, stored.getInt(1));
        }
    }

    /** OAuthHandler's sign-in keeps the JVM's certificate checks: a server whose certificate the JVM does not trust is refused. */
    @Test
    public void oAuthHandlerRefusesAServerTheJvmDoesNotTrust() throws Exception {
        File keys = new File(folder.getRoot(), "untrusted.jks");
        // Generates a self-signed key pair in a new JKS keystore with the JDK's keytool; inheritIO
        // shows its output, and exit code 0 is required.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", keys.getPath(), "-storetype", "JKS",
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the trust managers and the random source are left to the
        // defaults.
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system choose; the chosen port is read back for the URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Kept so the catch can show that signing in did not replace the JVM-wide socket factory.
        SSLSocketFactory jvmDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            OAuthHandler.initialize("https://localhost:" + server.getAddress().getPort(), "epguser", "s3cret",
                    "/EPGApplication.jsp");
            OAuthHandler.login();
            fail("signed in at a server whose certificate is not trusted");
        } catch (SSLHandshakeException expected) {
            assertSame(jvmDefault, HttpsURLConnection.getDefaultSSLSocketFactory());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theI18nResourceServiceIsFoundByItsCallers() {
        // MEServiceMessageBundleUtil looks the service up when its class loads
        assertEquals("fallback", MEServiceMessageBundleUtil.getMEMessage("portal6b.no.such.key", "fallback"));
    }

    private static int freePort() throws Exception {
        // Binding port 0 takes any free port; closing the socket releases it so the caller can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static HttpURLConnection open(String url, String form) throws Exception {
        // Relative paths are joined to base; absolute URLs, such as Location headers, are used as
        // given.
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + url).openConnection();
        // Redirects are not followed, so each Location header can be checked.
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            // Passing a form turns the request into a URL-encoded POST.
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the response code sends the request now, so callers can read headers from the
        // returned connection.
        c.getResponseCode();
        return c;
    }

    private static String body(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getInputStream throws for error statuses, so body serves only successful answers.
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
