package com.ericsson.cms.epgmgmt.utility.misc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds the key of a record from its key column values joined by "|", e.g. "10|ABC|2015" for
 * the values 10, ABC and 2015; the mergers split keys back on the same separator. A null value
 * gives an empty part.
 */
public final class CombinedKeyUtil {

    public static final String SEPARATOR = "|";

    private CombinedKeyUtil() {
    }

    public static String getCombinedKey(String... values) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                key.append(SEPARATOR);
            }
            if (values[i] != null) {
                key.append(values[i]);
            }
        }
        return key.toString();
    }

    /**
     * The key of the current row of the result set, from the given key columns in order.
     */
    public static String getCombinedKey(ResultSet rs, String... columns) throws SQLException {
        String[] values = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = rs.getString(columns[i]);
        }
        return getCombinedKey(values);
    }
}
