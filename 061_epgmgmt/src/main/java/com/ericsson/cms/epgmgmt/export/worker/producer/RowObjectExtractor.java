package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.CASTNAMEROLEType;
import com.ericsson.cms.epgmgmt.export.bo.CREDITSNAMEROLEType;
import com.ericsson.cms.epgmgmt.export.bo.ComponentAttribute;
import com.ericsson.cms.epgmgmt.export.bo.UserData;
import com.ericsson.cms.epgmgmt.export.bo.EventIdType;
import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.RatingType;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.export.bo.SeriesAttributeType;
import com.ericsson.cms.epgmgmt.export.bo.SeriesInformation;
import com.ericsson.cms.epgmgmt.export.bo.SubtitleComponentType;
import com.ericsson.cms.epgmgmt.export.worker.future.GEUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.datatype.DatatypeConfigurationException;

/**
 * The Class RowObjectExtractor.
 */
public class RowObjectExtractor {///NOPMD

	/**
	 * Private constructor; the shared instance is obtained through create().
	 */
	private RowObjectExtractor() {
	}

	/** The row object extractor. */
	private static RowObjectExtractor rowObjectExtractor = new RowObjectExtractor();

	/**
	 * This method provides the instance of the RowObjectExtractor class.
	 * 
	 * @return the instance
	 */
	public static RowObjectExtractor create() {
		// The instance is created eagerly when the class loads and has no fields of its own, so
		// callers on any thread can share the same extractor.
		return rowObjectExtractor;
	}

	/**
	 * This method extracts row headend data from the ResultSet object and sets
	 * it in the RowTypeSGDHEADEND object.
	 * 
	 * @param rs
	 *            the ResultSet object
	 * @return The RowTypeSGDHEADEND object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public RowTypeSGDHEADEND extractHeadEnd(ResultSet rs) throws SQLException {
		RowTypeSGDHEADEND rowHeadend = new RowTypeSGDHEADEND();
		// Only the current row is read. The caller positions the cursor and advances it.
		rowHeadend.setHEHEADENDID(rs.getString("HEADEND_ID"));
		rowHeadend
				.setHECOMMUNITYNAME(rs.getString("COMMUNITY_NAME"));
		rowHeadend.setHECOUNTYNAME(rs.getString("COUNTY_NAME"));
		rowHeadend.setHECOUNTYSIZE(rs.getString("COUNTY_SIZE"));
		rowHeadend.setHESTCOUNTYCODE(rs
				.getString("ST_COUNTY_CODE"));
		rowHeadend.setHESTATESERVED(rs.getString("STATE"));
		rowHeadend.setHEZIPCODE(rs.getString("ZIPCODE"));
		rowHeadend.setHEDMACODE(rs.getString("DMA_CODE"));
		rowHeadend.setHEDMANAME(rs.getString("DMA_NAME"));
		rowHeadend
				.setHEMSOCODE(rs.getBigDecimal("MSO_CODE"));
		rowHeadend.setHEDMARANK(rs.getString("DMA_RANK"));
		rowHeadend.setHEHEADENDNAME(rs
				.getString("HEADEND_NAME"));
		rowHeadend.setHEHEADENDLOCATION(rs
				.getString("HEADEND_LOCATION"));
		rowHeadend.setHEMSONAME(rs.getString("MSO_NAME"));
		rowHeadend.setHETIMEZONECODE(rs.getString("TIME_ZONE"));
		return rowHeadend;
	}

	/**
	 * This method extracts head end generic data from the ResultSet object and
	 * sets it in the GenericType object.
	 * 
	 * @param rsGeneric
	 *            the ResultSet object
	 * @return The GenericType object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public GenericType extractHeadEndGeneric(ResultSet rsGeneric)
			throws SQLException {
		// Only the current row is read. The caller iterates the generic result set and collects
		// one GenericType per row.
		GenericType heGeneric = new GenericType();
		heGeneric.setAsset(rsGeneric.getString("ASSET"));
		heGeneric.setName(rsGeneric.getString("NAME"));
		heGeneric.setValue(rsGeneric.getString("VALUE"));
		return heGeneric;
	}

	/**
	 * This method extracts Lineup data from the ResultSet object and sets it in
	 * the RowTypeSGDLINEUP object.
	 * 
	 * @param rs
	 *            the ResultSet Object
	 * @param isEtv18
	 *            boolean value to check for ETV18
	 * @return The RowTypeSGDLINEUP Object
	 * @throws DatatypeConfigurationException
	 *             the datatype configuration exception
	 * @throws SQLException
	 *             the SQL exception
	 */
	public RowTypeSGDLINEUP extractLineup(ResultSet rs, boolean isEtv18)
			throws DatatypeConfigurationException, SQLException {
		RowTypeSGDLINEUP rowLineup = new RowTypeSGDLINEUP();

		// getBigDecimal returns null for a SQL NULL, so a missing lineup id stays null.
		rowLineup.setCLROWID(rs.getBigDecimal("lineup_id"));
		rowLineup.setCLSTATIONNUM(rs.getString("station_id"));
		rowLineup.setCLHEADENDID(rs.getString("headend_id"));
		// For ETV18 the device is reduced to "X" or a single space
		if (!isEtv18) {
			// Outside ETV18 the column value is copied as is, including null.
			rowLineup.setCLDEVICE(rs.getString("device"));
		} else if (rs.getString("device") != null && rs.getString("device").equalsIgnoreCase("X")) {
			rowLineup.setCLDEVICE("X");
		} else if (rs.getString("device") != null) {
			rowLineup.setCLDEVICE(" ");
		}
		rowLineup.setCLTMSCHAN(rs.getString("tms_channel"));
		rowLineup.setCLSERVICETIER(rs.getString("service_tier"));
		// Both dates pass through the shared XML date conversion. Whatever it does with a null
		// timestamp applies to an open-ended lineup here.
		rowLineup.setCLEFFECTIVEDATE(GEUtil.getXMLDate(rs.getTimestamp("effective_date")));
		rowLineup.setCLEXPIRATIONDATE(GEUtil.getXMLDate(rs.getTimestamp("expiration_date")));
		return rowLineup;
	}

