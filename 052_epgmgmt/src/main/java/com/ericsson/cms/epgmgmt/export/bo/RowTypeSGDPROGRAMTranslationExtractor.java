/*
 * Maps the current row of a JDBC result set onto a new program translation object by copying six
 * text columns, looked up by name, into its fields; the caller must position the cursor first.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;

/**
 * Program translation SQL {@link RowExtractor}
 */
public class RowTypeSGDPROGRAMTranslationExtractor 
	implements RowExtractor<RowTypeSGDPROGRAMTranslation> {

	@Override
	public RowTypeSGDPROGRAMTranslation extract(ResultSet rs) throws Exception {
		RowTypeSGDPROGRAMTranslation pt = new RowTypeSGDPROGRAMTranslation();
		
		// A SQL NULL in any column comes back from getString as null, so that field stays null.
		pt.setTitle(rs.getString("TITLE"));
		pt.setDescription(rs.getString("DESCRIPTION"));
		pt.setReducedTitle(rs.getString("REDUCED_TITLE"));
		pt.setReducedDesc(rs.getString("REDUCED_DESC"));
		pt.setEpisodeTitle(rs.getString("EPISODE_TITLE"));
		pt.setLanguage(rs.getString("LANGUAGE"));
		
		return pt;
	}

}
