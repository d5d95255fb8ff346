/*
 * Camel poll strategy that reports on each poll of a file consumer run for one ingest job. After a
 * poll, commit first reports and clears any done files the endpoint recorded as missing. Then, if
 * nothing was polled, it logs a warning to the log, the activity log and the alert messages and
 * raises the noFileFound flag that callers read through isNoFileFound. A poll failure goes to
 * rollback, which logs the error and marks the job failed. The job must be set through setJob
 * before polling, since both paths read the task from it; the activity logger is optional.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.EpgDoneFileRecorder;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatusBuilder;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RegexUtil;

import java.io.File;
import java.util.List;

import org.apache.camel.Consumer;
import org.apache.camel.Endpoint;
import org.apache.camel.component.file.GenericFileEndpoint;
import org.apache.camel.impl.DefaultPollingConsumerPollStrategy;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 *FileRetrivingPollStrategy.
 * 
 */
public class FileRetrivingPollStrategy extends DefaultPollingConsumerPollStrategy {

	private static final Logger logger = LoggerFactory.getLogger(FileRetrivingPollStrategy.class);

	private IActivityLogger activityLogger;

	/**
	 * Once set it stays true for this instance; nothing resets it.
	 */
	private boolean noFileFound = false;
	/**
	 * Job.
	 */
	private Job thisJob;

	/**
	 * FileRetrivingPollStrategy Constructor.
	 */
	public FileRetrivingPollStrategy() {
	}

	/**
	 * setJob.
	 * 
	 * @param job
	 *            the job
	 */
	public void setJob(final Job job) {
		this.thisJob = job;
	}

	/** {@inheritDoc} */
	@Override
	public void commit(final Consumer consumer, final Endpoint endpoint, final int polledMessages) {
		checkIfFailedOnMissingDoneFile(endpoint);
		if (polledMessages == 0) {
			logNoFileFound(endpoint);
			noFileFound = true;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean rollback(final Consumer consumer, final Endpoint endpoint, final int retryCounter, final Exception cause) throws Exception {
		logFailToDownloadExeption(cause);
		// Returning false tells Camel not to retry the poll at once; the job is already marked
		// failed.
		return false;
	}

	private void logNoFileFound(final Endpoint endpoint) {
		// The channel shown is the endpoint URI without its query plus the file name or include
		// pattern; the cast assumes a file endpoint.
		final String infoStr = String.format(
				"No matched files found for Task%s at Channel[%s].",
				getTaskIdentify(), removeQuery(endpoint.getEndpointUri())
						+ File.separatorChar
						+ getFileName((GenericFileEndpoint<?>) endpoint));

		logger.warn(infoStr);
		logActivityLog(PluginLogSeverity.WARNING, infoStr);
		MessageEntryUtil.addMessage(new MessageEntry(
				EmailAlertLevelEnum.WARNING, StringUtils.EMPTY, infoStr, PluginLogComponent.INGEST));
	}

	/**
	 * Prefers the endpoint's fixed file name, then its include regex shown in readable form, else
	 * an empty string.
	 */
	private String getFileName(final GenericFileEndpoint<?> endpoint) {
		if (endpoint.getFileName() != null) {
			return endpoint.getFileName().toString();
		}

		if (StringUtils.isNotBlank(endpoint.getInclude())) {
			return RegexUtil.toReadableStyle(endpoint.getInclude());
		}

		return StringUtils.EMPTY;
	}

	private void logFailToDownloadExeption(final Exception ex) {
		final TransferStatus status = TransferStatusBuilder.createConnectionError(ex);
		String getEndPointIdentify = thisJob.getTask().getEndpoint().getQuickURI();
		
		String remark = status.getMsg() + " when retriving file on Channel [" + getEndPointIdentify + "]";
		logger.error(remark);
		
		MessageEntryUtil.addMessage(new MessageEntry(
				EmailAlertLevelEnum.ERROR, StringUtils.EMPTY, remark, PluginLogComponent.INGEST));

		thisJob.buildErrorInfo(ex);
		thisJob.setStatus(JobStatusEnum.FAILDED);
		

	}

	private void checkIfFailedOnMissingDoneFile(final Endpoint endpoint) {
		// Only endpoints that record missing done files are checked; the list is cleared after
		// reporting so the next poll does not report the same names again.
		if (endpoint instanceof EpgDoneFileRecorder) {
			final List<String> missingDoneFileList = ((EpgDoneFileRecorder) endpoint).getDoneFileMissingList();

			if (!CollectionUtils.isEmpty(missingDoneFileList)) {
				StringBuilder message = new StringBuilder(50);
				message.append("No done files [").append(StringUtils.join(missingDoneFileList, ", ")).append("]")
						.append(" found for Task ")
						.append(getTaskIdentify())
						.append(".");
				logger.warn(message.toString());
				logActivityLog(PluginLogSeverity.ERROR, message.toString());
				((EpgDoneFileRecorder) endpoint).cleanupDoneFileMissingList();
			}
		}
	}

	private void logActivityLog(final PluginLogSeverity serverity, final String msg) {
		// Without an activity logger the message goes only to the regular log.
		if (activityLogger == null) {
			return;
		}
		activityLogger.log(serverity, PluginLogComponent.INGEST, msg, thisJob.getTask().getPartnerId(), thisJob.getTask().getPartner().getPartnerType().toString());
	}

	private String getTaskIdentify() {
		return thisJob.getTask().getTaskIdPhase();
	}

	public void setApplicationLogger(final IActivityLogger applicationLogger) {
		this.activityLogger = applicationLogger;
	}
	
	private String removeQuery(String uri) {
		// E.g. "file:in?delete=true" becomes "file:in"; a URI with no '?' is returned unchanged.
		int index = uri.indexOf('?');
		return index == -1 ? uri : uri.substring(0, index);
	}

	public boolean isNoFileFound() {
		return noFileFound;
	}

	
	

}
