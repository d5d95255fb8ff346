package com.sysavio.workflow.web.table;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads table definitions from a table configuration file:
 *
 * <pre>
 * &lt;tables&gt;
 *   &lt;table name="..." defaultSortingColumn="..." defaultSortingOrder="DESCENDING"&gt;
 *     &lt;column name="Title" method="title" parameter="..." TitleSection="..."/&gt;
 *   &lt;/table&gt;
 * &lt;/tables&gt;
 * </pre>
 *
 * In attribute values, <code>${key}</code> is replaced by the caller's runtime property of that
 * key (e.g. <code>specificationName</code>); a key the caller does not give is left as it is.
 */
public class TableConfig {

	private static final Logger logger = Logger.getLogger(TableConfig.class);
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
	private static final TableConfig instance = new TableConfig();

	public static TableConfig getInstance() {
		return instance;
	}

	/**
	 * @return the table of that name in the file, or null if the file has none
	 * @throws IllegalArgumentException if the file cannot be read as a table configuration
	 */
	public Table getTable(String tableName, File tableFile, Map<?, ?> runtimeProperties) {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tableFile);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read table configuration " + tableFile, e);
		}
		NodeList tables = document.getElementsByTagName("table");
		for (int i = 0; i < tables.getLength(); i++) {
			Element table = (Element) tables.item(i);
			if (!tableName.equals(table.getAttribute("name"))) {
				continue;
			}
			List<Column> columns = new ArrayList<Column>();
			NodeList columnElements = table.getElementsByTagName("column");
			for (int j = 0; j < columnElements.getLength(); j++) {
				columns.add(new Column(attributes((Element) columnElements.item(j), runtimeProperties)));
			}
			Map<String, String> tableAttributes = attributes(table, runtimeProperties);
			return new Table(columns, tableAttributes.get("defaultSortingColumn"),
					tableAttributes.get("defaultSortingOrder"));
		}
		logger.warn("No table " + tableName + " in " + tableFile);
		return null;
	}

	private static Map<String, String> attributes(Element element, Map<?, ?> runtimeProperties) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			result.put(attribute.getName(), resolve(attribute.getValue(), runtimeProperties));
		}
		return result;
	}

	private static String resolve(String value, Map<?, ?> runtimeProperties) {
		if (runtimeProperties == null) {
			return value;
		}
		Matcher m = PLACEHOLDER.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object replacement = runtimeProperties.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement == null ? m.group() : replacement.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
