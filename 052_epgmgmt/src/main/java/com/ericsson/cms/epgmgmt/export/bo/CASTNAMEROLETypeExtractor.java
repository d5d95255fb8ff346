/*
 * Maps the current row of a result set to one cast entry, reading the FIRST_NAME, LAST_NAME, ROLE,
 * SEQ and LANGUAGE columns by label and defaulting a null or empty language to en_US.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;
import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class CASTNAMEROLETypeExtractor implements RowExtractor<CASTNAMEROLEType> {

    @Override
    public CASTNAMEROLEType extract(ResultSet rsGeneric) throws SQLException {

        ResultSetMetaData rsmd = rsGeneric.getMetaData();
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < rsmd.getColumnCount(); i++) {
            strBuilder.append(rsmd.getColumnName(i + 1));
        }

        CASTNAMEROLEType castNameRole = new CASTNAMEROLEType();
        castNameRole.setCASTFIRSTNAME(rsGeneric.getString("FIRST_NAME"));
        castNameRole.setCASTLASTNAME(rsGeneric.getString("LAST_NAME"));
        castNameRole.setCASTROLEDESC(rsGeneric.getString("ROLE"));
        castNameRole.setCASTSEQ(rsGeneric.getBigDecimal("SEQ"));

        // The image list is not filled here, so getCASTIMAGE returns an empty list until the
        // caller adds to it.
        String lang = rsGeneric.getString("LANGUAGE");
        if (Strings.isNullOrEmpty(lang)) {
            lang = "en_US";
        }

        castNameRole.setLanguage(lang);
        return castNameRole;
    }

}
