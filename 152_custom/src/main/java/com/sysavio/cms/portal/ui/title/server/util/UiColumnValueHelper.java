package com.sysavio.cms.portal.ui.title.server.util;

import com.sysavio.neptune.util.GlobalDateFormatUtil;

import java.sql.Timestamp;

/** A search result value as a result table shows it. */
public final class UiColumnValueHelper {

    private UiColumnValueHelper() {
    }

    /**
     * No value is shown as empty text; date values (database timestamps) in the program's date
     * and time format; anything else as it is.
     */
    public static String processColumnValue(String dataType, String value) {
        if (value == null) {
            return "";
        }
        if ("date".equalsIgnoreCase(dataType)) {
            try {
                return GlobalDateFormatUtil.formatDateTime(Timestamp.valueOf(value));
            } catch (IllegalArgumentException e) {
                return value;
            }
        }
        return value;
    }
}
