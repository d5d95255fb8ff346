/*
 * Converts the current result-set row into a new lineup row, and the isEtv18 flag set at
 * construction decides how the device column is written. Dates go through
 * XMLGregorianCalendarUtil, whose DatatypeConfigurationException propagates out of extract.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;
import com.ericsson.cms.epgmgmt.utility.time.XMLGregorianCalendarUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.datatype.DatatypeConfigurationException;

public class RowTypeSGDLINEUPExtractor implements RowExtractor<RowTypeSGDLINEUP> {

    private final boolean isEtv18;

    public RowTypeSGDLINEUPExtractor(boolean isEtv18) {
        this.isEtv18 = isEtv18;
    }

    @Override
    public RowTypeSGDLINEUP extract(ResultSet rs) throws DatatypeConfigurationException, SQLException {
        // Read up front because the branch below needs the raw value in either mode.
        String device = rs.getString("device");
        RowTypeSGDLINEUP rowLineup = new RowTypeSGDLINEUP();
        rowLineup.setCLROWID(rs.getBigDecimal("lineup_id"));
        rowLineup.setCLSTATIONNUM(rs.getString("station_id"));
        rowLineup.setCLHEADENDID(rs.getString("headend_id"));
        if (!isEtv18) {
            rowLineup.setCLDEVICE(device);
        } else {
            // With isEtv18 set, a null device stays null, x or X becomes X, and any other value,
            // for example A, becomes a single space.
            if (device != null) {
                if ("X".equalsIgnoreCase(device)) {
                    rowLineup.setCLDEVICE("X");
                } else {
                    rowLineup.setCLDEVICE(" ");
                }
            }
        }
        rowLineup.setCLTMSCHAN(rs.getString("tms_channel"));
        rowLineup.setCLSERVICETIER(rs.getString("service_tier"));
        rowLineup.setCLEFFECTIVEDATE(XMLGregorianCalendarUtil.getXMLDate(rs.getTimestamp("effective_date")));
        rowLineup.setCLEXPIRATIONDATE(XMLGregorianCalendarUtil.getXMLDate(rs.getTimestamp("expiration_date")));
        return rowLineup;
    }

}
