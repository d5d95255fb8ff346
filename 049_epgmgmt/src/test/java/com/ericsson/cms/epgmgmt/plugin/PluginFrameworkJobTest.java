/*
 * Drives EPGPluginManager against jars written at run time, and checks PluginVersionValidator on
 * its own. writeJar builds one of two jars. One is a publisher jar: a service file naming
 * XMLTVPublisher plus that class's files copied from the test classpath. The other holds only a
 * README. The first test installs both, expecting a format for the publisher jar and null for the
 * other. It loads and version-checks the plug-in, then uninstalls it and checks that its jar is
 * gone.
 */
package com.ericsson.cms.epgmgmt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.xmltv.publisher.XMLTVPublisher;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * The plug-in framework of the module context installs a publisher plug-in jar (the XMLTV
 * publisher with its service file) from the plug-in folder, records its EPG format, version-checks
 * it and hands out a loaded instance; a jar without a plug-in is refused.
 */
public class PluginFrameworkJobTest {

    /**
     * Class and property files of the XMLTV publisher, copied from the test classpath into the
     * jar. Each must be found there, since a null stream would make IOUtils.copy fail.
     */
    private static final String[] XMLTV_ENTRIES = { "com/ericsson/cms/epgmgmt/xmltv/publisher/XMLTVPublisher.class",
        "com/ericsson/cms/epgmgmt/xmltv/publisher/Constants.class",
        "com/ericsson/cms/epgmgmt/xmltv/publisher/xmltvpublisher.properties" };

    @Test
    public void publisherJarIsInstalledCheckedAndLoaded() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        EPGPluginManager manager = ctx.getBean(EPGPluginManager.class);
        File folder = new File(manager.getInstallationFolder(), "publisher");
        // mkdirs creates the publisher subfolder of the installation folder when missing; its
        // boolean result is not checked.
        folder.mkdirs();

        // The nanoTime suffix keeps the jar name unique so no earlier run's file is reused.
        File jar = new File(folder, "xmltv-publisher-" + System.nanoTime() + ".jar");
        writeJar(jar, true);
        EpgFormat format = manager.installPluginFromJar(jar);
        assertNotNull(format);
        assertEquals(new XMLTVPublisher().getFormat(), format.getFormatName());
        // The installed format records its jar by absolute path.
        assertEquals(jar.getAbsolutePath(), format.getJarName());

        IEPGManagerPublisher plugin = manager.getEpgPublisherPlugin(format.getFormatName());
        assertNotNull(plugin);
        assertEquals(format.getFormatName(), plugin.getFormat());
        // isSupportVerion is the manager's own name for the version check; it must accept the
        // freshly built XMLTV publisher.
        assertTrue(manager.isSupportVerion(plugin));

        File empty = new File(folder, "no-plugin-" + System.nanoTime() + ".jar");
        writeJar(empty, false);
        // A jar without a service file holds no plug-in, so installing it returns null.
        assertNull(manager.installPluginFromJar(empty));
        // A jar file that does not exist makes the validator's check return false.
        assertFalse(ctx.getBean(PluginVersionValidator.class).isSupportVersion(plugin, new File(folder, "missing.jar")));
        manager.unInstallPlugin(format);
        // Uninstalling the format deletes its jar from the plug-in folder.
        assertFalse(jar.exists());
    }

    /** A listed version lets its own dotted sub-versions pass, not a longer number: BLACKOUT 10.3 takes 10.3.0, not 10.30. */
    @Test
    public void aListedVersionDoesNotAcceptALongerNumber() {
        PluginVersionValidator validator = new PluginVersionValidator();
        // The setting pairs a format with a version, FORMAT:version: BLACKOUT at 10.3. Then 10.3.0
        // continues it after a dot, while 10.30 only shares its prefix.
        validator.setSupportPluginVersionInfo("BLACKOUT:10.3");
        assertTrue(validator.isSupportVersion("BLACKOUT", "10.3.0"));
        assertFalse(validator.isSupportVersion("BLACKOUT", "10.30"));
    }

    private static void writeJar(File jar, boolean withPlugin) throws Exception {
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            if (!withPlugin) {
                out.putNextEntry(new JarEntry("README.txt"));
                out.write("nothing here".getBytes(StandardCharsets.UTF_8));
                // Returning inside try-with-resources still closes the stream, so the README-only
                // jar is complete on disk.
                return;
            }
            // The service file under META-INF/services is named after the publisher interface and
            // lists the implementing class name, the layout java.util.ServiceLoader reads.
            out.putNextEntry(new JarEntry("META-INF/services/com.ericsson.epgmgr.plugin.IEPGManagerPublisher"));
            out.write(XMLTVPublisher.class.getName().getBytes(StandardCharsets.UTF_8));
            for (String name : XMLTV_ENTRIES) {
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = PluginFrameworkJobTest.class.getClassLoader().getResourceAsStream(name)) {
                    IOUtils.copy(in, out);
                }
            }
        }
    }
}
