/*
 * Maps the current result-set row to a GenericType holding the ASSET, NAME and VALUE columns as
 * strings. The extractor keeps no state, so one instance can serve many rows.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GenericTypeExtractor implements RowExtractor<GenericType> {

	@Override
	public GenericType extract(ResultSet rsGeneric) throws SQLException {
		final GenericType stationGeneric = new GenericType();
		stationGeneric.setAsset(rsGeneric.getString("ASSET"));
		stationGeneric.setName(rsGeneric.getString("NAME"));
		stationGeneric.setValue(rsGeneric.getString("VALUE"));
		return stationGeneric;
	}
}
