/*
 * Maps the current result-set row to a new headend row, reading each column by name. Some column
 * names differ from the XML names, such as STATE into HE_STATE_SERVED and TIME_ZONE into
 * HE_TIME_ZONE_CODE. HE_GENERIC is not filled here.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RowTypeSGDHEADENDExtractor implements RowExtractor<RowTypeSGDHEADEND> {

    @Override
    public RowTypeSGDHEADEND extract(ResultSet rs) throws SQLException {
        RowTypeSGDHEADEND rowHeadend = new RowTypeSGDHEADEND();
        rowHeadend.setHEHEADENDID(rs.getString("HEADEND_ID"));
        rowHeadend.setHECOMMUNITYNAME(rs.getString("COMMUNITY_NAME"));
        rowHeadend.setHECOUNTYNAME(rs.getString("COUNTY_NAME"));
        rowHeadend.setHECOUNTYSIZE(rs.getString("COUNTY_SIZE"));
        rowHeadend.setHESTCOUNTYCODE(rs.getString("ST_COUNTY_CODE"));
        rowHeadend.setHESTATESERVED(rs.getString("STATE"));
        rowHeadend.setHEZIPCODE(rs.getString("ZIPCODE"));
        rowHeadend.setHEDMACODE(rs.getString("DMA_CODE"));
        rowHeadend.setHEDMANAME(rs.getString("DMA_NAME"));
        // MSO_CODE is read as a BigDecimal to match the field type, and SQL NULL gives null.
        rowHeadend.setHEMSOCODE(rs.getBigDecimal("MSO_CODE"));
        rowHeadend.setHEDMARANK(rs.getString("DMA_RANK"));
        rowHeadend.setHEHEADENDNAME(rs.getString("HEADEND_NAME"));
        rowHeadend.setHEHEADENDLOCATION(rs.getString("HEADEND_LOCATION"));
        rowHeadend.setHEMSONAME(rs.getString("MSO_NAME"));
        rowHeadend.setHETIMEZONECODE(rs.getString("TIME_ZONE"));
        String headendType = rs.getString("HEADEND_TYPE");
        // A null HEADEND_TYPE column leaves the field null instead of passing null to
        // HeadendType.fromValue.
        rowHeadend.setHEHEADENDTYPE(headendType == null ? null : HeadendType.fromValue(headendType));
        rowHeadend.setHEHEADENDCOUNTRY(rs.getString("HEADEND_COUNTRY"));
        return rowHeadend;
    }

}
