/*
 * Delivers a guide file through FTPDeliverer to local FTP, FTPS and SFTP servers and checks that
 * it arrives. Each test starts its own server rooted in a fresh temporary folder and builds an
 * endpoint for user epg, folder guide and file epg.xml. It transfers a temporary file holding
 * "<ETV/>" and then reads guide/epg.xml from the server's home to confirm the path and the bytes.
 * The FTP and FTPS tests also check that a wrong password gives a status that is not OK. Every
 * server is stopped in a finally block, so a failed assertion does not leave it listening.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;

import com.ericsson.cms.epgmgmt.license.EpgTestContext;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An exported guide file delivered by the FTP deliverer to a publisher's FTP, FTPS (explicit
 * TLS) and SFTP endpoints (Apache FtpServer and Apache SSHD on localhost; the endpoint's server setting
 * points there).
 */
public class FtpDeliveryJobTest {

    /**
     * The rule gives each test a new root that is deleted afterwards; it holds the server homes,
     * the keystore, the host key and the guide files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deliversToFtpEndpoint() throws Exception {
        File home = tmp.newFolder("ftphome");
        int port = freePort();
        // The server is rooted at home, which is why the delivered file is looked up under home
        // afterwards.
        FtpServer server = EpgTestContext.ftpServer(home, port);
        server.start();
        try {
            TransferStatus status = deliverer().transfer(endpoint(EndpointSchemaEnum.ftp, port, "secret"), guide());
            // The status message is used as the failure text, so a failed transfer shows why.
            assertTrue(status.getMsg(), status.isOk());
            assertEquals("<ETV/>", FileUtils.readFileToString(new File(home, "guide/epg.xml"), StandardCharsets.UTF_8));

            // Only the password differs from the successful call, so the refusal can be blamed on
            // the login.
            TransferStatus refused = deliverer().transfer(endpoint(EndpointSchemaEnum.ftp, port, "wrong"), guide());
            assertFalse(refused.isOk());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deliversWithAPasswordHoldingAnAmpersandAndAPlus() throws Exception {
        File home = tmp.newFolder("ftphome2");
        int port = freePort();
        FtpServer server = EpgTestContext.ftpServer(home, port);
        // The user manager is changed before start, so the running server already knows the new
        // password.
        UserManager users = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getUserManager();
        BaseUser user = (BaseUser) users.getUserByName("epg");
        // The ampersand and the plus have special meaning in URI and form encoding; the successful
        // transfer shows the password reaches the server unchanged.
        user.setPassword("se&c+ret");
        users.save(user);
        server.start();
        try {
            TransferStatus status = deliverer().transfer(endpoint(EndpointSchemaEnum.ftp, port, "se&c+ret"), guide());
            assertTrue(status.getMsg(), status.isOk());
            assertEquals("<ETV/>", FileUtils.readFileToString(new File(home, "guide/epg.xml"), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    @Test
    public void deliversToFtpsEndpoint() throws Exception {
        File home = tmp.newFolder("ftpshome");
        File keyStore = new File(tmp.getRoot(), "ftps.p12");
        // Keytool from the running JDK generates a self-signed RSA key pair for localhost into a
        // PKCS12 store in the temporary root.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore",
                keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        // Checking the exit code stops the test before the server is configured with a keystore
        // that was never written.
        assertEquals(0, keytool.waitFor());
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keyStore);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("changeit");
        int port = freePort();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        // The SSL configuration is on the listener without implicit SSL, so clients start plain
        // and upgrade with explicit TLS.
        listener.setSslConfiguration(ssl.createSslConfiguration());
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // The data connections get the same SSL configuration, so file transfers can also run
        // encrypted.
        data.setSslConfiguration(ssl.createSslConfiguration());
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        // A second server is built for the same home and port only to borrow its users; it is
        // never started, so the credentials match the plain FTP tests.
        factory.setUserManager(((org.apache.ftpserver.impl.DefaultFtpServer) EpgTestContext.ftpServer(home, port)).getUserManager());
        FtpServer server = factory.createServer();
        server.start();
        try {
            TransferStatus status = deliverer().transfer(endpoint(EndpointSchemaEnum.ftps, port, "secret"), guide());
            assertTrue(status.getMsg(), status.isOk());
            assertEquals("<ETV/>", FileUtils.readFileToString(new File(home, "guide/epg.xml"), StandardCharsets.UTF_8));

            TransferStatus refused = deliverer().transfer(endpoint(EndpointSchemaEnum.ftps, port, "wrong"), guide());
            assertFalse(refused.isOk());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deliversToSftpEndpoint() throws Exception {
        File home = tmp.newFolder("sftphome");
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("localhost");
        // Port 0 lets SSHD choose a free port, which is read back with getPort after start.
        sshd.setPort(0);
        // The host key is generated into the temporary root, so no key is shared between runs.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "hostkey.ser").toPath()));
        // Only user epg with the matching password is accepted.
        sshd.setPasswordAuthenticator((user, password, session) -> "epg".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // The virtual file system roots SFTP paths at home, so guide/epg.xml resolves inside it.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        sshd.start();
        try {
            TransferStatus status = deliverer().transfer(endpoint(EndpointSchemaEnum.sftp, sshd.getPort(), "secret"), guide());
            assertTrue(status.getMsg(), status.isOk());
            assertEquals("<ETV/>", FileUtils.readFileToString(new File(home, "guide/epg.xml"), StandardCharsets.UTF_8));
        } finally {
            // The argument true asks for an immediate stop.
            sshd.stop(true);
        }
    }

    private FTPDeliverer deliverer() {
        FTPDeliverer deliverer = new FTPDeliverer();
        deliverer.setEndPointURIBuilder(new EndPointURIBuilder());
        // A bounded connection timeout is set on every deliverer these tests build.
        deliverer.setConnectionTimeout(5000);
        return deliverer;
    }

    private Endpoint endpoint(EndpointSchemaEnum type, int port, String password) {
        Endpoint endpoint = new Endpoint();
        endpoint.setEndpointType(type);
        // The epg.test.ftp.host property can override the server address; without it, localhost is
        // used.
        endpoint.setServerIp(System.getProperty("epg.test.ftp.host", "localhost"));
        endpoint.setPort(port);
        endpoint.setUserName("epg");
        endpoint.setPassword(password);
        endpoint.setFolder("guide");
        endpoint.setFileName("epg.xml");
        // Passive mode has the client open the data connections, and binary mode sends the bytes
        // unchanged.
        endpoint.setPassiveMode(true);
        endpoint.setBinary(true);
        return endpoint;
    }

    private File guide() throws Exception {
        // The local file has a random name, so finding epg.xml on the server shows the remote name
        // comes from the endpoint.
        File file = tmp.newFile();
        FileUtils.writeStringToFile(file, "<ETV/>", StandardCharsets.UTF_8);
        return file;
    }

    private static int freePort() throws Exception {
        // Port 0 asks the system for a free port, and the socket closes on return so the server
        // can bind it, although another process could take it in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
