package com.ericsson.cms.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.jboss.TestUnit;

/**
 * Upgrade tool jobs on the database: each tool runs as its command line runs it (a process of its own, the database
 * host as args[0]), its Oracle connection handed by the stand-in driver to a schema of the test's own: the version
 * recorded before the upgrade is read into its file, the Jobs module is renamed, the CableLabsVOD1.1 sites become
 * CL1_1, and the templates that are no distribution template get their three annotations once.
 */
public class UpgradeToolsJobTest {

	private static final String SCHEMA = "up26_tools";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TestUnit unit;

	@Before
	public void setUp() throws Exception {
		unit = TestUnit.start("NeptuneRealm", SCHEMA);
		unit.sql("insert into cms_module (moduleid, modulename, displayname) values (1, 'Jobs', 'Jobs'), (2, 'Sites', 'Sites')",
				"create table system_settings (setting_type varchar(64), setting_value varchar(255))",
				"insert into system_settings values ('CMS_VERSION_BEFORE_UPG', ' 5.2.1 ')",
				"create table sites_site (id bigint primary key, metadata_format varchar(64))",
				"insert into sites_site values (1, 'CableLabsVOD1.1'), (2, 'CL1_1'), (3, 'ECMF')",
				"create table jbpm_processdefinition (id_ bigint primary key, name_ varchar(255), processdefinitiontypeid int)",
				"create table jbpm_action (id_ serial primary key, class char(1), name_ varchar(255), expression_ varchar(4000), "
						+ "ispropagationallowed_ int, isasync_ int, processdefinition_ bigint)",
				"insert into jbpm_processdefinition values (11, 'Ingest Title', 2), (12, 'Ingest Title', 2), "
						+ "(21, 'Distribute to VOD', 2), (31, 'Sub Process', 1)");
	}

	@After
	public void tearDown() throws Exception {
		unit.stop();
	}

	@Test
	public void toolsUpgradeTheirTables() throws Exception {
		run(UpgradeManager.class, "127.0.0.1");
		assertEquals("5.2.1", new String(Files.readAllBytes(new File(tmp.getRoot(), "cmsversionbeforeupgrade.txt").toPath()),
				StandardCharsets.UTF_8));
		run(PermissionsManager.class, "127.0.0.1");
		run(SiteMetadataFormatUpdater.class, "127.0.0.1");
		File site = tmp.newFolder("opt", "sysavio", "cms", "conf", "site");
		Files.write(new File(site, "dist-templates.xml").toPath(), ("<distributionTemplates><distributionTemplate>"
				+ "<templateName>Distribute to VOD</templateName><associatedResourceGroupName>vod</associatedResourceGroupName>"
				+ "</distributionTemplate></distributionTemplates>").getBytes(StandardCharsets.UTF_8));
		run(TemplateUpgradeDBManager.class, tmp.getRoot().getPath());
		run(TemplateUpgradeDBManager.class, tmp.getRoot().getPath());

		assertEquals(Arrays.asList("Scheduler Job Scheduler", "Sites Sites"),
				rows("select modulename || ' ' || displayname from cms_module order by moduleid"));
		assertEquals(Arrays.asList("CL1_1", "CL1_1", "ECMF"), rows("select metadata_format from sites_site order by id"));
		assertEquals(Arrays.asList("12 @Category(\"ContentProcessing\")", "12 @Category(\"LocalContentProcessing\")",
				"12 @Category(\"TitleListProcessing\")"),
				rows("select processdefinition_ || ' ' || expression_ from jbpm_action order by id_"));
	}

	@Test
	public void templateUpgradeThatCannotInsertItsAnnotationsFails() throws Exception {
		unit.sql("drop table jbpm_action");

		assertNotEquals(0, exitCode(TemplateUpgradeDBManager.class, tmp.getRoot().getPath()));
	}

	private void run(Class<?> tool, String arg) throws Exception {
		StringBuilder out = new StringBuilder();
		int code = exitCode(tool, arg, out);
		assertEquals(out.toString(), 0, code);
	}

	private int exitCode(Class<?> tool, String arg) throws Exception {
		return exitCode(tool, arg, new StringBuilder());
	}

	private int exitCode(Class<?> tool, String arg, StringBuilder output) throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dcms.db.url=jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA,
				"-Djava.io.tmpdir=" + tmp.getRoot(), tool.getName(), arg).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		}
		output.append(new String(out.toByteArray(), StandardCharsets.UTF_8));
		return p.waitFor();
	}

	private List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = unit.dataSource().getConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}
}
