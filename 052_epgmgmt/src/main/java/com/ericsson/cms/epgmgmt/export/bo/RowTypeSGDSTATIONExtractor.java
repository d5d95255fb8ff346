/*
 * Maps the row the JDBC cursor is on into one STATION export row: thirteen columns fill the scalar
 * properties, and ten USER_DATA columns become ordered UserData entries. The caller moves the
 * cursor and calls extract once per row.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

public class RowTypeSGDSTATIONExtractor implements RowExtractor<RowTypeSGDSTATION> {

    public RowTypeSGDSTATIONExtractor() {
    }

    @Override
    public RowTypeSGDSTATION extract(ResultSet rs) throws SQLException {
        RowTypeSGDSTATION rowStation = new RowTypeSGDSTATION();

        // Some column names differ from the element names, e.g. station_id feeds STATION_NUM and
        // DMA_NUMBER feeds DMA_NUM; an SQL NULL leaves that property null.
        rowStation.setSTATIONNUM(rs.getString("station_id"));
        rowStation.setSTATIONTIMEZONE(rs.getString("time_zone"));
        rowStation.setSTATIONNAME(rs.getString("station_name"));
        rowStation.setSTATIONCALLSIGN(rs.getString("call_sign"));
        rowStation.setSTATIONAFFIL(rs.getString("affiliation"));
        rowStation.setSTATIONCITY(rs.getString("city"));
        rowStation.setSTATIONSTATE(rs.getString("state"));
        rowStation.setSTATIONZIPCODE(rs.getString("zipcode"));
        rowStation.setSTATIONCOUNTRY(rs.getString("country"));
        rowStation.setDMANAME(rs.getString("DMA_NAME"));
        rowStation.setDMANUM(rs.getBigDecimal("DMA_NUMBER"));
        rowStation.setFCCCHANNELNUM(rs.getBigDecimal("FCC_CHANNEL_NUM"));
        rowStation.setPROGRAMGENRE(rs.getString("PROGRAM_GENRE"));

        // Each of the ten columns adds exactly one entry, in order 1 to 10, so a blank column
        // still takes its slot, as null.
        rowStation.getUSERDATA().add(createUserData(1, rs.getString("USER_DATA1")));
        rowStation.getUSERDATA().add(createUserData(2, rs.getString("USER_DATA2")));
        rowStation.getUSERDATA().add(createUserData(3, rs.getString("USER_DATA3")));
        rowStation.getUSERDATA().add(createUserData(4, rs.getString("USER_DATA4")));
        rowStation.getUSERDATA().add(createUserData(5, rs.getString("USER_DATA5")));
        rowStation.getUSERDATA().add(createUserData(6, rs.getString("USER_DATA6")));
        rowStation.getUSERDATA().add(createUserData(7, rs.getString("USER_DATA7")));
        rowStation.getUSERDATA().add(createUserData(8, rs.getString("USER_DATA8")));
        rowStation.getUSERDATA().add(createUserData(9, rs.getString("USER_DATA9")));
        rowStation.getUSERDATA().add(createUserData(10, rs.getString("USER_DATA10")));

        return rowStation;
    }

    /**
     * StringUtils.isBlank counts null, empty and whitespace-only text as blank, so "  " gives null
     * rather than a UserData.
     */
    private UserData createUserData(int order, String userData) {
        if (StringUtils.isBlank(userData)) {
            return null;
        }
        return new UserData(order, userData);
    }

}
