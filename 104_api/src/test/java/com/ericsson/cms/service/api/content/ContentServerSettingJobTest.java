/*
 * Checks that ContentServerUtil takes the content server address from the settings service over
 * HTTP. A ConfigurationService is given an entity manager from a test persistence unit and bound
 * in the naming stub. SettingsServlet is served on Jetty, and cms.api.app.url points the client at
 * that server. Everything started is stopped in finally, even when the assertion fails.
 */
package com.ericsson.cms.service.api.content;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import javax.persistence.EntityManager;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import com.sysavio.neptune.configuration.service.ConfigurationService;
import com.sysavio.neptune.configuration.service.SettingsServlet;
import com.sysavio.workflow.device.NasHost;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;

/**
 * The API clients' content server address is the setting internalContentServerURL of the group
 * com.ericsson.cms.filemanager.contentserver, read from the program's settings service (its definition in
 * product/conf/settings): without the definition the service answered an empty group and the address was null.
 */
public class ContentServerSettingJobTest {

    @Test
    public void contentServerAddressComesFromTheSettingsService() throws Exception {
        System.setProperty(ConfigurationService.PRODUCT_DIR_PROPERTY, new File("product").getAbsolutePath());
        NasHost.certificateStores();
        TestUnit unit = TestUnit.start("NeptuneRealm", "settings5g_contentserver");
        EntityManager em = unit.emf().createEntityManager();
        ConfigurationService neptune = new ConfigurationService();
        // The private em field is set by reflection, standing in for the injection a container
        // would perform.
        Field field = neptune.getClass().getDeclaredField("em");
        field.setAccessible(true);
        field.set(neptune, em);
        Server jetty = new Server();
        // No port is set, so Jetty takes a free one; its number is known only after start.
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler web = new ServletContextHandler();
        web.addServlet(SettingsServlet.class, "/cms/services/settings/*");
        jetty.setHandler(web);
        jetty.start();
        HostNaming.install();
        HostNaming.bind("cms/ConfigurationService/local", neptune);
        try {
            // This can only be set after jetty.start(), because getLocalPort returns the real port
            // only once the connector is open.
            System.setProperty("cms.api.app.url", "http://127.0.0.1:" + connector.getLocalPort());
            // The expected address is the setting's value from its definition under
            // product/conf/settings, not anything written by this test.
            assertEquals("http://localhost:8444", ContentServerUtil.getContentServerURL());
        } finally {
            // Teardown runs in the reverse order of set-up: naming binding, entity manager, web
            // server, then the persistence unit.
            HostNaming.unbind("cms/ConfigurationService/local");
            em.close();
            jetty.stop();
            unit.stop();
        }
    }
}
