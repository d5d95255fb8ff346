package com.ericsson.cms.scheduler.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

import com.ericsson.cms.categorymgmt.authorization.CategoryManagerModuleProvider;
import com.ericsson.cms.me.authorization.MEModuleProvider;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;

/**
 * The module providers of categories, ME, scheduler, tools and TSTV, as the program
 * registers them (META-INF/services), offer their licence-gated modules only with their licence
 * properties; the program's licence source, which has no licence, leaves them out and keeps the
 * ungated Tools. Behind the check, the category and ME providers' module builders (the step after
 * it) are run on their own; the scheduler and TSTV providers build theirs inside the check.
 */
public class LicensedModulesJobTest {

    private static final List<String> GATED = Arrays.asList("CategoryManager", "MetadataEnhancement", "Scheduler",
            "ConfigurationManagement", "RecordingManagement", "Reporting", "RightsManagement");

    @After
    public void unbind() {
        HostNaming.clear();
    }

    @Test
    public void gatedModulesOnlyWithTheirLicence() throws Exception {
        HostNaming.install();
        HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
        HostNaming.bind("cms/SchedulerLicenseManager/local", new SchedulerLicenseManager());
        Set<String> unlicensed = moduleNames();
        assertTrue(unlicensed.toString(), unlicensed.contains("Tools"));
        for (String gated : GATED) {
            assertFalse(gated + " without its licence", unlicensed.contains(gated));
        }

        // the steps behind the check
        assertEquals("CategoryManager", build(new CategoryManagerModuleProvider(), "buildCategoryManagerModule").getName());
        assertEquals("MetadataEnhancement", build(new MEModuleProvider(), "buildMetadataEnhancementModule").getName());
    }

    private static IModule build(IModuleProvider provider, String method) throws Exception {
        Method build = provider.getClass().getDeclaredMethod(method);
        build.setAccessible(true);
        return (IModule) build.invoke(provider);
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
