/*
 * Reads only the IMAGE_ID column of the current row as a string, giving null when the column is
 * SQL NULL.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ImageTypeExtractor implements RowExtractor<String> {

    @Override
    public String extract(ResultSet rs) throws SQLException {
        return rs.getString("IMAGE_ID");
    }

}
