/*
 * Builds one program record for export from the current row of a JDBC result set. Plain columns go
 * straight into the matching string or date properties, and numbered column groups such as
 * REDUCED_TITLE1 to REDUCED_TITLE4 become list entries in column order. The two timestamp columns
 * are turned into XML dates through XMLGregorianCalendarUtil. The caller must position the result
 * set on a row first, since extract only reads the current row and never moves the cursor.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;
import com.ericsson.cms.epgmgmt.utility.time.XMLGregorianCalendarUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.datatype.DatatypeConfigurationException;

/**
 * Holds no fields, so one instance can extract any number of rows.
 */
public class RowTypeSGDPROGRAMExtractor implements RowExtractor<RowTypeSGDPROGRAM> {
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor#extract(java
     * .sql.ResultSet)
     */
    @Override
    public RowTypeSGDPROGRAM extract(final ResultSet rs) throws SQLException, DatatypeConfigurationException {
        // A new object per call means every list property starts null, so the lazy get accessors
        // below create fresh lists and each add appends to an empty one.
        RowTypeSGDPROGRAM rowProgram = new RowTypeSGDPROGRAM();

        // Column names differ from the XML property names in places, e.g. PROGRAM_ID feeds the
        // database key.
        rowProgram.setDATABASEKEY(rs.getString("PROGRAM_ID"));
        rowProgram.setLANGUAGE(rs.getString("LANGUAGE"));
        rowProgram.setTITLE(rs.getString("TITLE"));

        // All four columns are added even when SQL NULL, because getString then returns null, so
        // the list always ends with four entries; titles "A", NULL, NULL, NULL give a list of size
        // four holding three nulls.
        rowProgram.getREDUCEDTITLE().add(rs.getString("REDUCED_TITLE1"));
        rowProgram.getREDUCEDTITLE().add(rs.getString("REDUCED_TITLE2"));
        rowProgram.getREDUCEDTITLE().add(rs.getString("REDUCED_TITLE3"));
        rowProgram.getREDUCEDTITLE().add(rs.getString("REDUCED_TITLE4"));

        rowProgram.setALTTITLE(rs.getString("ALT_TITLE"));

        rowProgram.getREDUCEDDESC().add(rs.getString("REDUCED_DESCRIPTION1"));
        rowProgram.getREDUCEDDESC().add(rs.getString("REDUCED_DESCRIPTION2"));
        rowProgram.getREDUCEDDESC().add(rs.getString("REDUCED_DESCRIPTION3"));
        rowProgram.getREDUCEDDESC().add(rs.getString("REDUCED_DESCRIPTION4"));

        // Six advisory columns give six entries, in column order.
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

        // Only two description columns are read, so this list always holds two entries.
        rowProgram.getDESC().add(rs.getString("DESCRIPTION1"));
        rowProgram.getDESC().add(rs.getString("DESCRIPTION2"));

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

        // The game time and the original air date are read as timestamps and converted to XML
        // dates by the shared utility.
        rowProgram.setGAMEDATE(XMLGregorianCalendarUtil.getXMLDate(rs.getTimestamp("GAME_DATETIME")));
        rowProgram.setGAMETIMEZONE(rs.getString("GAME_TIMEZONE"));

        rowProgram.setORGAIRDATE(XMLGregorianCalendarUtil.getXMLDate(rs.getTimestamp("ORG_AIR_DATE")));

        rowProgram.setUNIQUEID(rs.getString("UNIQUE_ID"));

        // Thirteen user data columns map in order, so index 0 holds USER_DATA1 and index 12 holds
        // USER_DATA13.
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA1"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA2"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA3"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA4"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA5"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA6"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA7"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA8"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA9"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA10"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA11"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA12"));
        rowProgram.getUSERDATA().add(rs.getString("USER_DATA13"));

        // Schedule, generic data, cast, credits, ratings, audio and subtitle properties are not
        // set here and stay null or empty on the returned object.
        return rowProgram;
    }

}
