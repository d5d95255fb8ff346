package com.ericsson.cms.epgmgmt.utility.db.dataloader;

import java.sql.ResultSet;

/**
 * Called once per row; it must read only the current row and must not move the cursor.
 */
public interface RowExtractor<T> {
    /**
     * @param rs result set positioned on the record to extract
     * @return the data of the current record
     */
    T extract(ResultSet rs) throws Exception;
}
