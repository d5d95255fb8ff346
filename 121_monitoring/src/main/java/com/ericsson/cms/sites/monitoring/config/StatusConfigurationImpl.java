/*
 * Holds one status plug-in's settings as plain mutable fields with no checks, so each getter
 * returns whatever a parser or caller last set, and unset fields stay null, or 0 for the poll
 * interval.
 */
package com.ericsson.cms.sites.monitoring.config;

/**
 * Represents a status plugin configuration.
 */
public class StatusConfigurationImpl implements IStatusPluginConfiguration {
  private String configurationDisplayName;
  /**
   * SingleTaskTimer.translateSingleConfig uses this value as the outer map key, and a reloaded
   * file is applied only when it equals the polling thread's id.
   */
  private String configurationId;
  private String endpointUrl;
  /**
   * After a reload SingleTaskTimer adopts this as its run interval, added to
   * System.currentTimeMillis, so it is in milliseconds.
   */
  private long pollInterval;
  private String tenantId;

  @Override
  public String getConfigurationDisplayName() {
    return configurationDisplayName;
  }

  @Override
  public String getConfigurationId() {
    return configurationId;
  }

  @Override
  public String getEndpointUrl() {
    return endpointUrl;
  }

  @Override
  public long getPollInterval() {
    return pollInterval;
  }

  @Override
  public void setConfigurationDisplayName(String value) {
    configurationDisplayName = value;
  }

  @Override
  public void setConfigurationId(String value) {
    configurationId = value;
  }

  @Override
  public void setEndpointUrl(String value) {
    endpointUrl = value;
  }

  @Override
  public void setPollInterval(long value) {
    pollInterval = value;
  }

@Override
  public String getTenantId() {
    return this.tenantId;
  }

@Override
  public void setTenantId(String value) {
    this.tenantId = value;
  }

  /**
   * Optional MediaRoom account values; each is stored and returned as given and may stay null.
   */
  private String mediaRoomWSUserName;
  private String mediaRoomWSPassword;
  private String mediaRoomWSDomain;

  @Override
  public String getMediaRoomWSUserName() {
    return mediaRoomWSUserName;
  }

  @Override
  public void setMediaRoomWSUserName(String value) {
    mediaRoomWSUserName = value;
  }

  @Override
  public String getMediaRoomWSPassword() {
    return mediaRoomWSPassword;
  }

  @Override
  public void setMediaRoomWSPassword(String value) {
    mediaRoomWSPassword = value;
  }

  @Override
  public String getMediaRoomWSDomain() {
    return mediaRoomWSDomain;
  }

  @Override
  public void setMediaRoomWSDomain(String value) {
    mediaRoomWSDomain = value;
  }
}
