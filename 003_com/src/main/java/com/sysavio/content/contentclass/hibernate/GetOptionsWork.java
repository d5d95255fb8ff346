/*
 * Collects every field option from all stored content class metadata into one map keyed by field
 * path, using the JDBC connection that Hibernate hands to a Work. execute parses each non-null
 * metadataxml row with ContentClassJaxbService and walks its assets, fields and options.
 * getFieldsWithOptions returns the accumulated map, so it holds results only after execute has
 * run.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.jdbc.Work;

/**
 * Reads the option lists of all content classes' fields: field path -> (option value -> display
 * name). A field with options in several classes gets all of them.
 */
public class GetOptionsWork implements Work
{
	/**
	 * Both levels are LinkedHashMaps, so paths and values keep the order in which they were first
	 * met. A later class's display name for a value already seen overwrites the earlier one
	 * without moving it: x->"X" followed by x->"Ex", y->"Y" gives {x="Ex", y="Y"}.
	 */
	private final Map<String, Map<String, String>> fieldsWithOptions = new LinkedHashMap<String, Map<String, String>>();

	@Override
	public void execute(Connection connection) throws SQLException
	{
		ContentClassJaxbService jaxb = new ContentClassJaxbService();
		try (Statement s = connection.createStatement();
				ResultSet rs = s.executeQuery("select metadataxml from pmm_content_class where metadataxml is not null")) {
			while (rs.next()) {
				ContentClassMetadata metadata = jaxb.unmarshalContentClassMetadata(rs.getString(1));
				for (ContentClassAsset asset : metadata.getAssetList()) {
					for (ContentClassField field : asset.getFieldList()) {
						// Fields without an options list are skipped, so they never get a key in
						// the map.
						if (field.getOptions() == null) {
							continue;
						}
						for (ContentClassOption option : field.getOptions()) {
							fieldsWithOptions.computeIfAbsent(field.getPath(), k -> new LinkedHashMap<String, String>())
									.put(option.getValue(), option.getDisplayName());
						}
					}
				}
			}
		} catch (ContentClassPersistenceException e) {
			// One unreadable row fails the whole read. It surfaces as SQLException, the only
			// checked exception that Work.execute allows.
			throw new SQLException("A content class has metadata that cannot be read", e);
		}
	}

	public Map<String, Map<String, String>> getFieldsWithOptions()
	{
		return fieldsWithOptions;
	}
}