	/**
	 * This method extracts generic data from the ResultSet object and sets it
	 * in the GenericType object.
	 * 
	 * @param rsGeneric
	 *            the ResultSet object
	 * @return the GenericType object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public GenericType extractLineupGeneric(ResultSet rsGeneric)
			throws SQLException {
		// Reads the ASSET, NAME and VALUE columns of the current row, the same layout as the head
		// end generic rows.
		GenericType lineupGeneric = new GenericType();
		lineupGeneric.setAsset(rsGeneric.getString("ASSET"));
		lineupGeneric.setName(rsGeneric.getString("NAME"));
		lineupGeneric.setValue(rsGeneric.getString("VALUE"));
		return lineupGeneric;
	}

	/**
	 * This method extract program data from the ResultSet object and sets it in
	 * the RowTypeSGDPROGRAM object.
	 * 
	 * @param rs
	 *            the ResultSet object
	 * @return The RowTypeSGDPROGRAM object
	 * @throws SQLException
	 *             the SQL exception
	 * @throws DatatypeConfigurationException
	 *             the datatype configuration exception
	 */
	public RowTypeSGDPROGRAM extractProgram(ResultSet rs) throws SQLException,
			DatatypeConfigurationException {
		RowTypeSGDPROGRAM rowProgram = new RowTypeSGDPROGRAM();
		rowProgram.setDATABASEKEY(rs.getString("PROGRAM_ID"));
		rowProgram.setLANGUAGE(rs.getString("LANGUAGE"));

		rowProgram.setTITLE(rs.getString("TITLE"));
		// Entries are appended in column order, so index 0 holds REDUCED_TITLE1 through index 3
		// for REDUCED_TITLE4. Null columns are added as null entries, so the list always grows by
		// exactly four.
		rowProgram.getREDUCEDTITLE().add(
				rs.getString("REDUCED_TITLE1"));
		rowProgram.getREDUCEDTITLE().add(
				rs.getString("REDUCED_TITLE2"));
		rowProgram.getREDUCEDTITLE().add(
				rs.getString("REDUCED_TITLE3"));
		rowProgram.getREDUCEDTITLE().add(
				rs.getString("REDUCED_TITLE4"));

		rowProgram.setALTTITLE(rs.getString("ALT_TITLE"));
		// Same positional rule as the titles: four entries, index n-1 holding
		// REDUCED_DESCRIPTIONn, nulls included.
		rowProgram.getREDUCEDDESC().add(
				rs.getString("REDUCED_DESCRIPTION1"));
		rowProgram.getREDUCEDDESC().add(
				rs.getString("REDUCED_DESCRIPTION2"));
		rowProgram.getREDUCEDDESC().add(
				rs.getString("REDUCED_DESCRIPTION3"));
		rowProgram.getREDUCEDDESC().add(
				rs.getString("REDUCED_DESCRIPTION4"));

		// Six advisory entries are appended in order, nulls included, so positions stay aligned
		// with ADVISORY_DESC1 to ADVISORY_DESC6.
		rowProgram.getADVISORYDESC().add(
				rs.getString("ADVISORY_DESC1"));
		rowProgram.getADVISORYDESC().add(
				rs.getString("ADVISORY_DESC2"));
		rowProgram.getADVISORYDESC().add(
				rs.getString("ADVISORY_DESC3"));
		rowProgram.getADVISORYDESC().add(
				rs.getString("ADVISORY_DESC4"));
		rowProgram.getADVISORYDESC().add(
				rs.getString("ADVISORY_DESC5"));
		rowProgram.getADVISORYDESC().add(
				rs.getString("ADVISORY_DESC6"));

		// Six genre entries are appended in order, nulls included, so index 0 is always
		// GENRE_DESC1.
		rowProgram.getGENREDESC().add(
				rs.getString("GENRE_DESC1"));
		rowProgram.getGENREDESC().add(
				rs.getString("GENRE_DESC2"));
		rowProgram.getGENREDESC().add(
				rs.getString("GENRE_DESC3"));
		rowProgram.getGENREDESC().add(
				rs.getString("GENRE_DESC4"));
		rowProgram.getGENREDESC().add(
				rs.getString("GENRE_DESC5"));
		rowProgram.getGENREDESC().add(
				rs.getString("GENRE_DESC6"));

		// Two description entries, in column order, nulls included.
		rowProgram.getDESC()
				.add(rs.getString("DESCRIPTION1"));
		rowProgram.getDESC()
				.add(rs.getString("DESCRIPTION2"));

		rowProgram.setYEAR(rs.getString("YEAR_PROGRAM"));
		rowProgram.setMPAARATING(rs.getString("MPAA_RATING"));
		rowProgram.setSTARRATING(rs.getString("STAR_RATING"));
		rowProgram.setRUNTIME(rs.getString("RUN_TIME"));
		rowProgram.setCOLORCODE(rs.getString("COLOR_CODE"));
		rowProgram.setPROGRAMLANGUAGE(rs
				.getString("PROGRAM_LANGUAGE"));
		rowProgram.setORGCOUNTRY(rs
				.getString("COUNTRY_OF_ORIGIN"));
		rowProgram.setMADEFORTV(rs.getString("MADE_FOR_TV"));

		rowProgram.setSOURCETYPE(rs.getString("SOURCE_TYPE"));
		rowProgram.setSHOWTYPE(rs.getString("SHOW_TYPE"));
		rowProgram.setHOLIDAY(rs.getString("HOLIDAY"));
		rowProgram.setSYNEPINUM(rs
				.getString("SYNDICATE_EPISODE_NUM"));
		rowProgram.setALTSYNEPINUM(rs
				.getString("ALT_SYNDICATE_EPI_NUM"));
		rowProgram.setEPITITLE(rs.getString("EPISODE_TITLE"));
		rowProgram.setNETSYNSOURCE(rs
				.getString("NET_SYN_SOURCE"));
		rowProgram.setNETSYNTYPE(rs.getString("NET_SYN_TYPE"));
		rowProgram.setORGSTUDIO(rs.getString("ORG_STUDIO"));
		// Game and original air dates use the same XML date conversion as the schedule airing
		// time.
		rowProgram.setGAMEDATE(GEUtil.getXMLDate(rs.getTimestamp("GAME_DATETIME")));
		rowProgram.setGAMETIMEZONE(rs.getString("GAME_TIMEZONE"));
		rowProgram.setORGAIRDATE(GEUtil.getXMLDate(rs.getTimestamp("ORG_AIR_DATE")));

		rowProgram.setUNIQUEID(rs.getString("UNIQUE_ID"));

		// Thirteen user data entries are appended for a program. Index n-1 always holds
		// USER_DATAn, even when the column is null.
		rowProgram.getUSERDATA().add(userData(1, rs.getString("USER_DATA1")));
		rowProgram.getUSERDATA().add(userData(2, rs.getString("USER_DATA2")));
		rowProgram.getUSERDATA().add(userData(3, rs.getString("USER_DATA3")));
		rowProgram.getUSERDATA().add(userData(4, rs.getString("USER_DATA4")));
		rowProgram.getUSERDATA().add(userData(5, rs.getString("USER_DATA5")));
		rowProgram.getUSERDATA().add(userData(6, rs.getString("USER_DATA6")));
		rowProgram.getUSERDATA().add(userData(7, rs.getString("USER_DATA7")));
		rowProgram.getUSERDATA().add(userData(8, rs.getString("USER_DATA8")));
		rowProgram.getUSERDATA().add(userData(9, rs.getString("USER_DATA9")));
		rowProgram.getUSERDATA()
				.add(userData(10, rs.getString("USER_DATA10")));
		rowProgram.getUSERDATA()
				.add(userData(11, rs.getString("USER_DATA11")));
		rowProgram.getUSERDATA()
				.add(userData(12, rs.getString("USER_DATA12")));
		rowProgram.getUSERDATA()
				.add(userData(13, rs.getString("USER_DATA13")));
		return rowProgram;
	}

