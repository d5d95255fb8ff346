/*
 * Maps the row under the result set's cursor onto a new RowTypeSGDSTATION without advancing the
 * cursor. JDBC looks up column labels without regard to case, so the lower-case and upper-case
 * names used here both resolve.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * RowExtractor implementation for <RowType_SGD_STATION> node.
 * 
 */
public class RowTypeSGDSTATIONExtractor implements RowExtractor<RowTypeSGDSTATION> {

	@Override
	public RowTypeSGDSTATION extract(ResultSet rs) throws SQLException {
		RowTypeSGDSTATION rowStation = new RowTypeSGDSTATION();

		// station_id fills STATION_NUM; SQL NULL in any string column leaves that field null.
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
		// getBigDecimal returns null for SQL NULL, so DMA_NUM and FCC_CHANNEL_NUM then stay unset.
		rowStation.setDMANUM(rs.getBigDecimal("DMA_NUMBER"));
		rowStation.setFCCCHANNELNUM(rs.getBigDecimal("FCC_CHANNEL_NUM"));
		rowStation.setPROGRAMGENRE(rs.getString("PROGRAM_GENRE"));

		// Station User Data columns.
		rowStation.getUSERDATA().add(rs.getString("USER_DATA1"));
		// Entries append in column order with nulls kept, so a fresh row's list holds exactly ten
		// values, one fewer than a schedule row's.
		rowStation.getUSERDATA().add(rs.getString("USER_DATA2"));
		rowStation.getUSERDATA().add(rs.getString("USER_DATA3"));
		rowStation.getUSERDATA().add(rs.getString("USER_DATA4"));
		rowStation.getUSERDATA().add(rs.getString("USER_DATA5"));
		rowStation.getUSERDATA().add(rs.getString("USER_DATA6"));
		rowStation.getUSERDATA().add(rs.getString("USER_DATA7"));
		rowStation.getUSERDATA().add(rs.getString("USER_DATA8"));
		rowStation.getUSERDATA().add(rs.getString("USER_DATA9"));
		rowStation.getUSERDATA().add(rs.getString("USER_DATA10"));

		// STATION_GENERIC is never filled here.
		return rowStation;
	}
}
