/*
 * Runs one guide-data XML export for a task's partner and lets another caller stop it.
 * exportGuideData writes a start message to both the activity log and the email message list. It
 * then builds a GuideDataExporter from the H2 data source, format, temp folder and partner id,
 * runs it synchronously and logs the elapsed time. stopExportingGuideData shuts down whichever
 * exporter was created last. The application logger must be injected before exportGuideData is
 * called.
 */
package com.ericsson.cms.epgmgmt.export;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.worker.GuideDataExporter;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.utility.time.TimeUtil;

import javax.sql.DataSource;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class EPGExportGuideData implements IEPGExportGuideData {
	
	private static Log logger = LogFactory.getLog(EPGExportGuideData.class);

	@Autowired
	@Qualifier("h2DataSource")
	private DataSource dataSource;
	private IAlarmActivityLogManager applicationLogger;
	/**
	 * Volatile so that stopExportingGuideData, called on another thread while execute runs, sees
	 * the exporter the export thread just assigned. It keeps the most recent exporter even after
	 * that run ends.
	 */
	private volatile GuideDataExporter gde;
	
	/**
	 * Runs outside any transaction, since NOT_SUPPORTED suspends one that is active; the exporter
	 * is handed the data source directly. The call blocks until execute returns.
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void exportGuideData(Task task, ExportETVTypeEnum etvFormat, String tempFolder) throws ExportToXMLException {
		logger.debug("exportGuideData(String, ExportETVTypeEnum, String) - start");
		final String startInfoMsg = String.format("Starting XML generation for publisher %s ", task.getName());		
		applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.EXPORT_TO_XML, startInfoMsg, task.getPartner().getId(), PartnerTypeEnum.Receiver.toString());
		MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.INFO, "", startInfoMsg, PluginLogComponent.EXPORT_TO_XML));
		
		final StopWatch watch = new StopWatch();
		watch.start();
		gde = new GuideDataExporter(etvFormat,tempFolder,dataSource, task.getPartner().getId());
		gde.execute();

		// Elapsed milliseconds are read before the watch is stopped. The finish message is logged
		// only when execute returned normally; an exception skips it.
		logResult(task, watch.getTime());
		watch.stop();

		logger.debug("exportGuideData(String, ExportETVTypeEnum, String) - end");
	}
	
	@Override
	@Transactional
	public void stopExportingGuideData() {
		// The field is null until the first export starts on this instance, so a stop request
		// before then does nothing.
		if(gde==null){
			logger.debug("stopExportingGuideData() - no active GuideDataExporter");
			return;
		}
		gde.shutdown();
	}
	
	/**
	 * Formats the duration with TimeUtil and writes the same "Finished ..." text to both the
	 * activity log and the email message list, mirroring the two start messages.
	 */
	private void logResult(Task task, long duration){
		final String activityLogHead = String.format("XML generation for publisher %s (took %s).", task.getName(), TimeUtil.getTimeTook(duration));
		applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.EXPORT_TO_XML, "Finished "+activityLogHead, task.getPartner().getId(), PartnerTypeEnum.Receiver.toString());
		MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.INFO, "", "Finished "+activityLogHead, PluginLogComponent.EXPORT_TO_XML));
	}
	
	public void setDataSource(DataSource datasource){
		this.dataSource= datasource;
	}
	
	@Autowired
	public void setApplicationLogger(IAlarmActivityLogManager applicationLogger) {
		this.applicationLogger = applicationLogger;
	}
	
}
