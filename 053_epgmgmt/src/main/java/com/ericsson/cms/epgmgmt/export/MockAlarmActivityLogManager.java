/*
 * Implements IAlarmActivityLogManager with no behaviour: logging and create calls discard their
 * input, every list query answers null, and count and removal answer 0. It can stand in wherever
 * the interface is needed without storing or reading any log.
 */
package com.ericsson.cms.epgmgmt.export;

import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;

import java.util.Date;
import java.util.List;

public class MockAlarmActivityLogManager implements IAlarmActivityLogManager {

	public MockAlarmActivityLogManager() {
		
	}
	
	public void log(PluginLogSeverity severity, PluginLogComponent component,
			String description) {
	}

	@Override
	public void log(PluginLogSeverity severity, PluginLogComponent component,
			String description, long sourceId, String sourceType) {
	}
	
	public void create(EpgAlarmActivityLog activity) {
	}

	/**
	 * Answers null, not an empty list, so a caller iterating the result must check for null first.
	 */
	public List<EpgAlarmActivityLog> getCompleteAlarmActivityLog() {
		return null;
	}

	public List<EpgAlarmActivityLog> getAlaramActivityLogByFilter(int first,
			int num, String sortField, boolean sortOrder, String severity,
			String component, long sourceId, String sourceType,
			Date startDate, Date endDate) {
		return null;
	}

	public List<EpgAlarmActivityLog> getAlaramActivityLogByFilter(
			String severity, String component, String sourceType,
			long sourceId, Date startDate, Date endDate) {
		return null;
	}

	/**
	 * Always reports zero matching entries, whatever the filter.
	 */
	public long getCountAlaramActivityLogByFilter(String severity,
			String component, long sourceId, String sourceType, Date startDate,
			Date endDate) {
		return 0;
	}
	
	/**
	 * Reports that no expired logs were removed.
	 */
	@Override
	public int removeExpiredLogs(Date date){
		return 0;
	}
}