	/**
	 * This method extracts generic data from ResultSet and sets it in the
	 * GenericType object.
	 * 
	 * @param rsGeneric
	 *            the ResultSet Object
	 * @return GenericType Object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public GenericType extractScheduleGeneric(ResultSet rsGeneric)
			throws SQLException {
		// Same three-column generic layout. The caller supplies a result set already positioned on
		// a row.
		GenericType scheduleGeneric = new GenericType();
		scheduleGeneric.setAsset(rsGeneric.getString("ASSET"));
		scheduleGeneric.setName(rsGeneric.getString("NAME"));
		scheduleGeneric.setValue(rsGeneric.getString("VALUE"));
		return scheduleGeneric;
	}
	/**
	 * This method extracts schedule data from the ResultSet object and sets it
	 * in the RowTypeSGDSCHEDULE object.
	 * 
	 * @param rs
	 *            the ResultSet object
	 * @return RowTypeSGDSCHEDULE object
	 * @throws SQLException
	 *             the SQL exception
	 * @throws DatatypeConfigurationException
	 *             the datatype configuration exception
	 */
	public RowTypeSGDSCHEDULE extractSchedule(ResultSet rs)
			throws SQLException, DatatypeConfigurationException {
		RowTypeSGDSCHEDULE rowSchedule = new RowTypeSGDSCHEDULE();
		rowSchedule.setSTATIONNUM(rs.getString("STATION_ID"));
		rowSchedule.setDATABASEKEY(rs.getString("PROGRAM_ID"));
		rowSchedule.setLANGUAGE(rs.getString("SCHEDULE_LANGUAGE"));
		// The airing time is the row START_TIME converted to an XML date.
		rowSchedule.setAIRDATE(GEUtil.getXMLDate(rs.getTimestamp("START_TIME")));
		// DURATION is taken as seconds and scaled to milliseconds before conversion, e.g. 1800
		// becomes 1,800,000 ms, a 30 minute duration. A SQL NULL reads as 0 through getLong, so a
		// missing duration becomes a zero-length duration rather than null.
		rowSchedule.setDURATION(GEUtil.getDuration(rs.getLong("DURATION") * 1000L));
		// PART_NUMBER and NO_OF_PARTS stay null when absent, unlike DURATION, which falls back to
		// 0.
		rowSchedule.setPARTNUM(rs.getBigDecimal("PART_NUMBER"));
		rowSchedule.setNUMOFPARTS(rs.getBigDecimal("NO_OF_PARTS"));
		rowSchedule.setCC(rs.getString("CC"));
		rowSchedule.setSTEREO(rs.getString("STEREO"));
		rowSchedule.setREPEAT(rs.getString("REPEAT"));

		rowSchedule.setLIVETAPEDELAY(rs
				.getString("LIVE_TAPE_DELAY"));
		rowSchedule.setSUBTITLED(rs.getString("SUBTITLED"));
		rowSchedule.setPREMIEREFINALE(rs
				.getString("PREMIERE_FINALE"));
		rowSchedule.setJOINEDINPROGRESS(rs
				.getString("JOINED_IN_PROGRESS"));
		rowSchedule.setCABLEINTHECLASSROOM(rs
				.getString("CABLE_IN_CLASSROOM"));
		rowSchedule.setTVRATING(rs.getString("TV_RATING"));
		rowSchedule.setSAP(rs.getString("SAP"));
		rowSchedule.setBLACKOUT(rs.getString("BLACKOUT"));
		rowSchedule.setSEXRATING(rs.getString("SEX_RATING"));
		rowSchedule.setVIOLENCERATING(rs
				.getString("VIOLENCE_RATING"));
		rowSchedule.setLANGUAGERATING(rs
				.getString("LANGUAGE_RATING"));
		rowSchedule.setDIALOGRATING(rs
				.getString("DIALOG_RATING"));
		rowSchedule.setFVRATING(rs.getString("FV_RATING"));
		rowSchedule.setENHANCED(rs.getString("ENHANCED"));
		rowSchedule.setTHREED(rs.getString("THREE_D"));
		rowSchedule.setLETTERBOX(rs.getString("LETTERBOX"));
		rowSchedule.setHDTV(rs.getString("HD_TV"));
		rowSchedule.setDOLBY(rs.getString("DOLBY"));
		rowSchedule.setDVS(rs.getString("DVS"));

		// A schedule carries eleven user data entries, fewer than a program. Each index n-1 holds
		// USER_DATAn, nulls included.
		rowSchedule.getUSERDATA()
				.add(userData(1, rs.getString("USER_DATA1")));
		rowSchedule.getUSERDATA()
				.add(userData(2, rs.getString("USER_DATA2")));
		rowSchedule.getUSERDATA()
				.add(userData(3, rs.getString("USER_DATA3")));
		rowSchedule.getUSERDATA()
				.add(userData(4, rs.getString("USER_DATA4")));
		rowSchedule.getUSERDATA()
				.add(userData(5, rs.getString("USER_DATA5")));
		rowSchedule.getUSERDATA()
				.add(userData(6, rs.getString("USER_DATA6")));
		rowSchedule.getUSERDATA()
				.add(userData(7, rs.getString("USER_DATA7")));
		rowSchedule.getUSERDATA()
				.add(userData(8, rs.getString("USER_DATA8")));
		rowSchedule.getUSERDATA()
				.add(userData(9, rs.getString("USER_DATA9")));
		rowSchedule.getUSERDATA().add(userData(10, rs.getString("USER_DATA10")));
		rowSchedule.getUSERDATA().add(userData(11, rs.getString("USER_DATA11")));

		rowSchedule.setREQUESTRECORD(rs.getString("REQUEST_RECORD"));

		return rowSchedule;
	}

