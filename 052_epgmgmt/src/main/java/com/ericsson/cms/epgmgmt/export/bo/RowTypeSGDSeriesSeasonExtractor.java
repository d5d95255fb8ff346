/*
 * Copies six columns of the current result-set row into a series/season export row, with
 * DESCRIPTION feeding DESC; the image, generic, cast and translation lists are not filled here.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;

public class RowTypeSGDSeriesSeasonExtractor implements RowExtractor<RowTypeSGDSeriesSeason> {

	@Override
	public RowTypeSGDSeriesSeason extract(ResultSet rs) throws Exception {
		RowTypeSGDSeriesSeason seriesSeasonRow = new RowTypeSGDSeriesSeason();
		// A null result set returns a row with every field null rather than throwing.
		if (rs!=null){
			seriesSeasonRow.setSsId(rs.getString("ID"));
			seriesSeasonRow.setTitle(rs.getString("TITLE"));
			seriesSeasonRow.setDesc(rs.getString("DESCRIPTION"));
			seriesSeasonRow.setLanguage(rs.getString("LANGUAGE"));
			seriesSeasonRow.setReducedTitle(rs.getString("REDUCED_TITLE"));
			seriesSeasonRow.setReducedDesc(rs.getString("REDUCED_DESC"));
		}
		return seriesSeasonRow;
	}

}
