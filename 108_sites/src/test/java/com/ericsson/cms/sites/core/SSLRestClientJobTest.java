/*
 * Builds a mutual-TLS setup in a temporary folder with the JDK keytool, then checks SSLRestClient
 * against an HttpsServer that demands a client certificate. The client's files are written under
 * the names client_auth_keystore.jks, cms_truststore.jks and keystore.pass into the folder passed
 * through cms.sites.security.dir. The server loads server.jks and server_trust.jks directly. The
 * handler echoes the body and the X-API-Version header with status 202, so one string comparison
 * proves both arrived, and getResponseCode proves the status was read.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mutual-TLS REST client: SSLRestClient posts to a local HTTPS server that requires a
 * client certificate, with its key and trust stores from the security folder setting.
 */
public class SSLRestClientJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs the keytool of the running JDK (java.home/bin), so no PATH setup is needed. stderr is
     * merged into stdout and drained before waitFor, so a full pipe cannot stall the process. A
     * non-zero exit fails the test with the whole command line as the message.
     */
    private void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        read(p.getInputStream());
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
    }

    /**
     * Copies until read returns -1 at end of stream; with a 4096-byte buffer a zero count does not
     * occur.
     */
    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Every store in the test is made with the password secret, so one loader serves both server
     * stores.
     */
    private static KeyStore load(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, "secret".toCharArray());
        }
        return ks;
    }

    @Test
    public void postIsAnsweredByServerThatRequiresTheClientCertificate() throws Exception {
        File dir = folder.getRoot();
        String d = dir.getPath();
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-keystore", d + "/server.jks", "-storetype", "JKS", "-storepass", "secret", "-keypass", "secret");
        keytool("-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=cms", "-keystore",
                d + "/client_auth_keystore.jks", "-storetype", "JKS", "-storepass", "secret", "-keypass", "secret");
        // Each side's certificate is exported and imported into the other side's trust store: the
        // server's into cms_truststore.jks for the client, and the client's into server_trust.jks
        // for the server.
        keytool("-exportcert", "-alias", "server", "-keystore", d + "/server.jks", "-storepass", "secret", "-file", d + "/server.cer");
        keytool("-exportcert", "-alias", "client", "-keystore", d + "/client_auth_keystore.jks", "-storepass", "secret", "-file", d + "/client.cer");
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", d + "/server.cer", "-keystore", d + "/cms_truststore.jks",
                "-storetype", "JKS", "-storepass", "secret");
        keytool("-importcert", "-noprompt", "-alias", "client", "-file", d + "/client.cer", "-keystore", d + "/server_trust.jks",
                "-storetype", "JKS", "-storepass", "secret");
        // The password file is written with a trailing newline next to the stores.
        Files.write(new File(dir, "keystore.pass").toPath(), "secret\n".getBytes(StandardCharsets.UTF_8));

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(load(new File(dir, "server.jks")), "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        tmf.init(load(new File(dir, "server_trust.jks")));
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 lets the system pick a free port; the chosen port is read back when the base URL
        // is set.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext) {
            @Override
            public void configure(HttpsParameters params) {
                // configure is applied per connection. needClientAuth makes the handshake fail
                // without a trusted client certificate, so a successful reply proves the client
                // presented its key.
                SSLParameters p = serverContext.getDefaultSSLParameters();
                p.setNeedClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        server.createContext("/workflow/process/1001", exchange -> {
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String version = exchange.getRequestHeaders().getFirst("X-API-Version");
            byte[] reply = ("accepted " + body + " v" + version).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(202, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            // Set before the client is created and used, and pointed at the folder holding the
            // generated stores.
            System.setProperty("cms.sites.security.dir", d);
            // The base URL is static, while the request path is passed separately to getResponse.
            SSLRestClient.setBaseURL("https://localhost:" + server.getAddress().getPort());
            SSLRestClient client = new SSLRestClient();
            String reply = client.getResponse("/workflow/process/1001", "POST", Collections.singletonMap("X-API-Version", "1"),
                    "application/json", "{\"operation\" : \"Retry\"}");
            assertEquals("accepted {\"operation\" : \"Retry\"} v1", reply);
            assertEquals(202, client.getResponseCode());
        } finally {
            server.stop(0);
        }
    }
}
