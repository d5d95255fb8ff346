/*
 * Maps the current ResultSet row onto one RowTypeSGDSCHEDULE for the RowExtractor contract,
 * reading columns by label without moving the cursor. Most columns go straight to setters. The
 * start time becomes an XML date, and the duration is scaled from seconds to milliseconds before
 * formatting. Eleven user-data columns become ordered UserData entries, and a series link is built
 * only when SERIES_ID holds text.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;
import com.ericsson.cms.epgmgmt.utility.time.TimeUtil;
import com.ericsson.cms.epgmgmt.utility.time.XMLGregorianCalendarUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.lang.StringUtils;

/**
 * Extractor for RowTypeSGDSCHEDULE class
 * 
 */
public class RowTypeSGDSCHEDULEExtractor implements RowExtractor<RowTypeSGDSCHEDULE> {

	/**
	 * Scales the DURATION column, which is read as seconds, up to the milliseconds passed to
	 * TimeUtil.getDuration.
	 */
	private static final int NUMBER_MILLSECONDS_IN_SECONDS = 1000;

	@Override
	public RowTypeSGDSCHEDULE extract(ResultSet rs) throws SQLException, DatatypeConfigurationException {
		RowTypeSGDSCHEDULE rowSchedule = new RowTypeSGDSCHEDULE();
		// SCHEDULE_ID is kept on the object, but its field is @XmlTransient, so it never appears
		// in the marshalled row. The column names differ from the element names here: STATION_ID
		// and PROGRAM_ID feed STATION_NUM and DATABASE_KEY.
		rowSchedule.setSchedule_id(rs.getString("SCHEDULE_ID"));
		rowSchedule.setSTATIONNUM(rs.getString("STATION_ID"));
		rowSchedule.setDATABASEKEY(rs.getString("PROGRAM_ID"));
		rowSchedule.setLANGUAGE(rs.getString("SCHEDULE_LANGUAGE"));
		rowSchedule.setAIRDATE(XMLGregorianCalendarUtil.getXMLDate(rs.getTimestamp("START_TIME")));
		// Example: a DURATION of 1800 gives 1,800,000 ms. getLong returns 0 for SQL NULL, so a
		// missing duration becomes 0 ms rather than an error.
		rowSchedule.setDURATION(TimeUtil.getDuration(rs.getLong("DURATION") * NUMBER_MILLSECONDS_IN_SECONDS));
		// getBigDecimal returns null for SQL NULL, which leaves PART_NUM and NUM_OF_PARTS unset.
		rowSchedule.setPARTNUM(rs.getBigDecimal("PART_NUMBER"));
		rowSchedule.setNUMOFPARTS(rs.getBigDecimal("NO_OF_PARTS"));
		rowSchedule.setCC(rs.getString("CC"));
		rowSchedule.setSTEREO(rs.getString("STEREO"));
		rowSchedule.setREPEAT(rs.getString("REPEAT"));
		rowSchedule.setLIVETAPEDELAY(rs.getString("LIVE_TAPE_DELAY"));
		rowSchedule.setSUBTITLED(rs.getString("SUBTITLED"));
		rowSchedule.setPREMIEREFINALE(rs.getString("PREMIERE_FINALE"));
		rowSchedule.setJOINEDINPROGRESS(rs.getString("JOINED_IN_PROGRESS"));
		rowSchedule.setCABLEINTHECLASSROOM(rs.getString("CABLE_IN_CLASSROOM"));
		rowSchedule.setTVRATING(rs.getString("TV_RATING"));
		rowSchedule.setSAP(rs.getString("SAP"));
		rowSchedule.setBLACKOUT(rs.getString("BLACKOUT"));
		rowSchedule.setSEXRATING(rs.getString("SEX_RATING"));
		rowSchedule.setVIOLENCERATING(rs.getString("VIOLENCE_RATING"));
		rowSchedule.setLANGUAGERATING(rs.getString("LANGUAGE_RATING"));
		rowSchedule.setDIALOGRATING(rs.getString("DIALOG_RATING"));
		rowSchedule.setFVRATING(rs.getString("FV_RATING"));
		rowSchedule.setENHANCED(rs.getString("ENHANCED"));
		rowSchedule.setTHREED(rs.getString("THREE_D"));
		rowSchedule.setLETTERBOX(rs.getString("LETTERBOX"));
		rowSchedule.setHDTV(rs.getString("HD_TV"));
		rowSchedule.setDOLBY(rs.getString("DOLBY"));
		rowSchedule.setDVS(rs.getString("DVS"));

		// Only eleven user-data columns are read here. Blank ones become null entries that are
		// still added to the lazily created list, so it holds eleven entries whose positions match
		// the column numbers.
		rowSchedule.getUSERDATA().add(createUserData(1, rs.getString("USER_DATA1")));
		rowSchedule.getUSERDATA().add(createUserData(2, rs.getString("USER_DATA2")));
		rowSchedule.getUSERDATA().add(createUserData(3, rs.getString("USER_DATA3")));
		rowSchedule.getUSERDATA().add(createUserData(4, rs.getString("USER_DATA4")));
		rowSchedule.getUSERDATA().add(createUserData(5, rs.getString("USER_DATA5")));
		rowSchedule.getUSERDATA().add(createUserData(6, rs.getString("USER_DATA6")));
		rowSchedule.getUSERDATA().add(createUserData(7, rs.getString("USER_DATA7")));
		rowSchedule.getUSERDATA().add(createUserData(8, rs.getString("USER_DATA8")));
		rowSchedule.getUSERDATA().add(createUserData(9, rs.getString("USER_DATA9")));
		rowSchedule.getUSERDATA().add(createUserData(10, rs.getString("USER_DATA10")));
		rowSchedule.getUSERDATA().add(createUserData(11, rs.getString("USER_DATA11")));
		rowSchedule.setREQUESTRECORD(rs.getString("REQUEST_RECORD"));
		// A SeriesInformation is created only for a non-blank SERIES_ID. Otherwise SERIES_LINK
		// stays null and JAXB leaves that element out.
		String seriesId = rs.getString("SERIES_ID");
		if (!StringUtils.isBlank(seriesId)) {
			SeriesInformation seriesInformation = new SeriesInformation();
			seriesInformation.setSeriesIdentifier(seriesId);
			rowSchedule.setSERIESLINK(seriesInformation);
		}
		return rowSchedule;
	}

	/**
	 * Follows the same rule as the program extractor: blank input gives null, and anything else
	 * gives a UserData tagged with the column number.
	 */
	private UserData createUserData(int order, String userData) {
		if (StringUtils.isBlank(userData)) {
			return null;
		}
		return new UserData(order, userData);
	}
}
