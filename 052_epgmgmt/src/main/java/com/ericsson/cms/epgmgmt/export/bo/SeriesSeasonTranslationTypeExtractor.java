/*
 * Copies five columns of the current result-set row into one series/season translation, with the
 * DESCRIPTION column feeding DESC.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;

public class SeriesSeasonTranslationTypeExtractor implements RowExtractor<SeriesSeasonTranslationType> {

	@Override
	public SeriesSeasonTranslationType extract(ResultSet rs) throws Exception {
		SeriesSeasonTranslationType transType = new SeriesSeasonTranslationType();
		// A null result set yields a translation whose fields are all null instead of an
		// exception.
		if (rs!=null){
			transType.setTitle(rs.getString("TITLE"));
			transType.setDesc(rs.getString("DESCRIPTION"));
			transType.setLanguage(rs.getString("LANGUAGE"));
			transType.setReducedTitle(rs.getString("REDUCED_TITLE"));
			transType.setReducedDesc(rs.getString("REDUCED_DESC"));
		}
		return transType;
	}
}
