package com.ericsson.cms.prepack.ejbservices;

import static org.junit.Assert.assertNotNull;

import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.JBossHost;

/**
 * The prepack EJB service locator finds the container's transaction manager and the
 * program's beans under the names the host binds them (the application server stand-in, started as
 * ./start.sh starts it).
 */
public class EjbServicesProviderJobTest {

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
    public void theContainersTransactionManagerAndTheProgramsBeansAreFound() {
        assertNotNull(EjbServicesProvider.getTransactionManager());
        assertNotNull(EjbServicesProvider.getStatusPluginManager());
    }
}
