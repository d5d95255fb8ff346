/*
 * Maps the current result-set row to an EventIdType from its VALUE and IDENTIFIER_TYPE columns.
 * SQL NULLs arrive as null fields.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EventIdTypeExtractor implements RowExtractor<EventIdType> {

	@Override
	public EventIdType extract(ResultSet rsGeneric) throws SQLException {
		final EventIdType scheduleEventId = new EventIdType();
		scheduleEventId.setValue(rsGeneric.getString("VALUE"));
		scheduleEventId.setIdentifierType(rsGeneric.getString("IDENTIFIER_TYPE"));
		return scheduleEventId;
	}

}
