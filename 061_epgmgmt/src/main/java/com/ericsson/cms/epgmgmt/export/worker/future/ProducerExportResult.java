package com.ericsson.cms.epgmgmt.export.worker.future;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.utility.time.TimeUtil;

/**
 * Result of a producer task that also reports how many items it filtered and how long that took.
 */
public class ProducerExportResult extends ExportResult {
	private final IAlarmActivityLogManager applicationLogger;

	private final String producerName;

	private long publisherId;
	/**
	 * Set when the object is built, so the elapsed time in logResult counts from construction, not
	 * from the start of the work.
	 */
	private final long startTime = System.currentTimeMillis();

	public ProducerExportResult(boolean result) {
		this("", result);
	}

	public ProducerExportResult(String producerName, boolean result) {
		super(result);
		this.producerName = producerName;
		// Looks the logger bean up from the application context on every construction, so a
		// context must be available when any producer result is created.
		this.applicationLogger = ApplicationContextUtil.getBean("alarmActivityLogManager",
				IAlarmActivityLogManager.class);
	}

	public String getProducerName() {
		return producerName;
	}

	/**
	 * Handling any exception occurred in worker thread, preparing the exception
	 * to throw out of the thread
	 *
	 * @param ex
	 *            the exception
	 */
	public void handleException(final Exception ex) {
		super.handleException(ex, "Producer", producerName);
	}

	public long getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(long publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * A count of zero is reported as a warning reading "No <name> filtered out..."; any other
	 * count is informational, e.g. "42 <name> filtered out...". The message goes to both the
	 * activity log and the message list.
	 */
	public void logResult(long count) {
		PluginLogSeverity logSeverity;
		EmailAlertLevelEnum messageLevel;
		String title;
		if (count == 0) {
			logSeverity = PluginLogSeverity.WARNING;
			messageLevel = EmailAlertLevelEnum.WARNING;
			title = "No";
		} else {
			logSeverity = PluginLogSeverity.INFORMATION;
			messageLevel = EmailAlertLevelEnum.INFO;
			title = String.valueOf(count);
		}

		String msg = String.format("%s %s filtered out of epg receiver data for epg receiver in %s", title, producerName,
				TimeUtil.getTimeTook(System.currentTimeMillis() - startTime));

		// Logs against the current publisher id, which is 0 unless setPublisherId was called
		// first.
		applicationLogger.log(
				logSeverity, PluginLogComponent.EXPORT_TO_XML, msg, getPublisherId(), PartnerTypeEnum.Receiver.toString());

		MessageEntryUtil.addMessage(new MessageEntry(messageLevel, "", msg, PluginLogComponent.EXPORT_TO_XML));
	}

	/**
	 * Reports to the activity log how many items of a data kind (images, translations, series and
	 * seasons, generic entries) the producer loaded for the epg receiver, e.g. "42 image loaded for
	 * epg receiver in ...". Unlike logResult, an empty kind is no warning here: checkResultData
	 * decides that.
	 */
	public void logResultData(long count) {
		String msg = String.format("%d %s loaded for epg receiver in %s", count, producerName,
				TimeUtil.getTimeTook(System.currentTimeMillis() - startTime));
		applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.EXPORT_TO_XML, msg, getPublisherId(),
				PartnerTypeEnum.Receiver.toString());
	}

	/**
	 * An empty data kind becomes a warning on the message list (the job's alert e-mail): "No image
	 * for epg receiver".
	 */
	public void checkResultData(long count) {
		if (count == 0) {
			MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "",
					String.format("No %s for epg receiver", producerName), PluginLogComponent.EXPORT_TO_XML));
		}
	}
}
