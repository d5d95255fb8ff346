/*
 * Builds one RowTypeSGDHEADEND from the row the caller's ResultSet currently points at, copying
 * each named column into its matching setter. The caller owns the ResultSet and moves the cursor
 * between calls.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RowTypeSGDHEADENDExtractor  implements RowExtractor<RowTypeSGDHEADEND> {
	
	@Override
	public RowTypeSGDHEADEND extract(ResultSet rs) throws SQLException {
		
		// Only the scalar fields are filled; the generic list stays unset, so getHEGENERIC later
		// returns a new empty list.
		RowTypeSGDHEADEND rowHeadend = new RowTypeSGDHEADEND();
		rowHeadend.setHEHEADENDID(rs.getString("HEADEND_ID"));
		rowHeadend.setHECOMMUNITYNAME(rs.getString("COMMUNITY_NAME"));
		rowHeadend.setHECOUNTYNAME(rs.getString("COUNTY_NAME"));
		rowHeadend.setHECOUNTYSIZE(rs.getString("COUNTY_SIZE"));
		rowHeadend.setHESTCOUNTYCODE(rs.getString("ST_COUNTY_CODE"));
		// The STATE column feeds the state-served field.
		rowHeadend.setHESTATESERVED(rs.getString("STATE"));
		rowHeadend.setHEZIPCODE(rs.getString("ZIPCODE"));
		rowHeadend.setHEDMACODE(rs.getString("DMA_CODE"));
		rowHeadend.setHEDMANAME(rs.getString("DMA_NAME"));
		// MSO_CODE is the only column read as BigDecimal, matching the field's type; a SQL NULL
		// gives null.
		rowHeadend.setHEMSOCODE(rs.getBigDecimal("MSO_CODE"));
		rowHeadend.setHEDMARANK(rs.getString("DMA_RANK"));
		rowHeadend.setHEHEADENDNAME(rs.getString("HEADEND_NAME"));
		rowHeadend.setHEHEADENDLOCATION(rs.getString("HEADEND_LOCATION"));
		rowHeadend.setHEMSONAME(rs.getString("MSO_NAME"));
		rowHeadend.setHETIMEZONECODE(rs.getString("TIME_ZONE"));
		rowHeadend.setHEHEADENDTYPE(rs.getString("HEADEND_TYPE"));
		rowHeadend.setHEHEADENDCOUNTRY(rs.getString("HEADEND_COUNTRY"));
		
		return rowHeadend;
	}

}
