/*
 * Maps the current result-set row to one credits entry, using the same column labels as the cast
 * extractor: FIRST_NAME, LAST_NAME, ROLE, SEQ and LANGUAGE.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;
import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CREDITSNAMEROLETypeExtractor implements RowExtractor<CREDITSNAMEROLEType> {

    @Override
    public CREDITSNAMEROLEType extract(ResultSet rsGeneric) throws SQLException {
        CREDITSNAMEROLEType creditsNameRole = new CREDITSNAMEROLEType();

        creditsNameRole.setCREDITSFIRSTNAME(rsGeneric.getString("FIRST_NAME"));
        creditsNameRole.setCREDITSLASTNAME(rsGeneric.getString("LAST_NAME"));
        creditsNameRole.setCREDITSROLEDESC(rsGeneric.getString("ROLE"));
        creditsNameRole.setCREDITSSEQ(rsGeneric.getBigDecimal("SEQ"));

        // A null or empty LANGUAGE becomes en_US, and the credit image list is left empty for the
        // caller to fill.
        String lang = rsGeneric.getString("LANGUAGE");
        if (Strings.isNullOrEmpty(lang)) {
            lang = "en_US";
        }

        creditsNameRole.setCreditslanguage(lang);
        return creditsNameRole;
    }

}
