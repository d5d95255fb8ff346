/*
 * Maps one result-set row to a SubtitleComponentType by reading its TYPE and LANGUAGE columns;
 * component attributes are not set, so they read back as an empty list.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubtitleComponentTypeExtractor implements
        RowExtractor<SubtitleComponentType> {

    @Override
    public SubtitleComponentType extract(ResultSet rsGeneric)
            throws SQLException {
    	SubtitleComponentType subTitleComponent = new SubtitleComponentType();
    	subTitleComponent.setType(rsGeneric.getString("TYPE"));
    	subTitleComponent.setLanguage(rsGeneric.getString("LANGUAGE"));
        return subTitleComponent;
    }

}
