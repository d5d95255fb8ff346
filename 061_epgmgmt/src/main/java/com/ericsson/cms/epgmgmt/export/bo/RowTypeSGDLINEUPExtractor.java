/*
 * Builds one RowTypeSGDLINEUP from the current ResultSet row. A flag fixed at construction decides
 * whether the device column is copied as read or reduced to a marker value.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;
import com.ericsson.cms.epgmgmt.utility.time.XMLGregorianCalendarUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.datatype.DatatypeConfigurationException;

public class RowTypeSGDLINEUPExtractor implements RowExtractor<RowTypeSGDLINEUP> {

	/**
	 * When true, the device value is normalized instead of copied.
	 */
	private final boolean isEtv18;

	public RowTypeSGDLINEUPExtractor(boolean isEtv18) {
		this.isEtv18 = isEtv18;
	}

	@Override
	public RowTypeSGDLINEUP extract(ResultSet rs) throws DatatypeConfigurationException, SQLException {

		// Device is read first so the flag branch below can test it.
		String device = rs.getString("device");

		RowTypeSGDLINEUP rowLineup = new RowTypeSGDLINEUP();
		rowLineup.setCLROWID(rs.getBigDecimal("lineup_id"));
		rowLineup.setCLSTATIONNUM(rs.getString("station_id"));
		rowLineup.setCLHEADENDID(rs.getString("headend_id"));

		if (!isEtv18) {
			rowLineup.setCLDEVICE(device);
		} else {
			// The match ignores case, so "x" and "X" both give "X", another non-null value such as
			// "A" gives a single space, and null leaves the device unset.
			if (device != null && device.equalsIgnoreCase("X")) {
				rowLineup.setCLDEVICE("X");
			} else if (device != null) {
				rowLineup.setCLDEVICE(" ");
			}
		}
		rowLineup.setCLTMSCHAN(rs.getString("tms_channel"));
		rowLineup.setCLSERVICETIER(rs.getString("service_tier"));
		// The effective and expiration timestamps are converted to XMLGregorianCalendar for the
		// JAXB date fields.
		rowLineup.setCLEFFECTIVEDATE(XMLGregorianCalendarUtil.getXMLDate(rs.getTimestamp("effective_date")));
		rowLineup.setCLEXPIRATIONDATE(XMLGregorianCalendarUtil.getXMLDate(rs.getTimestamp("expiration_date")));

		return rowLineup;
	}
}
