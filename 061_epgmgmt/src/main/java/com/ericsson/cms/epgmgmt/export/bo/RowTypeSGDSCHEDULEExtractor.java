/*
 * Maps the row under the result set's cursor onto a new RowTypeSGDSCHEDULE, column by column,
 * through its setters. extract never advances the cursor, so the caller moves it between calls.
 * Every column label read here must exist in the query, because a missing one makes the getter
 * throw SQLException.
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
 * 
 * RowExtractor implementation for <RowType_SGD_SCHEDULE> node.
 * 
 */
public class RowTypeSGDSCHEDULEExtractor implements RowExtractor<RowTypeSGDSCHEDULE> {

	/**
	 * DURATION is multiplied by this before TimeUtil.getDuration, so 1800 is passed on as 1800000.
	 */
	private static final int NUMBER_MILLSECONDS_IN_SECONDS = 1000;

	@Override
	public RowTypeSGDSCHEDULE extract(ResultSet rs) throws SQLException, DatatypeConfigurationException {
		RowTypeSGDSCHEDULE rowSchedule = new RowTypeSGDSCHEDULE();

		// Column labels differ from element names here: STATION_ID fills STATION_NUM and
		// PROGRAM_ID fills DATABASE_KEY.
		rowSchedule.setSTATIONNUM(rs.getString("STATION_ID"));
		rowSchedule.setDATABASEKEY(rs.getString("PROGRAM_ID"));
		rowSchedule.setLANGUAGE(rs.getString("SCHEDULE_LANGUAGE"));
		rowSchedule.setAIRDATE(XMLGregorianCalendarUtil.getXMLDate(rs
				.getTimestamp("START_TIME")));
		// getLong yields 0 for SQL NULL, so a missing duration is formatted from 0.
		rowSchedule.setDURATION(TimeUtil.getDuration(rs
				.getLong("DURATION")
				* NUMBER_MILLSECONDS_IN_SECONDS));
		// getBigDecimal returns null for SQL NULL, so PART_NUM and NUM_OF_PARTS then stay unset.
		rowSchedule.setPARTNUM(rs.getBigDecimal("PART_NUMBER"));
		rowSchedule.setNUMOFPARTS(rs.getBigDecimal("NO_OF_PARTS"));
		// Flag and rating columns are copied as raw strings with no translation, and SQL NULL
		// leaves the field null.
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

		// Schedule User Data columns.
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA1"));
		// Each add appends in column order with nulls kept, so index n-1 holds USER_DATA n and a
		// fresh row ends with exactly eleven entries in the live list.
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA2"));
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA3"));
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA4"));
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA5"));
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA6"));
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA7"));
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA8"));
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA9"));
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA10"));
		rowSchedule.getUSERDATA().add(rs.getString("USER_DATA11"));

		rowSchedule.setREQUESTRECORD(rs.getString("REQUEST_RECORD"));

		// Series Information element.
		String seriesId = rs.getString("SERIES_ID");
		// isBlank treats null, empty and whitespace-only ids alike, so SERIES_LINK is built only
		// for a non-blank id and otherwise stays null.
		if (!StringUtils.isBlank(seriesId)) {
			SeriesInformation seriesInformation = new SeriesInformation();
			seriesInformation.setSeriesIdentifier(seriesId);
			rowSchedule.setSERIESLINK(seriesInformation);
		}

		// EVENT_ID and SCHEDULE_GENERIC are not filled here.
		return rowSchedule;
	}
}
