/*
 * Builds a new generic-entry row from the row the result set currently points at, reading its four
 * columns by name; a SQL NULL in any of them leaves that field null.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RowTypeSGDGENERICENTRYExtractor implements RowExtractor<RowTypeSGDGENERICENTRY> {

    @Override
    public RowTypeSGDGENERICENTRY extract(ResultSet rs) throws SQLException {
        RowTypeSGDGENERICENTRY entry = new RowTypeSGDGENERICENTRY();
        entry.setDefinitionid(rs.getString("definition_id"));
        entry.setDefinitiontype(rs.getString("definition_type"));
        entry.setLanguage(rs.getString("language"));
        entry.setDefinitionvalue(rs.getString("definition_value"));
        return entry;
    }
}
