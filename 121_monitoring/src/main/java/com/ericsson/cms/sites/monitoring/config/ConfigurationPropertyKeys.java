package com.ericsson.cms.sites.monitoring.config;

/**
 * Enum that handles all properties file keys defined for configuration.
 */
public enum ConfigurationPropertyKeys {
  CONFIGURATION_DISPLAY_NAME, 
  CONFIGURATION_ID, 
  ENDPOINT_URL, 
  POLL_INTERVAL, 
  /**
   * These names are the keys the properties parsers look up.
   */
  TENANT_ID,
  /** SCOM plug-in: how often a status file still being copied is checked again. */
  FILE_COPY_COMPLETION_CHECK_INTERVAL,
  /** MediaRoom plug-ins: the NTLM account of the MediaRoom OSS web services. */
  MEDIAROOM_USERNAME,
  MEDIAROOM_PASSWORD,
  MEDIAROOM_DOMAIN,
}
