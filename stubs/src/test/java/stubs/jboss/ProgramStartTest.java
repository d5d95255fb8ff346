package stubs.jboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.sysavio.watchpoint.boot.Platform;
import com.sysavio.watchpoint.boot.PlatformService;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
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
    public void thePlatformBootsThePluginsAndStartsTheActivatorsUntilTheLicenceRefuses() {
        assertNotNull("JPF booted", Platform.getPlatform().getPluginManager());
        assertTrue(Platform.getPlatform().getPluginManager().isPluginActivated(
                Platform.getPlatform().getPluginManager().getRegistry().getPluginDescriptor("com.sysavio.workflow")));
        // the configuration and authorisation activators registered their services
        assertNotNull(ServiceRegistry.getDefault().lookup("Configuration Admin"));
        assertNotNull(ServiceRegistry.getDefault().lookup("WORKFLOW_CREDENTIALS_MANAGER"));
        // the adaptor activator's plug-in manager finds no workflow licence, so the platform aborts
        assertTrue(host.getSkipped().get(PlatformService.class.getName()).contains("InvalidLicenseException"));
        // so the title activator behind it has not loaded the metadata manager Spring context
        assertNull(ApplicationContextHelper.getInstance());
    }

    @Test
    public void theLoginPageAnswersAndTheRestApiRefusesACallWithoutAToken() throws Exception {
        HttpURLConnection login = open("/provider/login?redirect_uri=http://127.0.0.1/");
        assertEquals(200, login.getResponseCode());
        try (InputStream in = login.getInputStream()) {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("j_password"));
        }
        assertEquals(401, open("/epgmanager/monitors/crawler").getResponseCode());
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + host.getPort() + path).openConnection();
    }
}
