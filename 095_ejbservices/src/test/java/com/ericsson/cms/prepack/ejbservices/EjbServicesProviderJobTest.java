package com.ericsson.cms.prepack.ejbservices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.prepack.ejbservices.factory.EjbFactoryCreator;
import com.ericsson.cms.prepack.ejbservices.factory.LocalEjbServiceFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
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

    /** An override file that names the factory class on a line of its own gives that factory. */
    @Test
    public void anOverrideFileEndingInALineBreakGivesItsFactory() throws Exception {
        File conf = new File("target/dev10run_service-factory.conf");
        FileUtils.writeStringToFile(conf, LocalEjbServiceFactory.class.getName() + "\n", StandardCharsets.UTF_8);
        assertTrue(EjbFactoryCreator.createEjbFactory(conf.getPath(), null) instanceof LocalEjbServiceFactory);
    }
}
