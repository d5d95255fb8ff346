/*
 * Runs a guide-data XML export for one publisher and lets a separate call cancel it.
 * exportGuideData builds a GuideDataExporter from the format, temp folder and injected data
 * source, and registers it under the publisher name in a static map shared by every bean instance.
 * It then runs the exporter synchronously and writes start, finish, cancel or error entries to the
 * application log. stopExportingGuideData looks up that name and calls shutdown on the exporter,
 * and the exporting call removes its own entry in finally whatever the outcome.
 */
package com.ericsson.cms.epgmgmt.export;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.worker.GuideDataExporter;
import com.ericsson.cms.epgmgmt.export.worker.future.GEUtil;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.sql.DataSource;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
@Local(IEPGExportGuideData.class)
public class EPGExportGudieData implements IEPGExportGuideData {
	private static final Log logger = LogFactory.getLog(EPGExportGudieData.class);

	/**
	 * Max size of the map of active exporters; once exceeded the eldest entry is dropped.
	 */
	private static final int maxMapSize = 50;

	/**
	 * Static, so shared by every bean instance; insertion order lets removeEldestEntry drop the
	 * oldest export once more than 50 are held. Access is synchronized.
	 */
	private static Map<String, GuideDataExporter> activeEPGExporters = Collections.synchronizedMap(new LinkedHashMap<String, GuideDataExporter>() {
		private static final long serialVersionUID = 1L;
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, GuideDataExporter> eldest) {
			// Returning true after an insert pushes the size to 51 drops the earliest-inserted
			// publisher, so stopExportingGuideData no longer finds that exporter.
			return size() > maxMapSize;
		}
	});

	@EJB private IAlarmActivityLogManager applicationLogger;
	@Resource(mappedName = "java:/epgmanager") DataSource datasource;

	/**
	 * The export runs with no container transaction; the exporter is handed the data source
	 * directly.
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@Override
	public void exportGuideData(String publisherName, ExportETVTypeEnum etvFormat, String tempFolder) 
			throws ExportToXMLException {
		logger.debug("exportGuideData(String, ExportETVTypeEnum, String) - start");

		// Log high level export data
		long startTime = System.currentTimeMillis();
		try {
			applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.EXPORT_TO_XML, 
					String.format("Starting XML generation for publisher %s ", publisherName));
			
			GuideDataExporter gde = new GuideDataExporter(etvFormat, tempFolder, datasource);
			
			// A put under a name already present replaces the earlier exporter, so a stop reaches
			// only the newest one.
			activeEPGExporters.put(publisherName, gde);
			boolean result = gde.execute();
			// A false result writes no finish entry and the method still returns normally.
			if (result) {
				applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.EXPORT_TO_XML, 
					String.format("Finished XML generation for publisher %s (took %s)", publisherName,
							GEUtil.getTimeTook(System.currentTimeMillis() - startTime)));
			}
		} catch (Exception ex) {
			// The root-cause message check also matches interrupts wrapped in other exceptions;
			// such a run is logged as canceled and not rethrown, so the caller returns normally.
			if (ex instanceof InterruptedException || 
					ExceptionUtils.getRootCauseMessage(ex).contains("InterruptedException")) {
				logger.warn("exportGuideData(String, ExportETVTypeEnum, String) - " +
					PluginLogComponent.EXPORT_TO_XML.toString() + " was interrupted");
				
				applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.EXPORT_TO_XML, 
						String.format("Canceled XML generation for publisher %s (took %s)", publisherName,
								GEUtil.getTimeTook(System.currentTimeMillis() - startTime)));
			} else {
				logger.error("exportGuideData(String, ExportETVTypeEnum, String) - " +
					PluginLogComponent.EXPORT_TO_XML.toString(), ex);
				
				applicationLogger.log(PluginLogSeverity.CRITICAL, PluginLogComponent.EXPORT_TO_XML, 
						String.format("Error found during XML generation for publisher %s. Check for string '%s' in jboss log for more details. Reason for failure: %s", publisherName,
						PluginLogComponent.EXPORT_TO_XML.toString(), ex.getLocalizedMessage()));
				
				// Every other failure is logged as critical and rethrown to the caller wrapped in
				// ExportToXMLException.
				throw ExportToXMLException.wrapper(ex.getMessage(), ex);
			}
		} finally {
			activeEPGExporters.remove(publisherName);
		}
		logger.debug("exportGuideData(String, ExportETVTypeEnum, String) - end");
	}

	@Override
	public void stopExportingGuideData(String publisherName) {
		// Trying to obtain object from list of active exporters
		//   - when found interrupt GuideDataExporter
		//   - when not found perform nothing
		GuideDataExporter gde = activeEPGExporters.get(publisherName);
		// An unknown or already finished publisher name is a no-op.
		if (gde == null) {
			logger.debug("stopExportingGuideData() - no active GuideDataExporter");
			return;
		}
		gde.shutdown();
		activeEPGExporters.remove(publisherName);
	}

}
