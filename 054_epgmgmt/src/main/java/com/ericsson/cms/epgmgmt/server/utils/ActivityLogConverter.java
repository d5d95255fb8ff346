/*
 * Copies an alarm activity log into its UI model, turning severity, component and date into
 * strings and adding a partner name from a caller-supplied map keyed by source id.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;

import java.util.Map;

public final class ActivityLogConverter {

	private ActivityLogConverter() {}

	public static UIActivityLog createUIActivityLog(EpgAlarmActivityLog alarmActivityLog, Map<Long, String> names) {
		UIActivityLog log = new UIActivityLog();

		log.setSeverity(alarmActivityLog.getSeverity().toString());
		log.setComponent(alarmActivityLog.getComponent().toString());
		log.setActivityDate(StandardDateFormatConverter.toString(alarmActivityLog.getCreatedDate()));
		log.setDescription(alarmActivityLog.getDescription());
		log.setSourceType(alarmActivityLog.getSourceType());
		log.setSourceId(alarmActivityLog.getSourceId());
		// A source id absent from the map leaves the partner name null.
		log.setPartnerName(names.get(alarmActivityLog.getSourceId()));

		return log;
	}
}
