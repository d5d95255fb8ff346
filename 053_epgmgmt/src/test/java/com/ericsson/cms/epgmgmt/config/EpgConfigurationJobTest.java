/*
 * Starts the settings stack in-process: a test JPA unit, the settings service with that unit's
 * entity manager set by reflection, and an embedded Jetty serving the settings servlet, then
 * points the module's ConfigurationService at that host and port. It checks reading and caching,
 * saves a changed value through the settings client, and checks that loadAll brings the new value
 * and notifies the registered listener. Everything started is stopped in finally, and the
 * transaction opened before the save is rolled back.
 */
package com.ericsson.cms.epgmgmt.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.EntityManager;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import com.ericsson.neptune.configuration.settings.client.NeptuneServiceLocator;
import com.ericsson.neptune.configuration.settings.client.NeptuneSettingsProvider;
import com.sysavio.neptune.configuration.service.SettingsServlet;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;

/**
 * The EPG module's configuration service reads its setting group (product/conf/settings) from
 * the portal's settings service (the program's SettingsServlet over the Neptune configuration service,
 * values in PostgreSQL), keeps it cached, and after a value is changed through the settings service its
 * next refresh tells the key's listener the new value.
 */
public class EpgConfigurationJobTest {

    private static final String GROUP = IConfigurationService.UI_CONFIGURATION_PROPERTIES_SETTING_PATH;

    @Test
    public void settingsAreCachedAndChangesNotified() throws Exception {
        System.setProperty(com.sysavio.neptune.configuration.service.ConfigurationService.PRODUCT_DIR_PROPERTY,
                new File("product").getAbsolutePath());
        TestUnit unit = TestUnit.start("NeptuneRealm", "epg_config_job");
        EntityManager em = unit.emf().createEntityManager();
        com.sysavio.neptune.configuration.service.ConfigurationService neptune = new com.sysavio.neptune.configuration.service.ConfigurationService();
        // No container injects the service here, so its em field is set by reflection to the test
        // unit's entity manager.
        Field field = neptune.getClass().getDeclaredField("em");
        field.setAccessible(true);
        field.set(neptune, em);
        Server jetty = new Server();
        // No port is set, so Jetty binds a free one; getLocalPort reads it after start.
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler web = new ServletContextHandler();
        web.addServlet(SettingsServlet.class, "/cms/services/settings/*");
        jetty.setHandler(web);
        jetty.start();
        HostNaming.install();
        // Unbound in finally so later tests do not find this instance under the name.
        HostNaming.bind("cms/ConfigurationService/local", neptune);
        // Opened before any setting is saved and rolled back in finally, so writes made through
        // this entity manager are undone.
        em.getTransaction().begin();
        ConfigurationService epg = new ConfigurationService();
        try {
            Properties where = new Properties();
            where.setProperty(NeptuneServiceLocator.HOST, "127.0.0.1");
            where.setProperty(NeptuneServiceLocator.HTTP_PORT, String.valueOf(connector.getLocalPort()));
            epg.setNeptuneServieProperties(where);
            epg.setConnectionRetryTimes(2);
            List<String> told = new CopyOnWriteArrayList<String>();
            // A CopyOnWriteArrayList, so values appended by the listener are safe to read from the
            // test thread.
            epg.registerChangeNotify(ConfigruationKeyEnum.WORK_FOLDER, told::add);
            epg.start();

            assertEquals("/tmp/epgmanager/work", epg.get(ConfigruationKeyEnum.WORK_FOLDER));
            assertEquals(3, epg.getInt("taskJobLogAliveTime"));
            assertNull(epg.get("no.such.setting"));

            new NeptuneSettingsProvider().saveSingleSetting(GROUP, "workfolder", "/data/epg/work");
            // The save reaches only the settings service; the module's cache keeps the old value
            // until the next loadAll.
            assertEquals("cached until the next refresh", "/tmp/epgmanager/work", epg.getCache().get("workfolder"));
            epg.loadAll();
            assertEquals("/data/epg/work", epg.get(ConfigruationKeyEnum.WORK_FOLDER));
            // Two notifications: the initial value told at start, then the new value after
            // loadAll.
            assertEquals("[/tmp/epgmanager/work, /data/epg/work]", told.toString());
        } finally {
            epg.stop();
            em.getTransaction().rollback();
            em.close();
            HostNaming.unbind("cms/ConfigurationService/local");
            // Resets the locator's static properties so later tests do not connect to this host
            // and port.
            NeptuneServiceLocator.setProp(null);
            jetty.stop();
            unit.stop();
        }
    }
}
