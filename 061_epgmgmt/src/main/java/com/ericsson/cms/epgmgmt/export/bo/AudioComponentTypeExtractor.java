/*
 * Maps the current result-set row to an AudioComponentType, copying the TYPE and LANGUAGE columns.
 * Its ComponentAttribute list is not filled here.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AudioComponentTypeExtractor implements RowExtractor<AudioComponentType> {

	@Override
	public AudioComponentType extract(ResultSet rsGeneric) throws SQLException {
		final AudioComponentType audioComponent = new AudioComponentType();
		audioComponent.setType(rsGeneric.getString("TYPE"));
		audioComponent.setLanguage(rsGeneric.getString("LANGUAGE"));
		return audioComponent;
	}

}
