/*
 * Maps one result-set row to a new translation object, copying the LANGUAGE and DESCRIPTION
 * columns into it.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;

public class RowTypeSGDMEDIATRANSLATIONExtractor implements RowExtractor<RowTypeSGDMEDIATRANSLATION> {

    @Override
    public RowTypeSGDMEDIATRANSLATION extract(ResultSet rs) throws Exception {

        // Reads only the current row and never calls next, so the caller must position the cursor
        // first.
        final RowTypeSGDMEDIATRANSLATION translation = new RowTypeSGDMEDIATRANSLATION();

        translation.setLanguage(rs.getString("LANGUAGE"));
        translation.setDesc(rs.getString("DESCRIPTION"));

        return translation;
    }

}
