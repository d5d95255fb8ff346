/*
 * Sends a job's exported files to every endpoint of its task in parallel, and optionally archives
 * them to the task's backup endpoint. process collects the files, starts one pool thread per
 * endpoint through executeJob, then shuts the pool down and waits up to the configured timeout.
 * Endpoint failures accumulate in one shared ExecuteStatus, and the job is then marked failed and
 * an EPGFileTransferConnectionException is thrown, after the files have been cleaned up and the
 * pool closed. Archiving uses the same pool and its own status, records file-type archive paths in
 * the base class's daily index, and only logs its outcome.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.processor.exception.EPGFileTransferConnectionException;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.export.distribution.Deliverer;
import com.ericsson.cms.epgmgmt.export.distribution.EndpointFileBuilder;
import com.ericsson.cms.epgmgmt.export.distribution.ExecuteStatus;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.util.FileUtil;
import com.ericsson.cms.epgmgmt.util.ResourceBundleUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.camel.Exchange;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class DistributionProcessor extends BaseFileBackupProcessor {

	private Logger logger = LoggerFactory.getLogger(DistributionProcessor.class);
	/**
	 * In minutes. It bounds the wait for all deliveries, and a tenth of it, rounded down, bounds
	 * the wait for the archive delivery.
	 */
	private int distributionTimeoutWithMinutes = 60;
	private static final String DATE_TIME_FORMAT = "yyyyMMddHHmmss";
	public static final String MESSAGE_TEMPLATE = "Archive the exported file(s) to %s in background.";

	public static final String DEFAULT_ARCHIVED_INDEX_PATH = "/content/epgmanager/archive-index";
	/**
	 * getArchiveIndexPath adds "/export/" to this folder.
	 */
	private String archivedIndexFolder = DEFAULT_ARCHIVED_INDEX_PATH;


	public void setDistributionTimeout(int distributionTimeoutWithMinutes) {
		this.distributionTimeoutWithMinutes = distributionTimeoutWithMinutes;
	}

	public void setArchivedIndexFolder(String archivedIndexFolder) {
		this.archivedIndexFolder = archivedIndexFolder;
	}

	public void process(final Exchange exchange) throws Exception {

		List<File> exportedFiles = getHandledFiles(exchange);
		// The same array is handed to every delivery thread and to the archive delivery.
		final File[] deliverFiles = exportedFiles.toArray(new File[exportedFiles.size()]);

		Job job = getCurrentJob(exchange);
		final Task task = job.getTask();
		// One thread per endpoint. Executors rejects a size of zero, so a task with no endpoints
		// throws IllegalArgumentException here, before the try block and its cleanup.
		ExecutorService threadPool = Executors.newFixedThreadPool(task.getEndpoints().size());

		logFileSetInfo(deliverFiles, task);

		// Replaced by the status from executeJob. If executeJob throws, the catch blocks raise
		// before this placeholder is ever checked.
		ExecuteStatus jobStatus = new ExecuteStatus();

		try {
			jobStatus = executeJob(threadPool, task, deliverFiles);
			// shutdown accepts no new work but lets the queued deliveries, including the archive
			// one, finish within the timeout.
			threadPool.shutdown();
			if (!threadPool.awaitTermination(distributionTimeoutWithMinutes, TimeUnit.MINUTES)) {
				String msg = " The Delivery job cannot finished in " + distributionTimeoutWithMinutes + " minutes , force cancel it now";
				exportLog(task.getPartnerId(), PluginLogSeverity.ERROR, msg);
			    // A timeout only marks the job failed here. The finally block then interrupts any
			    // deliveries still running.
			    setJobFailed(job, msg);
			}
		} catch (InterruptedException e) {
			logger.error("Job is canceled.", e);
			failedJob(job, "Job is canceled.");
		} catch (Exception e) {
			logger.error("Error happend in delivering:", e);
			failedJob(job, ExceptionUtility.getRootExceptionMsg(e));
		} finally {
			// Runs on every path, so the exported files are cleaned up even when the job fails or
			// is cancelled.
			FileUtil.cleanFile(exportedFiles);
			forceCloseThreadPool(threadPool);
		}

		// Checked after the pool has stopped, so it sees the errors from every delivery thread
		// that has finished.
		if (jobStatus.isFailed()) {
			failedJob(job, jobStatus.getErrorMsg());
		}
	}

	/**
	 * Always throws after marking the job, so callers never continue past it.
	 */
	private void failedJob(Job job, String msg) {
		setJobFailed(job, msg);
		throw new EPGFileTransferConnectionException(msg);
	}


	/**
	 * Picks the archive file name in this order: the backup endpoint's own name, then the first
	 * non-empty delivery endpoint name, then the given default. A timestamp is added only in the
	 * fallback cases. For example, with no names set, a default of epg.xml, and appendTimestamp
	 * on, the result is epg-yyyyMMddHHmmss.xml.
	 */
	private String getFileName(Endpoint backupEndpoint, List<Endpoint> endpoints, String defalutFileName) {
		String fileName = backupEndpoint.getFileName();
		logger.debug("backupEndpoint.getFileName() == {}", fileName);
		if (StringUtils.isBlank(fileName)) {
			String sourceFileName = getFileNameFromEndpoint(endpoints);
			sourceFileName = StringUtils.isBlank(sourceFileName) ? defalutFileName : sourceFileName;
			logger.debug("sourceFileName = {}", sourceFileName);
			if (!backupEndpoint.isAppendTimestamp()) {
				logger.debug("return sourceFileName {}", sourceFileName);
				return sourceFileName;
			}
			fileName = formatFileName(sourceFileName);
			logger.debug("sourceFileName AppendTimestamp = {}", fileName);
		}
		return fileName;
	}

	/**
	 * Puts "-", the current 14-digit timestamp and "." between the base name and the extension. A
	 * name without an extension therefore ends with a trailing dot.
	 */
	private String formatFileName(String sourceFileName) {
		return new StringBuffer().append(FilenameUtils.getBaseName(sourceFileName)).
				       append(HYPHEN).
				       append(new SimpleDateFormat(DATE_TIME_FORMAT).
				       format(new Date())).
				       append(POINT).
				       append(FilenameUtils.getExtension(sourceFileName)).toString();
	}

	/**
	 * Called after executeJob has already resolved the date placeholder in the endpoint names, so
	 * a borrowed name carries that resolved time.
	 */
	private String getFileNameFromEndpoint(List<Endpoint> endpoints) {
		for (Endpoint endpoint : endpoints) {
			if (endpoint.getFileName() != null && !endpoint.getFileName().isEmpty()) {
				return endpoint.getFileName();
			}
		}
		return "";
	}

	/**
	 * Makes sure the folder ends with a separator, because folder and file name are later joined
	 * by plain concatenation.
	 */
	private String getFolder(String folder) {
		if (!folder.endsWith(File.separator)) {
			folder += File.separator;
		}
		return folder;
	}


	/**
	 * Changes each endpoint and queues its delivery without waiting. All endpoint deliveries write
	 * into the one jobStatus. Archive problems go into a separate status, so they never fail the
	 * job.
	 */
	private ExecuteStatus executeJob(ExecutorService threadPool, Task task, File[] deliverFiles) {
		final ExecuteStatus jobStatus = new ExecuteStatus();
		for (final Endpoint endpoint : task.getEndpoints()) {

			endpoint.setPartnerId(task.getPartnerId());
			// Replaces the literal ${date:now:yyyyMMddHHmmss} with the current time. Each endpoint
			// gets its own formatter call, so two endpoints can end up with different seconds.
			endpoint.setFileName(endpoint.getFileName().replace("${date:now:"+DATE_TIME_FORMAT+"}",
					new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date())));
			threadPool.execute(new Runnable() {

				@Override
				public void run() {
					deliver(task, endpoint, deliverFiles, jobStatus);
				}
			});
		}

		// Archiving runs on the calling thread up to its future wait, so process reaches shutdown
		// only after that wait ends.
		if (task.getBackupEndpoint() != null) {

			ExecuteStatus archiveStatus = new ExecuteStatus();
			doArchiving(threadPool, task, deliverFiles, archiveStatus);
		}

		return jobStatus;
	}

	private void doArchiving(ExecutorService threadPool, final Task task, final File[] deliverFiles,
			final ExecuteStatus archiveStatus) {
		Endpoint backupEndpoint = task.getBackupEndpoint();
		// Needs at least one exported file, because the first file's name is the last fallback.
		backupEndpoint.setFileName(getFileName(backupEndpoint, task.getEndpoints(), deliverFiles[0].getName()));
		backupEndpoint.setFileName(backupEndpoint.getFileName().replace("${date:now:"+ DATE_TIME_FORMAT +"}",
				new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date())));
		backupEndpoint.setFolder(getFolder(backupEndpoint.getFolder()));
		String backupFolder = backupEndpoint.getFolder();

		logger.debug("backupEndpoint getFolder:{}, getFileName:{}", backupEndpoint.getFolder(), backupEndpoint.getFileName());
		// The generated names set both the count shown in the log message and the paths written to
		// the index.
		String[] finalDestFileNames = new EndpointFileBuilder().createMultiPartFileNames(backupEndpoint.getFileName(), deliverFiles.length);

		final String msg = buildMessage(backupEndpoint, finalDestFileNames.length);

		activityLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.ARCHIVE,
				msg, task.getPartnerId(), PartnerTypeEnum.Receiver.toString());

		// Only file-type backups are indexed, and recordArchiveFilePath checks the type again.
		if (EndpointSchemaEnum.file.equals(backupEndpoint.getEndpointType())) {
			for (String fileName : finalDestFileNames) {
				logger.debug("Add {}{} to archive index", backupFolder, fileName);
				try {
					recordArchiveFilePath(backupEndpoint, backupFolder + fileName);
				} catch (IOException e) {
					String errorMessage = "Some error occurred during update archive file index: " + e.getMessage();
					logger.error(errorMessage);
					activityLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.ARCHIVE,
							errorMessage, task.getPartnerId(), PartnerTypeEnum.Receiver.toString());
					// If writing to the index fails, the archive delivery is skipped entirely, and
					// the job result is unchanged.
					return;
				}
			}
		}

		// Goes to the same fixed pool, so it starts only once one endpoint delivery has freed a
		// thread.
		Future<?> f = threadPool.submit(() -> deliver(task, backupEndpoint, deliverFiles, archiveStatus));

		try {
			// Uses integer division, so 60 gives 6 minutes, and any timeout below 10 gives 0. With
			// 0, the wait fails at once unless the archive delivery is already done, and that is
			// logged as an error. The delivery itself keeps running.
			f.get(distributionTimeoutWithMinutes/10 , TimeUnit.MINUTES);
			if (archiveStatus.isFailed()) {
				activityLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.ARCHIVE,
						"Fail to archive the exported files.", task.getPartnerId(), PartnerTypeEnum.Receiver.toString());
			} else {
				activityLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.ARCHIVE,
						"Done to archive the exported files.", task.getPartnerId(), PartnerTypeEnum.Receiver.toString());
			}
		} catch (Exception e) {
			// Catches timeout, interruption and execution failures alike, and only logs them.
			activityLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.ARCHIVE,
					"Some error occurred in the archive background thread." + e.getMessage(), task.getPartnerId(), PartnerTypeEnum.Receiver.toString());
		}
	}

	/**
	 * Builds the archive log message; multiple files are shown as a numbered range of file names.
	 */
	public String buildMessage(Endpoint backupEndpoint, int fileSize) {
		String folder = backupEndpoint.getFolder();
		String fileName = backupEndpoint.getFileName();
		// For example, 3 files give name-[01..03].ext and 12 give name-[01..12].ext. The folder
		// already ends with a separator, added by doArchiving.
		if (fileSize > 1) {
			String baseName = FilenameUtils.getBaseName(fileName);
			String extName = FilenameUtils.getExtension(fileName);
			String max = fileSize > 9 ? (fileSize + "") : ("0" + fileSize);
			return String.format(MESSAGE_TEMPLATE,
					backupEndpoint.getSchemaAndServerInfo() + folder + baseName + "-[01.." + max + "]." + extName);
		} else {
			return String.format(MESSAGE_TEMPLATE,
					backupEndpoint.getSchemaAndServerInfo() + folder + fileName);
		}
	}

	/**
	 * Runs on a pool thread and never throws a RuntimeException. Every failure is written into the
	 * shared status and the export log instead.
	 */
	private void deliver(Task task, Endpoint endpoint, File[] deliverFiles,
			final ExecuteStatus jobStatus) {

		TransferStatus transferStatus;
		long partnerId = task.getPartnerId();
		try {
			// A missing bean makes Assert throw IllegalArgumentException, which is caught below
			// and recorded like any delivery error.
			Deliverer deliverer = getDeliverer(endpoint.getEndpointType());
			transferStatus = deliverer.transfer(endpoint, deliverFiles);
		} catch (RuntimeException e) {
			StringBuilder errorMessageStringBuilder = new StringBuilder(100);
			errorMessageStringBuilder.append("Some error occurred during deliver,").append(e.getMessage());
			String errorMessage = errorMessageStringBuilder.toString();
			setErrorInfo(jobStatus, partnerId, errorMessage);
			return;
		}

		if (transferStatus.isSuccess()) {
			String msg = "Succeeded to deliver data to Channel[" + endpoint.getQuickURI() + "]";
			exportLog(partnerId, PluginLogSeverity.INFORMATION, msg);
		} else {
			StringBuilder error = new StringBuilder(100);
			String errorMsg = transferStatus.getMsg();
			if (transferStatus.getErrorKey() != null) {
				// A message looked up by error key takes priority over the raw transfer message.
				errorMsg = ResourceBundleUtil.getString(transferStatus.getErrorKey());
			}
			error.append(errorMsg + " Failed to deliver data to Channel[" + endpoint.getQuickURI() + "]");
			if (endpoint.isRetryRequired() && !transferStatus.isFailedToAuth()) {
				// Retry details are added only when the endpoint retries and the failure was not
				// an authentication failure. For example, this adds ". Has retried 3 times in 1500
				// ms".
				error.append(". Has retried " + transferStatus.getRetryCount() + " times in " + transferStatus.getTimeCost() + " ms");
			}
			String errorMessage = error.toString();
			setErrorInfo(jobStatus, partnerId, errorMessage);
		}
	}

	/**
	 * Each error is followed by a newline, so several failed endpoints give one line each in the
	 * message that process passes to failedJob.
	 */
	private void setErrorInfo(final ExecuteStatus jobStatus, long partnerId, String errorMessage) {
		jobStatus.setFailed(true);
		jobStatus.appendErrorInfo(errorMessage);
		jobStatus.appendErrorInfo("\n");
		exportLog(partnerId, PluginLogSeverity.ERROR, errorMessage);
	}

	/**
	 * Called from process's finally block. After a normal wait the pool has already terminated, so
	 * the check makes this do nothing.
	 */
	private void forceCloseThreadPool(ExecutorService threadPool) {
		// shutdownNow interrupts any delivery still running, e.g. after a timeout or when executeJob threw.
		if (threadPool != null && !threadPool.isTerminated()) {
			threadPool.shutdownNow();
		}
	}

	private void logFileSetInfo(File[] deliverFiles, Task task) {
		// Logged only when there are two or more endpoints.
		if (task.getEndpoints().size() <= 1) {
			return;
		}
		String msg = "There are " + task.getEndpoints().size() + " Channels to distribute, " +
				"try to deliver  data file[" + FileUtil.getFileNameSet(deliverFiles) + "] to them one by one now";
		exportLog(task.getPartnerId(), PluginLogSeverity.INFORMATION, msg);
	}

	protected Deliverer getDeliverer(EndpointSchemaEnum endpointType) {
		// The bean name is the type's safe lowercase name followed by "-deliverer". The method is
		// protected, so a subclass can supply another lookup.
		Deliverer deliverer = getBean(endpointType.toLowercaseSafeName() + "-deliverer", Deliverer.class);
		Assert.notNull(deliverer, "Cannot find the Deliverer for the endpoint:" + endpointType);
		return deliverer;
	}

	@Override
	protected String getArchiveIndexPath() {
		// With the default folder this gives /content/epgmanager/archive-index/export/. The
		// trailing slash is needed because the base class appends the day file name directly.
		return this.archivedIndexFolder + "/export/";
	}
}
