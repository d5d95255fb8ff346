/*
 * Tests preset profile lookup against a throwaway product folder. setUp writes one profile file,
 * hd.xml, whose profile HD refers to the device settings named box, and points the product
 * directory property at the folder, keeping the previous value; tearDown restores or clears it.
 */
package com.ericsson.cms.profie.refactor.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ericsson.cms.profie.refactor.file.ConfigureFileCategory;
import com.ericsson.cms.profie.refactor.file.IPresetConfigurationFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Preset profile lookup: a profile file under the product's workflow/preferences/profiles folder
 * is found by profile name, and its preferences read, falling back to the global device settings
 * the profile refers to.
 */
public class PPConfigurationFileFactoryJobTest {

    private static String previousProductDir;

    @BeforeClass
    public static void setUp() throws Exception {
        File product = Files.createTempDirectory("product").toFile();
        // The folder name comes from the preset category, so the test follows any change to its
        // root dir.
        File profiles = new File(product, "workflow/preferences/" + ConfigureFileCategory.PP_PRESET_CONF_FILE.getRootDir());
        profiles.mkdirs();
        Files.write(new File(profiles, "hd.xml").toPath(), ("<Profiles>"
                + "<Profile name='HD'><Bitrate>8000</Bitrate><DeviceSettings ref='box'/></Profile>"
                + "<DeviceSettings name='box'><Port>21</Port></DeviceSettings>"
                + "</Profiles>").getBytes(StandardCharsets.UTF_8));
        // setProperty returns the old value, kept so tearDown can put it back.
        previousProductDir = System.setProperty("com.sysavio.cms.product.dir", product.getPath());
    }

    @AfterClass
    public static void tearDown() {
        if (previousProductDir == null) {
            System.clearProperty("com.sysavio.cms.product.dir");
        } else {
            System.setProperty("com.sysavio.cms.product.dir", previousProductDir);
        }
    }

    @Test
    public void presetProfileIsFoundAndItsPreferencesRead() {
        IPresetConfigurationFile file = PPConfigurationFileFactory.instance().getPPConfigurationFile("HD");

        // The values come back in the order of the xpaths: Bitrate is read inside the profile, and
        // the Port path is answered from the referred box settings.
        assertEquals(Arrays.asList("8000", "21"), file.getPreferences("HD", Arrays.asList("Bitrate", "/DeviceSettings[x]/Port")));
        assertEquals("21", file.getPreference("HD", "/DeviceSettings/Port"));
        // A path with no match gives the empty string, while an unknown profile gives null from
        // the factory.
        assertEquals("", file.getPreference("HD", "/Missing"));
        assertNull(PPConfigurationFileFactory.instance().getPPConfigurationFile("SD"));
    }
}
