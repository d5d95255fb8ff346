package com.ericsson.cms.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Upgrade tool job: the spec plug-in rewrite. The two files that plugin.xml names are rewritten from
 * TTV to ECMF XPaths, each original kept as .bak.
 */
public class SpecPluginUpdaterJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rewritesXpathsAndMappingsKeepingBackups() throws Exception {
		File plugin = folder.getRoot();
		write(new File(plugin, "plugin.xml"), "<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE plugin PUBLIC \"-//JPF//Java Plug-in Manifest 1.0\" \"http://jpf.sourceforge.net/plugin_1_0.dtd\">\n"
				+ "<plugin id=\"spec\" version=\"1.0\"><extension plugin-id=\"core\" point-id=\"Spec\" id=\"s\">"
				+ "<parameter id=\"mappingResource\" value=\"mapping.txt\"/>"
				+ "<parameter id=\"specSpecificTTVXpathsFileName\" value=\"xpaths.txt\"/></extension></plugin>");
		File resources = new File(plugin, "resources");
		resources.mkdir();
		write(new File(resources, "xpaths.txt"), "# title fields\n/PACKAGE/TITLE/Fields/Title\n");
		write(new File(resources, "mapping.txt"), "[Title]\nname, /PACKAGE/TITLE/Fields/Name\n");

		SpecPluginUpdater.main(new String[] { plugin.getPath() });

		assertEquals(Arrays.asList("# title fields", "/ECMFSpec/PACKAGE/TITLE/Fields/Title"),
				Files.readAllLines(new File(resources, "xpaths.txt").toPath()));
		assertEquals(Arrays.asList("[Title]", "name, /ECMFSpec/PACKAGE/TITLE/Fields/Name"),
				Files.readAllLines(new File(resources, "mapping.txt").toPath()));
		assertTrue(new File(resources, "xpaths.txt.bak").exists());
		assertEquals(Arrays.asList("[Title]", "name, /PACKAGE/TITLE/Fields/Name"),
				Files.readAllLines(new File(resources, "mapping.txt.bak").toPath()));
	}

	@Test(expected = Exception.class)
	public void mappingLineWithoutAliasAbortsTheRun() throws Exception {
		File plugin = folder.getRoot();
		write(new File(plugin, "plugin.xml"), "<plugin><parameter id=\"mappingResource\" value=\"m.txt\"/>"
				+ "<parameter id=\"specSpecificTTVXpathsFileName\" value=\"x.txt\"/></plugin>");
		new File(plugin, "resources").mkdir();
		write(new File(plugin, "resources/x.txt"), "/A\n");
		write(new File(plugin, "resources/m.txt"), "/PACKAGE/TITLE\n");
		SpecPluginUpdater.main(new String[] { plugin.getPath() });
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
