/*
 * Maps the current result-set row to a credits entry from FIRST_NAME, LAST_NAME, ROLE and SEQ, all
 * read as strings. Columns are looked up by name, so the query must expose exactly these labels or
 * getString throws SQLException.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CREDITSNAMEROLETypeExtractor implements RowExtractor<CREDITSNAMEROLEType> {

	@Override
	public CREDITSNAMEROLEType extract(ResultSet rsGeneric) throws SQLException {
		final CREDITSNAMEROLEType creditsNameRole = new CREDITSNAMEROLEType();
		creditsNameRole.setCREDITSFIRSTNAME(rsGeneric.getString("FIRST_NAME"));
		creditsNameRole.setCREDITSLASTNAME(rsGeneric.getString("LAST_NAME"));
		creditsNameRole.setCREDITSROLEDESC(rsGeneric.getString("ROLE"));
		creditsNameRole.setCREDITSEQ(rsGeneric.getString("SEQ"));
		return creditsNameRole;
	}

}
