/*
 * Runs a provider (ingest) or publisher (export) plugin for the task named by a Camel exchange.
 * Each entry point loads the task, checks that its EPG format exists and is active, and loads the
 * plugin jar through PluginFactory into the shared plugin field. It then attaches a partner-scoped
 * logger and, for ManagementFeature plugins, a data source, job id and status monitor. Next it
 * builds the property list: the plugin's own properties, plus partner id, task id and log path,
 * filled with the task's configured values. A provider turns the grouped input files into one ETV
 * file. A publisher turns the ETV body file into an export file, makes that file the new exchange
 * body and deletes the ETV file. cancel and isCancellable act on whichever plugin the latest
 * execute call stored.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.ThreadLocalProgressMonitor;
import com.ericsson.cms.epgmgmt.service.IConfigurationManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.cms.epgmgmt.utility.misc.EpgFormatUtil;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.ManagementFeature;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.StatusMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.camel.Exchange;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PluginExecutor {
	/**
	 * Handed only to ManagementFeature plugins. It is not autowired, so if setDataSource is never
	 * called those plugins receive null.
	 */
	private DataSource ds;
	/**
	 * Overwritten by every execute call and read by injectPlugin, cancel and isCancellable.
	 */
	private IEPGManagerPlugin plugin;

	private ITaskManager taskManager;

	private IEPGMetadataManager metadataManager;

	private IConfigurationManager configurationManager;

	private static final Log LOGGER = LogFactory.getLog(PluginExecutor.class);

	/**
	 * Expects the exchange to carry the job property and the CamelGroupedExchange list. Failures
	 * in getTask, getPlugin, injectPlugin, file extraction or directory creation happen before the
	 * try, so they propagate without logError or wrapping.
	 */
	public void executePluginForProvider(Exchange exchange, String etvFileLocation) {

		Task task = getTask(exchange);

		IEPGManagerProvider ingestPlugin = (IEPGManagerProvider) getPlugin(task);

		// injectPlugin method need the value of plugin
		plugin = ingestPlugin;
		// set logger for plugin and pass management parameters
		injectPlugin(exchange);
		List<File> inputFiles = extractFilesFromExchange(exchange);

		makeParentFile(etvFileLocation, task);
		try {
			// The extension properties are appended to the list the plugin itself returned.
			List<PluginProperty> ppList = ingestPlugin.getProperties();
			// extension properties: partner id, task id and plugin log path
			ppList.addAll(createExtenionPluginProperty(task, true));

			// Only values whose framework format matches the task's format are copied, and they
			// are matched onto ppList by property name.
			EpgFormat format = metadataManager.getEpgFormat(task);
			List<PluginPropertyValue> props = filterProperty(task.getPluginPropertyValues(), format.getId());
			setPluginProperties(props, ppList);

			LOGGER.trace(String.format("Execute plugin for %s with %d plugin properties and %d files.",
					task.toString(), ppList.size(), inputFiles.size()));

			ingestPlugin.toETVFormat(inputFiles, etvFileLocation, ppList);

		} catch (EPGPluginException e) {
			logError(task, e);
			throw e;
		} catch (Throwable t) {
			String msg = logError(task, t);
			throw new PluginFrameworkException(msg, t);
		}
	}

	/**
	 * Executes a Publisher Plugin for specified input/output files.
	 * 
	 * @param exchange
	 *            the Exchange that contains additional data for the task.
	 * @param epgFileLocation
	 *            the name of the export file.
	 */
	public void executePluginForPublisher(Exchange exchange, String epgFileLocation) {

		// The body must be a File; any other body type fails here, outside the try block.
		String etvFileLocation = ((File) exchange.getIn().getBody()).getAbsolutePath();

		// check input params
		validatePublisherParameters(etvFileLocation);

		Task exportTask = getTask(exchange);

		IEPGManagerPublisher exportPlugin = (IEPGManagerPublisher) getPlugin(exportTask);

		plugin = exportPlugin;

		injectPlugin(exchange);// set logger for plugin and pass management
								// parameters

		try {
			// Unlike the provider path, this call sits inside the try, so a failure to create the
			// directory is logged through logError.
			makeParentFile(epgFileLocation, exportTask);

			List<PluginProperty> ppList = exportPlugin.getProperties();

			ppList.addAll(createExtenionPluginProperty(exportTask, false));

			EpgFormat format = metadataManager.getEpgFormat(exportTask);
			List<PluginPropertyValue> props = filterProperty(exportTask.getPluginPropertyValues(), format.getId());

			setPluginProperties(props, ppList);
			LOGGER.trace(
					String.format("Execute plugin for %s with %d plugin properties, input file name %s ,output file name %s ",
							exportTask.toString(), ppList.size(), etvFileLocation, epgFileLocation));

			exportPlugin.fromETVFormat(etvFileLocation, epgFileLocation, ppList);

			// A plugin that returns normally without writing the output file still fails the step,
			// through the catch blocks below.
			checkPublisherResult(epgFileLocation, exportTask);

			// The export file becomes the body and the CamelFileName header, so the next route
			// step sees the new file. The ETV input is deleted only on success, and deleteQuietly
			// ignores deletion failures.
			exchange.getIn().setBody(new File(epgFileLocation));
			exchange.getIn().setHeader("CamelFileName", epgFileLocation);
			FileUtils.deleteQuietly(new File(etvFileLocation));
		} catch (EPGPluginException e) {
			logError(exportTask, e);
			throw e;
		} catch (Throwable t) {
			String msg = logError(exportTask, t);
			throw new PluginFrameworkException(msg, t);
		}

	}

	/**
	 * Builds three extra properties, with the same string as both value arguments. For example, a
	 * provider task with partner id 42 and task id 7 gives PROVIDER_ID "42", TASK_ID "7" and
	 * PLUGIN_LOG_PATH from configuration.
	 */
	private List<PluginProperty> createExtenionPluginProperty(Task task, boolean isProvider) {
		List<PluginProperty> pps = new ArrayList<PluginProperty>();
		String partnerTypeKey = "PUBLISHER_ID";
		if (isProvider) {
			partnerTypeKey = "PROVIDER_ID";
		}
		String partnerIdStr = String.valueOf(task.getPartner().getId());
		PluginProperty partnerIdProperty = new PluginProperty(partnerTypeKey, partnerIdStr, partnerIdStr, "", "", "",
				"");
		pps.add(partnerIdProperty);

		String taskId = String.valueOf(task.getId());
		PluginProperty taskIdProperty = new PluginProperty("TASK_ID", taskId, taskId, "", "",
				"", "");

		pps.add(taskIdProperty);

		String pluginPath = getConfigPluginSeparatedLogPath();
		PluginProperty pluginPathProperty = new PluginProperty("PLUGIN_LOG_PATH", pluginPath,
				pluginPath, "", "", "", "");
		pps.add(pluginPathProperty);

		return pps;
	}

	/**
	 * Keeps a value only when the framework format derived from its property id equals the one
	 * derived from formatId. An empty input gives an empty result.
	 */
	private List<PluginPropertyValue> filterProperty(List<PluginPropertyValue> props, String formatId) {
		List<PluginPropertyValue> result = new ArrayList<PluginPropertyValue>();
		String passingFrameworkFromatId = EpgFormatUtil.getFrameworkFormat(formatId);
		for (PluginPropertyValue prop : props) {
			String pluginPropertyId = prop.getPluginProperty().getId();
			String frameworkFromatId = EpgFormatUtil.getFrameworkFormat(pluginPropertyId);
			if (frameworkFromatId.equals(passingFrameworkFromatId)) {
				result.add(prop);
			}
		}
		return result;
	}

	/**
	 * Extract files list from exchange.
	 * 
	 * @param exchange
	 *            the exchange object from which extract those files.
	 * @return a List of extracted file object.
	 */
	private List<File> extractFilesFromExchange(Exchange exchange) {
		// Each grouped exchange must carry a CamelFileNameProduced header naming an existing file.
		// The first bad entry aborts the whole batch; otherwise the files keep the group's order.
		@SuppressWarnings("unchecked")
		List<Exchange> grouped = exchange.getProperty("CamelGroupedExchange", List.class);
		List<File> inputFiles = new ArrayList<File>(grouped.size());
		for (Exchange eachExchange : grouped) {
			String epgFileLocation;

			epgFileLocation = eachExchange.getIn().getHeader("CamelFileNameProduced", String.class);
			if (StringUtils.isEmpty(epgFileLocation) || !new File(epgFileLocation).exists()) {
				String msg = " Input file location " + epgFileLocation + " invalid";
				LOGGER.error(msg);
				throw new PluginFrameworkException(msg);
			} else {
				inputFiles.add(new File(epgFileLocation));
			}
		}
		return inputFiles;
	}

	/**
	 * An INGEST task loads a provider, and every other task type loads a publisher. PluginFactory
	 * returns null when the jar yields no service or loading fails, and that becomes an
	 * EPGPluginException.
	 */
	private IEPGManagerPlugin getPlugin(Task task) {
		EpgFormat format = metadataManager.getEpgFormat(task);
		File file = new File(format.getJarName());
		IEPGManagerPlugin epgProvider = null;

		if (task.getType() == TaskTypeEnum.INGEST) {
			epgProvider = PluginFactory.getProviderPlugin(file);
		} else {
			epgProvider = PluginFactory.getPublisherPlugin(file);
		}

		if (epgProvider == null) {
			throw new EPGPluginException(" PluginFactory returned null for " + format);
		} else {
			return epgProvider;
		}
	}

	/**
	 * Rejects, in order: an unknown task id, a task without an EPG format, and a format that is
	 * not active.
	 */
	private Task getTask(Exchange exchange) {
		long taskId = RouteBuilderUtils.getTaskId(exchange);
		Task task = taskManager.getTask(taskId);
		if (task == null) {
			throw new EPGPluginException(" Can not find task.");
		}
		EpgFormat epgFormat = metadataManager.getEpgFormat(task);
		if (epgFormat == null) {
			throw new EPGPluginException(
					String.format(" Can not find epgFormat for partner(id=%d). ", task.getId()));
		}
		if (!epgFormat.isActive()) {
			throw new EPGPluginException(" The plugin has been deactivated! " + epgFormat.getFormatName());
		}
		return task;
	}

	/**
	 * Method validates input parameters for the Plugin execution (filenames).
	 * 
	 * @param etvFileLocation
	 *            name of the input file.
	 */
	private void validatePublisherParameters(String etvFileLocation) {
		// Rejects null, blank or whitespace-only paths, and paths that do not exist.
		if (etvFileLocation == null || etvFileLocation.trim().equals("") || !new File(etvFileLocation).exists()) {
			throw new PluginFrameworkException(" Input file location " + etvFileLocation + " invalid");
		}

	}

	private void checkPublisherResult(String epgFileLocation, Task task) {
		if (!new File(epgFileLocation).exists()) {
			throw new PluginFrameworkException(
					"Plugin for Publisher " + task + " did not create output file - " + epgFileLocation);
		}
	}

	/**
	 * For partner "P", task "T" and message "boom", this gives "Failed to execute plugin for [P:T]
	 * boom".
	 */
	private String logError(Task task, Throwable t) {
		String msg = String.format("Failed to execute plugin for [%s:%s] %s", task.getPartner().getName(),
				task.getName(), t.getMessage());
		LOGGER.error(msg, t);
		return msg;
	}

	// Collection source, List dest
	private void setPluginProperties(Collection<?> values, List<PluginProperty> ppList) {
		// Each value sets the first property whose name matches; values with no match are ignored.
		// Elements that are not PluginPropertyValue cause a ClassCastException.
		for (Object ppv : values) {
			PluginPropertyValue value = (PluginPropertyValue) ppv;
			for (PluginProperty pp : ppList) {
				if (pp.getName().equals(value.getPluginProperty().getPropertyName())) {
					pp.setConfiguredValue(value.getValue());
					break;
				}
			}
		}
	}

	/**
	 * Replaces the default logger that PluginFactory attaches, whose source id is -1, with one
	 * tagged with the partner id and partner type of the job's task.
	 */
	private void injectPlugin(Exchange exchange) {
		IJob job = (IJob) exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
		EPGPluginLogger logger = new EPGPluginLogger();
		logger.setSourceId(job.getTask().getPartner().getId());
		logger.setSourceType(job.getTask().getPartner().getPartnerType().toString());
		plugin.setLogger(logger);
		if (plugin instanceof ManagementFeature) {
			ManagementFeature mgmtFeature = (ManagementFeature) plugin;
			mgmtFeature.setDataSource(ds);
			mgmtFeature.setJobId(job.getId());
			mgmtFeature.setStatusMonitor(new PluginExecutionMonitor());
		}
	}

	/**
	 * Does nothing when no plugin is loaded or the plugin lacks ManagementFeature.
	 */
	public void cancel() {
		if (plugin instanceof ManagementFeature) {
			((ManagementFeature) plugin).cancel();
		}
	}

	/**
	 * Returns true for plugins without ManagementFeature and before any plugin is loaded.
	 * ManagementFeature plugins must put isCanCancelPluginKey in their status map, or this throws.
	 */
	public boolean isCancellable() {
		Boolean isCancellable = true;
		if (plugin instanceof ManagementFeature) {
			Map<String, Object> status = ((ManagementFeature) plugin).getPluginStatus();
			isCancellable = (Boolean) status.get("isCanCancelPluginKey");
			if (isCancellable == null) {
				throw new EPGPluginException(" Invalid plugin. \"isCanCancelPluginKey\" should be implemented.");
			}
		}
		return isCancellable;
	}

	// Status monitor handed to plugins to report progress and warnings
	private final class PluginExecutionMonitor implements StatusMonitor {

		/**
		 * Set progress.
		 * 
		 * @param percentage
		 *            percentage of the progress.
		 */
		public void setProgress(int percentage) {
			// Passes the percentage through unchanged; no range check is made here.
			ThreadLocalProgressMonitor.reportProgress(percentage);
		}

		public void addWarningMessage(String warningMessage) {
			// Each plugin warning becomes a WARNING message entry under the PLUGIN component, with
			// an empty second field.
			MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", warningMessage,
					PluginLogComponent.PLUGIN));
		}

	}

	/**
	 * Also used for publisher output paths. A bare file name has no parent and an existing
	 * directory needs nothing; only a failed mkdirs throws.
	 */
	private void makeParentFile(String etvFileLocation, Task task) {
		File parentDir = new File(etvFileLocation).getParentFile();
		if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
			throw new PluginFrameworkException(String.format("Failed to create %s for %s", parentDir, task.toString()));
		}
	}

	private String getConfigPluginSeparatedLogPath() {
		// A missing, empty or whitespace-only setting falls back to the fixed folder below.
		String logFolder = configurationManager.getConfigStringValue("pluginSeparatedLogPath");
		if (StringUtils.isBlank(logFolder)) {
			logFolder = "/opt/sysavio/cms/log/epg/roviplugin/";
		}
		return logFolder;
	}

	public DataSource getDataSource() {
		return ds;
	}

	public void setDataSource(DataSource ds) {
		this.ds = ds;
	}

	/**
	 * Task lookups depend on this; it and the other two managers are wired by Spring.
	 */
	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	@Autowired
	public void setMetadataManager(IEPGMetadataManager metadataManager) {
		this.metadataManager = metadataManager;
	}

	@Autowired
	public void setConfigurationManager(IConfigurationManager configurationManager) {
		this.configurationManager = configurationManager;
	}

}
