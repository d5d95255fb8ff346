package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.enumeration.AALSortPropety;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.filter.AlarmActivityLogCriteria;

import java.util.List;

import javax.ejb.Local;

import org.apache.camel.Exchange;

/**
 * Local EJB view for writing and reading alarm activity log entries.
 */
@Local
public interface IAlarmActivityLogManager {

	void log(PluginLogSeverity severity, PluginLogComponent component, String message);
	
	public void create(EpgAlarmActivityLog alarmActivityLog) ;

	/**
	 * Get complete list of {@link EpgAlarmActivityLog} entities from Activity Alarm Log table in data 
	 * base.
	 * This method will return all the records from the data base.
	 * 
	 * This method should not be used in conjunction with AAL UI page, because
	 * it would result in high memory foot print if there are lot of entries in
	 * AAL table.
	 * 
	 * @return  {@link List} of complete list of {@link EpgAlarmActivityLog} entities.
	 */
	public List<EpgAlarmActivityLog> getCompleteAlarmActivityLog();

	/**
	 * Paged query: first is the starting record index and pageSize the maximum returned, sorted by
	 * the given property and direction.
	 */
	public List<EpgAlarmActivityLog> getAlaramActivityLogByFilter(
			AlarmActivityLogCriteria criteria, int first, int pageSize,
			AALSortPropety property, boolean isAscending);

	/**
	 * Counts entries matching the same criteria as the paged query, for computing page totals.
	 */
	public long getCountAlaramActivityLogByFilter(
			AlarmActivityLogCriteria criteria);

	/**
	 * Each createXxxErrorLog method records a failure taken from the given Camel exchange for one
	 * processing stage.
	 */
	void createPluginFrameworkErrorLog(Exchange exchange);

	void createIngestErrorLog(Exchange exchange);

	void createMergeErrorLog(Exchange exchange);

	void createExportToStagingErrorLog(Exchange exchange);

	void createExportToXMLErrorLog(Exchange exchange);

	void createWorkflowErrorLog(Exchange exchange);

	void createNormalizationErrorLog(Exchange exchange);
	
	void createValidationErrorLog(Exchange exchange);

	void create(PluginLogComponent component, String message);

}
