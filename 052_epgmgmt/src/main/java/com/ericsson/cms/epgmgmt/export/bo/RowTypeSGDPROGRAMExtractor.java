/*
 * Maps the current row of a JDBC ResultSet onto one RowTypeSGDPROGRAM through the RowExtractor
 * contract. It reads columns by name and never moves the cursor, so the caller must position the
 * row first. Plain columns are copied straight into setters, and numbered column groups are
 * appended to the matching lists in suffix order. The two description columns are filtered, and
 * the thirteen user-data columns go through createUserData, which tags each value with its column
 * number.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;
import com.ericsson.cms.epgmgmt.utility.time.XMLGregorianCalendarUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.lang.StringUtils;

/**
 * Extractor for RowTypeSGDPROGRAM class
 * 
 */
public class RowTypeSGDPROGRAMExtractor implements RowExtractor<RowTypeSGDPROGRAM> {

	/**
	 * Reads every column by label, and a label missing from the query makes getString or
	 * getTimestamp throw SQLException. The SELECT must therefore supply all of these columns,
	 * including ones whose values are blank.
	 */
	@Override
	public RowTypeSGDPROGRAM extract(ResultSet rs) throws SQLException, DatatypeConfigurationException {
		RowTypeSGDPROGRAM rowProgram = new RowTypeSGDPROGRAM();
		rowProgram.setDATABASEKEY(rs.getString("PROGRAM_ID"));
		rowProgram.setLANGUAGE(rs.getString("LANGUAGE"));
		rowProgram.setTITLE(rs.getString("TITLE"));
		// The numbered title, reduced-description, advisory and genre columns are appended without
		// any check, so null or blank values are passed to add as well and list positions follow
		// the column suffixes.
		rowProgram.getREDUCEDTITLE().add(rs.getString("REDUCED_TITLE1"));
		rowProgram.getREDUCEDTITLE().add(rs.getString("REDUCED_TITLE2"));
		rowProgram.getREDUCEDTITLE().add(rs.getString("REDUCED_TITLE3"));
		rowProgram.getREDUCEDTITLE().add(rs.getString("REDUCED_TITLE4"));
		rowProgram.setALTTITLE(rs.getString("ALT_TITLE"));
		rowProgram.getREDUCEDDESC().add(rs.getString("REDUCED_DESCRIPTION1"));
		rowProgram.getREDUCEDDESC().add(rs.getString("REDUCED_DESCRIPTION2"));
		rowProgram.getREDUCEDDESC().add(rs.getString("REDUCED_DESCRIPTION3"));
		rowProgram.getREDUCEDDESC().add(rs.getString("REDUCED_DESCRIPTION4"));
		rowProgram.getADVISORYDESC().add(rs.getString("ADVISORY_DESC1"));
		rowProgram.getADVISORYDESC().add(rs.getString("ADVISORY_DESC2"));
		rowProgram.getADVISORYDESC().add(rs.getString("ADVISORY_DESC3"));
		rowProgram.getADVISORYDESC().add(rs.getString("ADVISORY_DESC4"));
		rowProgram.getADVISORYDESC().add(rs.getString("ADVISORY_DESC5"));
		rowProgram.getADVISORYDESC().add(rs.getString("ADVISORY_DESC6"));
		rowProgram.getGENREDESC().add(rs.getString("GENRE_DESC1"));
		rowProgram.getGENREDESC().add(rs.getString("GENRE_DESC2"));
		rowProgram.getGENREDESC().add(rs.getString("GENRE_DESC3"));
		rowProgram.getGENREDESC().add(rs.getString("GENRE_DESC4"));
		rowProgram.getGENREDESC().add(rs.getString("GENRE_DESC5"));
		rowProgram.getGENREDESC().add(rs.getString("GENRE_DESC6"));
		// Unlike the groups above, the two description columns are filtered: a value is kept only
		// if it is not blank and not "NA" in any letter case. Example: DESCRIPTION1 = "na" and
		// DESCRIPTION2 = "Drama" give a DESC list of just "Drama", and two blank values give an
		// empty list.
		List<String> descList = new ArrayList<>(2);
		descList.add(rs.getString("DESCRIPTION1"));
		descList.add(rs.getString("DESCRIPTION2"));
		for(String desc : descList) {
			if(StringUtils.isNotBlank(desc) && !"NA".equalsIgnoreCase(desc)) {
				rowProgram.getDESC().add(desc);
			}
		}
		rowProgram.setYEAR(rs.getString("YEAR_PROGRAM"));
		rowProgram.setMPAARATING(rs.getString("MPAA_RATING"));
		rowProgram.setSTARRATING(rs.getString("STAR_RATING"));
		rowProgram.setRUNTIME(rs.getString("RUN_TIME"));
		rowProgram.setCOLORCODE(rs.getString("COLOR_CODE"));
		rowProgram.setPROGRAMLANGUAGE(rs.getString("PROGRAM_LANGUAGE"));
		rowProgram.setORGCOUNTRY(rs.getString("COUNTRY_OF_ORIGIN"));
		rowProgram.setMADEFORTV(rs.getString("MADE_FOR_TV"));
		rowProgram.setSOURCETYPE(rs.getString("SOURCE_TYPE"));
		rowProgram.setSHOWTYPE(rs.getString("SHOW_TYPE"));
		rowProgram.setHOLIDAY(rs.getString("HOLIDAY"));
		rowProgram.setSYNEPINUM(rs.getString("SYNDICATE_EPISODE_NUM"));
		rowProgram.setALTSYNEPINUM(rs.getString("ALT_SYNDICATE_EPI_NUM"));
		rowProgram.setEPITITLE(rs.getString("EPISODE_TITLE"));
		rowProgram.setNETSYNSOURCE(rs.getString("NET_SYN_SOURCE"));
		rowProgram.setNETSYNTYPE(rs.getString("NET_SYN_TYPE"));
		rowProgram.setORGSTUDIO(rs.getString("ORG_STUDIO"));
		// Game and original air dates are read as timestamps and converted to XML dates, and a SQL
		// NULL reaches getXMLDate as null.
		rowProgram.setGAMEDATE(XMLGregorianCalendarUtil.getXMLDate(rs.getTimestamp("GAME_DATETIME")));
		rowProgram.setGAMETIMEZONE(rs.getString("GAME_TIMEZONE"));
		rowProgram.setORGAIRDATE(XMLGregorianCalendarUtil.getXMLDate(rs.getTimestamp("ORG_AIR_DATE")));
		rowProgram.setSeason_id(rs.getString("SEASON_ID"));
		rowProgram.setSeries_id(rs.getString("SERIES_ID"));
		rowProgram.setUNIQUEID(rs.getString("UNIQUE_ID"));
		// Each user-data column keeps its number as the order value. Blank columns yield null from
		// createUserData, and that null is still passed to add, so add is called thirteen times
		// with the gaps in place.
		rowProgram.getUSERDATA().add(createUserData(1, rs.getString("USER_DATA1")));
		rowProgram.getUSERDATA().add(createUserData(2, rs.getString("USER_DATA2")));
		rowProgram.getUSERDATA().add(createUserData(3, rs.getString("USER_DATA3")));
		rowProgram.getUSERDATA().add(createUserData(4, rs.getString("USER_DATA4")));
		rowProgram.getUSERDATA().add(createUserData(5, rs.getString("USER_DATA5")));
		rowProgram.getUSERDATA().add(createUserData(6, rs.getString("USER_DATA6")));
		rowProgram.getUSERDATA().add(createUserData(7, rs.getString("USER_DATA7")));
		rowProgram.getUSERDATA().add(createUserData(8, rs.getString("USER_DATA8")));
		rowProgram.getUSERDATA().add(createUserData(9, rs.getString("USER_DATA9")));
		rowProgram.getUSERDATA().add(createUserData(10, rs.getString("USER_DATA10")));
		rowProgram.getUSERDATA().add(createUserData(11, rs.getString("USER_DATA11")));
		rowProgram.getUSERDATA().add(createUserData(12, rs.getString("USER_DATA12")));
		rowProgram.getUSERDATA().add(createUserData(13, rs.getString("USER_DATA13")));
		return rowProgram;
	}

	/**
	 * Returns null for null, empty or whitespace-only input, and otherwise a UserData carrying the
	 * column number. Example: (3, "  ") gives null, while (3, "abc") gives UserData(3, "abc").
	 */
	private UserData createUserData(int order, String userData) {
		if(StringUtils.isBlank(userData)) {
			return null;
		}
		return new UserData(order, userData);
	}

}
