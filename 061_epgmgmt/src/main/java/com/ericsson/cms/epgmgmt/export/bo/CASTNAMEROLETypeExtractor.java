/*
 * Maps the current result-set row to a cast entry, copying FIRST_NAME, LAST_NAME, ROLE and SEQ as
 * strings. CREDITSNAMEROLETypeExtractor reads the same four columns into a credits entry.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CASTNAMEROLETypeExtractor implements RowExtractor<CASTNAMEROLEType> {

	@Override
	public CASTNAMEROLEType extract(ResultSet rsGeneric) throws SQLException {
		final CASTNAMEROLEType castNameRole = new CASTNAMEROLEType();
		castNameRole.setCASTFIRSTNAME(rsGeneric.getString("FIRST_NAME"));
		castNameRole.setCASTLASTNAME(rsGeneric.getString("LAST_NAME"));
		castNameRole.setCASTROLEDESC(rsGeneric.getString("ROLE"));
		castNameRole.setCASTSEQ(rsGeneric.getString("SEQ"));
		return castNameRole;
	}

}
