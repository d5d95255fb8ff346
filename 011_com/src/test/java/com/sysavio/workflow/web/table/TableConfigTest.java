/*
 * Checks that a table read from an XML file by name comes back with its sorting defaults and its
 * columns in document order. Each ${name} placeholder is replaced from the runtime property map,
 * while a placeholder with no entry in the map stays as written. Other tables in the file are
 * ignored, and asking for an unknown name gives null.
 */
package com.sysavio.workflow.web.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableConfigTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tableColumnsCarryTheirAttributesWithRuntimePropertiesFilledIn() throws Exception {
		File file = folder.newFile("table-config.xml");
		Files.write(file.toPath(), ("<tables>"
				+ "<table name='other'><column name='X'/></table>"
				+ "<table name='search' defaultSortingColumn='id' defaultSortingOrder='DESCENDING'>"
				+ "<column name='Title' method='title'/>"
				+ "<column name='Rating' parameter='/${specificationName}/rating' TitleSection='Title' sortingProperty='metadata' other='${missing}'/>"
				+ "</table></tables>").getBytes(StandardCharsets.UTF_8));

		// The map supplies specificationName, so "/${specificationName}/rating" becomes
		// "/UI/rating".
		Table table = TableConfig.getInstance().getTable("search", file, Collections.singletonMap("specificationName", "UI"));

		assertEquals("DESCENDING", table.getDefaultSortingOrder());
		assertEquals("id", table.getDefaultSortingColumn());
		assertEquals(2, table.getColumns().size());
		Column title = table.getColumns().get(0);
		assertEquals("title", title.getMethodName());
		// A column attribute that is absent from the XML reads as null.
		assertNull(title.getColumnAttribute("TitleSection"));
		Column rating = table.getColumns().get(1);
		assertEquals("/UI/rating", rating.getParameter());
		assertEquals("Title", rating.getTitleSection());
		assertEquals("${missing}", rating.getColumnAttribute("other"));
		assertNull(TableConfig.getInstance().getTable("absent", file, null));
	}
}
