/*
 * Flattens a result set into one list holding two timestamps per row, start_time then endtime, in
 * row order. Even indices are therefore starts and odd indices ends, and the list keeps whatever
 * order the query returned.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.ResultSetExtractor;

public class ScheduleTimeExtractor implements ResultSetExtractor<List<Timestamp>> {

    private static final String COLUMN_NAME_START_TIME = "start_time";
    private static final String COLUMN_NAME_END_TIME = "endtime";

    @Override
    public List<Timestamp> extractData(ResultSet rs) throws SQLException {
        List<Timestamp> listEntitys = new ArrayList<>();

        while (rs.next()) {
            listEntitys.add(rs.getTimestamp(COLUMN_NAME_START_TIME));
            listEntitys.add(rs.getTimestamp(COLUMN_NAME_END_TIME));
        }
        return listEntitys;
    }
}