	/**
	 * This method extract schedule event id data from ResultSet object and sets
	 * it in the EventIdType object.
	 * 
	 * @param rsGeneric
	 *            the ResultSet object
	 * @return EventIdType object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public EventIdType extractScheduleEventId(ResultSet rsGeneric)
			throws SQLException {
		// Reads one event identifier from the current row. Rows with several identifiers need one
		// call per row.
		EventIdType scheduleEventId = new EventIdType();
		scheduleEventId.setValue(rsGeneric.getString("VALUE"));
		scheduleEventId.setIdentifierType(rsGeneric
				.getString("IDENTIFIER_TYPE"));
		return scheduleEventId;
	}

	/**
	 * This method extracts cast name and role data from the ResultSet object
	 * and sets it in the CASTNAMEROLEType object.
	 * 
	 * @param rsGeneric
	 *            the ResultSet object
	 * @return CASTNAMEROLEType Object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public CASTNAMEROLEType extractCastNameRole(ResultSet rsGeneric)
			throws SQLException {
		// Cast rows use the same FIRST_NAME, LAST_NAME and ROLE labels as credit rows, so the same
		// query shape can serve both.
		CASTNAMEROLEType castNameRole = new CASTNAMEROLEType();
		castNameRole.setCASTFIRSTNAME(rsGeneric
				.getString("FIRST_NAME"));
		castNameRole.setCASTLASTNAME(rsGeneric
				.getString("LAST_NAME"));
		castNameRole.setCASTROLEDESC(rsGeneric
				.getString("ROLE"));
		return castNameRole;
	}

	/**
	 * This method extract NameRole data from the ResultSet object and sets it
	 * in the CREDITSNAMEROLEType object.
	 * 
	 * @param rsGeneric
	 *            the ResultSet object
	 * @return CREDITSNAMEROLEType object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public CREDITSNAMEROLEType extractCreditNameRole(ResultSet rsGeneric)
			throws SQLException {
		// Same columns as the cast extractor, mapped onto the credits fields instead.
		CREDITSNAMEROLEType creditsNameRole = new CREDITSNAMEROLEType();
		creditsNameRole.setCREDITSFIRSTNAME(rsGeneric
				.getString("FIRST_NAME"));
		creditsNameRole.setCREDITSLASTNAME(rsGeneric
				.getString("LAST_NAME"));
		creditsNameRole.setCREDITSROLEDESC(rsGeneric
				.getString("ROLE"));
		return creditsNameRole;
	}

	/**
	 * This method extract RatingType data from the ResultSet object and sets it
	 * in the RatingType object.
	 * 
	 * @param rsGeneric
	 *            the ResultSet object
	 * @return RatingType object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public RatingType extractRatingType(ResultSet rsGeneric)
			throws SQLException {
		// One rating per row, pairing the authority with its value.
		RatingType ratingType = new RatingType();
		ratingType.setAuthority(rsGeneric
				.getString("AUTHORITY"));
		ratingType.setValue(rsGeneric.getString("VALUE"));
		return ratingType;
	}

	/**
	 * This method extract subtitle component data from the ResultSet object and
	 * sets it in the SubtitleComponentType object.
	 * 
	 * @param rsGeneric
	 *            the ResultSet object
	 * @param programId
	 *            the string value
	 * @return SubtitleComponentType object
	 * @throws SQLException
	 *             The exception
	 */
	public SubtitleComponentType extractSubtitleComponentType(
			ResultSet rsGeneric, String programId) throws SQLException {
		// Only TYPE and LANGUAGE are read from the current row.
		SubtitleComponentType subTitleComponent = new SubtitleComponentType();
		subTitleComponent.setType(rsGeneric.getString("TYPE"));
		subTitleComponent.setLanguage(rsGeneric
				.getString("LANGUAGE"));
		return subTitleComponent;
	}

