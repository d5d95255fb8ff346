package stubs.jboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import javax.naming.InitialContext;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.cms.scheduler.authorization.ISchedulerLicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;

/** Starts the program as ./start.sh does (in-process, on a free port) and checks it is up. */
public class ProgramStartTest {

    private static JBossHost host;

    @BeforeClass
    public static void start() throws Exception {
        host = new JBossHost(Paths.get(""), 0);
        host.start();
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    @Test
    public void beansAreBoundAndTheLicenceCheckStaysInForce() throws Exception {
        ISchedulerLicenseManager scheduler =
                (ISchedulerLicenseManager) new InitialContext().lookup("cms/SchedulerLicenseManager/local");
        try {
            scheduler.isLicensed();
            fail("no licence is installed, so the scheduler must not be licensed");
        } catch (InvalidLicenseException expected) {
            // the licence source refuses
        }
    }

    @Test
    public void aPageOfTheWebAppAnswers() throws Exception {
        URL url = new URL("http://127.0.0.1:" + host.getPort() + "/epgmanager/monitors/crawler");
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("<status>"));
        }
    }
}
