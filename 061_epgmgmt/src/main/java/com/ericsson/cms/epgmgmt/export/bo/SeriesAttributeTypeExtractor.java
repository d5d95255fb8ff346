/*
 * Turns the row under the cursor into one SeriesAttributeType holding its VALUE and ATTRIBUTE_TYPE
 * strings, without advancing the cursor.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * RowExtractor implementation to retrieve the SeriesAttributeType object.
 * 
 */
public class SeriesAttributeTypeExtractor implements RowExtractor<SeriesAttributeType> {

    @Override
    public SeriesAttributeType extract(ResultSet rsGeneric) throws SQLException {
        SeriesAttributeType seriesAttribute = new SeriesAttributeType();
        // Both columns are read as strings, and SQL NULL leaves the matching field null.
        seriesAttribute.setValue(rsGeneric.getString("VALUE"));
        seriesAttribute.setAttributeType(rsGeneric.getString("ATTRIBUTE_TYPE"));
        return seriesAttribute;
    }

}
