/*
 * Turns one IMAGE_FILES row into an ImageFiles entity by building its composite key and copying
 * the other columns onto the record; JdbcTemplate calls mapRow once per row.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler.jdbc;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.entity.ImageFilesPK;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * RowMapper for IMAGE_FILES table.
 *
 */
public class ImageFilesRowMapper implements RowMapper<ImageFiles> {

	/**
	 * Map ResultSet to ImageFiles.
	 * 
	 * @param rs
	 *            : ResultSet
	 * @param rowNum
	 *            : row number
	 * @return ImageFiles
	 * @throws SQLException
	 */
	@Override
	public ImageFiles mapRow(ResultSet rs, int rowNum) throws SQLException {
		ImageFiles record = new ImageFiles();
		// The key uses IMAGE_FILE_ID, PROVIDER_ID and ENTITY_TYPE, the columns DbOperations
		// matches when it reads, deletes or finishes a file.
		ImageFilesPK pk = new ImageFilesPK();
		pk.setImageFileId(rs.getString("IMAGE_FILE_ID"));
		pk.setProviderId(rs.getLong("PROVIDER_ID"));
		pk.setEntityType(rs.getString("ENTITY_TYPE"));

		record.setId(pk);
		// Only 1 means ready; 0 and SQL NULL, which getInt reads as 0, both give false.
		record.setFileReady(rs.getInt("IS_FILE_READY") == 1);
		record.setImageId(rs.getString("IMAGE_ID"));
		record.setFileUrl(rs.getString("FILE_URL"));
		record.setFileFormat(rs.getString("FILE_FORMAT"));
		record.setFileWidth(rs.getInt("FILE_WIDTH"));
		record.setFileHeight(rs.getInt("FILE_HEIGHT"));
		record.setLastUpdateDate(rs.getTimestamp("LAST_UPDATE_DATE"));
		record.setUpdateDate(rs.getTimestamp("UPDATE_DATE"));

		record.setImageTypeId(rs.getString("IMAGE_TYPE_ID"));
		return record;
	}

}