	/**
	 * This method extract ComponentAttribute data from the ResultSet object and
	 * sets it in the ComponentAttribute object.
	 * 
	 * @param rsGeneric1
	 *            the ResultSet object
	 * @return ComponentAttribute object
	 * @throws SQLException
	 *             The exception
	 */
	public ComponentAttribute extractComponentAttribute(ResultSet rsGeneric1)
			throws SQLException {
		// One attribute per row. The caller advances the cursor between calls.
		ComponentAttribute componentAttribute = new ComponentAttribute();
		componentAttribute.setAttributeType(rsGeneric1
				.getString("ATTRIBUTE_TYPE"));
		componentAttribute
				.setValue(rsGeneric1.getString("VALUE"));
		return componentAttribute;
	}

	/**
	 * This method extract SeriesInformation data from the ResultSet object and
	 * sets it in the SeriesInformation object.
	 * 
	 * @param pStatementSeriesLink
	 *            the PreparedStatement object
	 * @param seriesId
	 *            the string value
	 * @param programId1
	 *            the string value
	 * @return SeriesInformation object
	 * @throws SQLException
	 *             The exception
	 */
	public SeriesInformation extractSeriesInformation(
			PreparedStatement pStatementSeriesLink, String seriesId,
			String programId1) throws SQLException {
		SeriesInformation seriesInfo = new SeriesInformation();
		seriesInfo.setSeriesIdentifier(seriesId);
		// The caller owns the prepared statement and keeps it open. Only parameter 1 is rebound on
		// each call, so the same statement can be reused for every program.
		pStatementSeriesLink.setString(1, programId1);
		// Each call runs a new query for programId1, so the number of database round trips grows
		// with the number of programs exported.
		ResultSet rsGeneric = pStatementSeriesLink.executeQuery();
		try {
			// The loop may find no rows. The result then carries only the series identifier and an
			// empty attribute list.
			while (rsGeneric.next()) {
				// The series id itself is already set as the series identifier
				if (!rsGeneric.getString("ATTRIBUTE_TYPE")
						.equalsIgnoreCase("seriesId")) {
					SeriesAttributeType seriesAttribute = new SeriesAttributeType();
					seriesAttribute
							.setValue(rsGeneric.getString("VALUE"));
					seriesAttribute.setAttributeType(rsGeneric
							.getString("ATTRIBUTE_TYPE"));
					seriesInfo.getSeriesAttribute().add(seriesAttribute);
				}
			}
		} finally {
			// The result set is closed in finally, so it is released even when reading a row
			// throws. The statement itself is left open for the caller.
			rsGeneric.close();
		}
		return seriesInfo;
	}

