package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;

import java.util.Date;
import java.util.List;

/**
 * The unpaged filter takes message before extraInfo. The paged filter and the count take extraInfo
 * before message. Filters take severity and component as Strings, while log takes the enums.
 * Paging adds page, pageSize, sortField and a boolean sortOrder in front of the filter values.
 * removeExpiredLogs returns how many rows it removed, as an int.
 */
public interface IAlarmActivityLogManager {
	/**
	 * Log an activity
	 * 
	 * @param severity
	 * @param component
	 * @param message
	 */
	void log(PluginLogSeverity severity, PluginLogComponent component, String message);

	/**
	 * Log an activity with extra info
	 * 
	 * @param severity
	 * @param component
	 * @param message
	 * @param extraInfoId
	 * @param extraInfoRevision
	 */
	void log(PluginLogSeverity severity, PluginLogComponent component, String message, long extraInfoId, String extraInfoRevision);

	/**
	 * persist EpgAlaramActivityLog
	 * 
	 * @param epgAlaramActivityLog
	 */
	void create(EpgAlarmActivityLog epgAlaramActivityLog);

	/**
	 * Obtain complete EpgAlaramActivityLog list
	 * 
	 * @return
	 */
	List<EpgAlarmActivityLog> getCompleteAlarmActivityLog();

	/**
	 * Obtain EpgAlaramActivityLog list by severity, component, message, period.
	 * 
	 * @param severity
	 * @param component
	 * @param message
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	List<EpgAlarmActivityLog> getAlaramActivityLogByFilter(String severity, String component, String message, long extraInfo, Date startDate, Date endDate);

	/**
	 * Obtain EpgAlaramActivityLog list by page and severity, component, message, period.
	 * 
	 * @param page
	 * @param pageSize
	 * @param sortField
	 * @param sortOrder
	 * @param severity
	 * @param component
	 * @param message
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	List<EpgAlarmActivityLog> getAlaramActivityLogByFilter(int page, int pageSize, String sortField, boolean sortOrder, String severity, String component, long extraInfo, String message, Date startDate, Date endDate);

	/**
	 * Get total count of activity logs within period<br/>
	 * 
	 * @param severity
	 * @param component
	 * @param extraInfo
	 * @param message
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public long getCountAlaramActivityLogByFilter(String severity, String component, long extraInfo, String message, Date startDate, Date endDate);

	/**
	 * Remove activity logs expires before given date.
	 * 
	 * @param before
	 * @return the total count of removed activity logs.
	 */
	public int removeExpiredLogs(Date before);
}
