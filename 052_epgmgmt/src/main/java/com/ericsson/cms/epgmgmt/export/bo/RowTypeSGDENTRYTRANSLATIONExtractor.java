/*
 * Copies the definition_id, definition_type, language and definition_value columns of the current
 * result-set row into a new translation row. The caller positions the cursor beforehand, and a SQL
 * NULL column becomes a null field.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RowTypeSGDENTRYTRANSLATIONExtractor implements RowExtractor<RowTypeSGDENTRYTRANSLATION> {

    @Override
    public RowTypeSGDENTRYTRANSLATION extract(ResultSet rs) throws SQLException {
        RowTypeSGDENTRYTRANSLATION entry = new RowTypeSGDENTRYTRANSLATION();
        entry.setDefinitionid(rs.getString("definition_id"));
        entry.setDefinitiontype(rs.getString("definition_type"));
        entry.setLanguage(rs.getString("language"));
        entry.setDefinitionvalue(rs.getString("definition_value"));
        return entry;
    }
}