	/**
	 * This method extract station data from the ResultSet object and sets it in
	 * the RowTypeSGDSTATION object.
	 * 
	 * @param rs
	 *            the ResultSet object
	 * @return The RowTypeSGDSTATION object
	 * @throws SQLException
	 *             the SQL exception
	 */
	public RowTypeSGDSTATION extractStation(ResultSet rs) throws SQLException {
		// JDBC matches column labels without regard to case, so the lower-case labels here and the
		// upper-case DMA labels read the same way.
		RowTypeSGDSTATION rowStation = new RowTypeSGDSTATION();
		rowStation.setSTATIONNUM(rs.getString("station_id"));
		rowStation.setSTATIONTIMEZONE(rs.getString("time_zone"));
		rowStation.setSTATIONNAME(rs.getString("station_name"));
		rowStation.setSTATIONCALLSIGN(rs
				.getString("call_sign"));
		rowStation.setSTATIONAFFIL(rs.getString("affiliation"));
		rowStation.setSTATIONCITY(rs.getString("city"));
		rowStation.setSTATIONSTATE(rs.getString("state"));
		rowStation.setSTATIONZIPCODE(rs.getString("zipcode"));
		rowStation.setSTATIONCOUNTRY(rs.getString("country"));
		rowStation.setDMANAME(rs.getString("DMA_NAME"));
		// DMA_NUMBER and FCC_CHANNEL_NUM are read as decimals and stay null when absent.
		rowStation.setDMANUM(rs.getBigDecimal("DMA_NUMBER"));
		rowStation.setFCCCHANNELNUM(rs
				.getBigDecimal("FCC_CHANNEL_NUM"));

		// A station carries ten user data entries, in column order, nulls included.
		rowStation.getUSERDATA().add(userData(1, rs.getString("USER_DATA1")));
		rowStation.getUSERDATA().add(userData(2, rs.getString("USER_DATA2")));
		rowStation.getUSERDATA().add(userData(3, rs.getString("USER_DATA3")));
		rowStation.getUSERDATA().add(userData(4, rs.getString("USER_DATA4")));
		rowStation.getUSERDATA().add(userData(5, rs.getString("USER_DATA5")));
		rowStation.getUSERDATA().add(userData(6, rs.getString("USER_DATA6")));
		rowStation.getUSERDATA().add(userData(7, rs.getString("USER_DATA7")));
		rowStation.getUSERDATA().add(userData(8, rs.getString("USER_DATA8")));
		rowStation.getUSERDATA().add(userData(9, rs.getString("USER_DATA9")));
		rowStation.getUSERDATA().add(userData(10, rs.getString("USER_DATA10")));
		return rowStation;
	}

	/**
	 * This method extract station generic data from the ResultSet object and
	 * sets it in the GenericType object.
	 * 
	 * @param rsGeneric
	 *            the ResultSet object
	 * @return The GenericType object
	 * @throws SQLException
	 *             The exception
	 */
	public GenericType extractStationGeneric(ResultSet rsGeneric)
			throws SQLException {
		// Same three-column generic layout as the other generic extractors.
		GenericType stationGeneric = new GenericType();
		stationGeneric.setAsset(rsGeneric.getString("ASSET"));
		stationGeneric.setName(rsGeneric.getString("NAME"));
		stationGeneric.setValue(rsGeneric.getString("VALUE"));
		return stationGeneric;
	}


	/**
	 * A user data column as the ETV USER_DATA element keeps it: its value with its 1-based column
	 * number as the order; a null column stays null.
	 */
	private static UserData userData(int order, String value) {
		return value == null ? null : new UserData(order, value);
	}
}
