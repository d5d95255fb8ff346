/*
 * Installs the test naming factory, binds the stub licence source under its global name and seeds
 * the monitor's usage counts. The test then checks that the ingest, site title and distribution
 * checks each throw a RuntimeException with its own message prefix. tearDown restores the naming
 * property that was in force before.
 */
package com.sysavio.watchpoint.pmm.title.license;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.pmm.title.PmmTestNaming;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.NeptuneLicenseManager;

/**
 * The title licence limits with the host's licence source (cms/LicenseManager/local), which
 * refuses every question here: title ingest, site titles and distribution stay blocked.
 */
public class LicenseManagerJobTest {

    /**
     * The naming factory property's value before setUp, or null when it was unset.
     */
    private static String previousNaming;

    @BeforeClass
    public static void setUp() throws Exception {
        // This must run before new InitialContext(), so that the bind below goes through the test
        // naming. setProperty returns the old value for restoring later.
        previousNaming = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, PmmTestNaming.class.getName());
        new InitialContext().bind("java:global/cms/LicenseManager/local", new NeptuneLicenseManager());
        // The usage counts are seeded in the monitor singleton before any licence check runs.
        LicenseMonitor.getInstance().setMasterTitleCount(3);
        LicenseMonitor.getInstance().setSiteTitleCount(2);
    }

    @AfterClass
    public static void tearDown() {
        // System.setProperty rejects a null value, so an unset property is cleared instead of
        // restored.
        if (previousNaming == null) {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        } else {
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, previousNaming);
        }
    }

    /**
     * fail's AssertionError is not a RuntimeException, so a check that passes fails the test
     * rather than being caught.
     */
    private static void assertRefused(Runnable check, String expected) {
        try {
            check.run();
            fail("the licence check let it pass");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(expected));
        }
    }

    @Test
    public void ingestSiteTitlesAndDistributionAreRefusedWithoutALicence() {
        // A filter built with no criteria, used for all three checks.
        LicenseFilter anyTitle = LicenseFilter.newBuilder().build();
        LicenseManager licence = LicenseManager.getInstance();

        assertRefused(() -> licence.canIngestMasterTitle(anyTitle), "Cannot create master or series titles.");
        assertRefused(() -> licence.canCreateSiteTitles(anyTitle), "Cannot create site titles.");
        assertRefused(() -> licence.canDistributeTitle(anyTitle), "Cannot distribute title");
    }
}
