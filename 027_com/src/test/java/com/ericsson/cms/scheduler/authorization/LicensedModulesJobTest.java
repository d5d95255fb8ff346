package com.ericsson.cms.scheduler.authorization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.ILicenseManager;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;

/**
 * Job 18 (categories, ME, scheduler, tools, TSTV): this module providers, as the program
 * registers them (META-INF/services), offer their licence-gated modules only with their licence
 * properties (a licence granting them, as a licence file would, turns them on); the program's licence
 * source, which has no licence, leaves them out and keeps the ungated Tools.
 */
public class LicensedModulesJobTest {

    private static final List<String> GATED = Arrays.asList("CategoryManager", "MetadataEnhancement", "Scheduler",
            "ConfigurationManagement", "RecordingManagement", "Reporting", "RightsManagement");
    private static final Set<String> GRANTED = new HashSet<String>(
            Arrays.asList("CategoryManagerLicense", "MetadataEnhancementLicense", "SchedulerLicense", "TSTVLicense"));

    @After
    public void unbind() {
        HostNaming.clear();
    }

    @Test
    public void gatedModulesOnlyWithTheirLicence() {
        HostNaming.install();
        HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
        HostNaming.bind("cms/SchedulerLicenseManager/local", new SchedulerLicenseManager());
        Set<String> unlicensed = moduleNames();
        assertTrue(unlicensed.toString(), unlicensed.contains("Tools"));
        for (String gated : GATED) {
            assertFalse(gated + " without its licence", unlicensed.contains(gated));
        }

        // a licence granting these modules, as a licence file would
        HostNaming.bind("cms/LicenseManager/local", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ILicenseManager.class }, (p, m, a) -> GRANTED.contains(a[0]) ? "true" : null));
        HostNaming.bind("cms/SchedulerLicenseManager/local", new SchedulerLicenseManager());
        Set<String> licensed = moduleNames();
        assertTrue(licensed.toString(), licensed.containsAll(GATED));
        assertTrue(licensed.contains("Tools"));
    }

    private static Set<String> moduleNames() {
        Set<String> names = new TreeSet<String>();
        for (IModuleProvider provider : ServiceLoader.load(IModuleProvider.class)) {
            if (!provider.getClass().getName().matches("com\\.ericsson\\.cms\\.(categorymgmt|me|scheduler|tools|ui\\.tstv)\\..*")) {
                continue;
            }
            for (IModule module : provider.getModules()) {
                names.add(module.getName());
            }
        }
        return names;
    }
}
