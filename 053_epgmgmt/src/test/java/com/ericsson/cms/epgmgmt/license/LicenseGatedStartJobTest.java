package com.ericsson.cms.epgmgmt.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The licence-gated module start: the host side of the module (epg-host-context.xml, as the
 * web app loads it) asks the Neptune settings service for EPGManagerLicense on the loader's own thread;
 * with no licence to be had here the loader gives up and leaves the EPG context unloaded.
 */
public class LicenseGatedStartJobTest {

    @Test
    public void moduleStaysOffWithoutTheLicence() throws Exception {
        try (ClassPathXmlApplicationContext host = new ClassPathXmlApplicationContext("epg-host-context.xml")) {
            EPGLicenseAwareSpringContextLoader loader = host.getBean(EPGLicenseAwareSpringContextLoader.class);
            Thread init = null;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("epg-init-thread".equals(thread.getName())) {
                    init = thread;
                }
            }
            // started by the loader's start when the host context loaded: running, or already done
            if (init != null) {
                init.join(120000L);
                assertFalse(init.isAlive());
            }
            assertNull(loader.epgContext);
        }
    }
}
