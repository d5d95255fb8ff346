package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;

/**
 * EPG Activity log helper. Indicate the module, source id and source type. if the message is not information, it
 * will send as email at the same time.
 *
 */
public class EPGPluginLogger implements IEPGPluginLogger {

  private IActivityLogger activityLogger;

  /**
   * -1 marks that no source id has been set; the value is passed to the activity logger as is.
   */
  private long sourceId = -1L;

  private String sourceType = null;

  /**
   * Leaves activityLogger null; setActvityLogger must be called before any log method, or logging
   * fails with a NullPointerException.
   */
  public EPGPluginLogger() {
    super();
  }

  /**
   * Constructor dependency injection. Inject the activity logger
   *
   * @param activityLogger
   */
  public EPGPluginLogger(IActivityLogger activityLogger) {
    super();
    this.activityLogger = activityLogger;
  }

  /**
   * certainly log the message .Also, if the message is not information , it will send the email at the some time
   *
   * @param severity the severity of the log activity
   * @param description the dedail message
   */
  private void log(PluginLogSeverity severity, String description) {
    // A null description is logged, and mailed, as an empty string.
    activityLogger.log(severity, PluginLogComponent.PLUGIN, getNotNullString(description), this.getSourceId(),
        this.getSourceType());
    // Only warning, error and critical messages are also queued as email alerts; information is
    // written to the activity log only.
    if (severity != PluginLogSeverity.INFORMATION) {
      MessageEntryUtil.addMessage(new MessageEntry(MessageEntryUtil.getEmailAlertLevel(severity), "",
          getNotNullString(description), PluginLogComponent.PLUGIN));
    }
  }

  /**
   * transfer the null message to empty string
   */
  private String getNotNullString(String description) {
    return description == null ? "" : description;
  }

  @Override
  public void logInformation(String description) {
    this.log(PluginLogSeverity.INFORMATION, description);
  }


  public void logWarning(String description) {
    this.log(PluginLogSeverity.WARNING, description);
  }


  public void logError(String description) {
    this.log(PluginLogSeverity.ERROR, description);
  }


  public void logCritical(String description) {
    this.log(PluginLogSeverity.CRITICAL, description);
  }


  public long getSourceId() {
    return sourceId;
  }

  @Override
  public void setSourceId(long sourceId) {
    this.sourceId = sourceId;
  }


  public String getSourceType() {
    return sourceType;
  }

  @Override
  public void setSourceType(String sourceType) {
    this.sourceType = sourceType;
  }

  /**
   * Set the activity logger.
   *
   * @param activityLogger
   */
  public void setActvityLogger(IActivityLogger activityLogger) {
    this.activityLogger = activityLogger;
  }

}
