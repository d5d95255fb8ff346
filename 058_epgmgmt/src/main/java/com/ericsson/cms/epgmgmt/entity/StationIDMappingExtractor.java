/*
 * Collects the station_id column of each row as a string, in result order. An empty result set
 * gives an empty list, never null.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Query StationID.
 *
 */
public class StationIDMappingExtractor implements ResultSetExtractor<List<String>> {
    private static final String COLUMN_NAME_STATION_ID = "station_id";

    @Override
    public List<String> extractData(ResultSet rs) throws SQLException {
        List<String> listEntitys = new ArrayList<>();
        while (rs.next()) {
           listEntitys.add(rs.getString(COLUMN_NAME_STATION_ID));
        }
        return listEntitys;
    }
}
