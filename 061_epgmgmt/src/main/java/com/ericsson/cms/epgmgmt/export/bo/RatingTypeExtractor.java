/*
 * Maps the current result-set row to a RatingType from AUTHORITY and VALUE. It never advances the
 * cursor, leaving iteration to the caller.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RatingTypeExtractor implements RowExtractor<RatingType> {

	@Override
	public RatingType extract(ResultSet rsGeneric) throws SQLException {
		final RatingType ratingType = new RatingType();
		ratingType.setAuthority(rsGeneric.getString("AUTHORITY"));
		ratingType.setValue(rsGeneric.getString("VALUE"));
		return ratingType;
	}

}
