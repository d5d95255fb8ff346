package com.ericsson.cms.scheduler.conf;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

/**
 * A class to read properties related to the scheduler
 *
 */
public class SchedulerPropertiesReader {
  
  private static final String SCHEDULER_PROPERTIES_GROUP_NAME = 
      "com.ericsson.cms.scheduler";  
    
  private static final String PROPERTY_NAME_LOOKUP_PERIOD_DAYS = 
      "scheduler.nextnjobs.lookupPeriodDays";
  
  private static final String PROPERTY_NAME_MAX_LOOKUPS = 
      "scheduler.nextnjobs.maxLookups";
  
  /**
   * Used when the property is missing, blank, unparsable or the configuration service fails.
   */
  private static final int DEFAULT_LOOKUP_PERIOD_DAYS = 30;
  
  private static final int DEFAULT_MAX_LOOKUPS = 12;
  
  /**
   * get the number of days to look ahead when retrieving upcoming 'N' jobs  
   */
  public static int getLookupPeriodDays() {
    // Any failure, such as a null group, a missing key or a non-numeric value, falls back to 30.
    int lookupPeriodDays = DEFAULT_LOOKUP_PERIOD_DAYS;
    
    try {
      // The value is trimmed before parsing, so surrounding spaces are allowed; no range check is
      // made, so zero or negative values pass through.
      lookupPeriodDays = Integer.parseInt(getConfigurationService().getProperties(
          SCHEDULER_PROPERTIES_GROUP_NAME).get(PROPERTY_NAME_LOOKUP_PERIOD_DAYS).trim());
    } catch (Exception e) {
      // ignore exception and assign default value
    }
    
    return lookupPeriodDays;
  }
  
  
  /**
   * get the maximum number of future executions to return when calculating upcoming
   * 'N' jobs
   */
  public static int getMaxLookups() {
    // Any failure falls back to 12, and parsed values are not range checked.
    int maxLookups = DEFAULT_MAX_LOOKUPS;
    
    try {
      maxLookups = Integer.parseInt(getConfigurationService().getProperties(
          SCHEDULER_PROPERTIES_GROUP_NAME).get(PROPERTY_NAME_MAX_LOOKUPS).trim());
    } catch (Exception e) {
      // ignore exception and assign default value
    }
    
    return maxLookups;
  }
  
  
  /**
   * Looked up on every call rather than cached.
   */
  private static IConfigurationService getConfigurationService () {
    String jndiName = "cms/ConfigurationService/local";
      
    return InjectionUtil.injectInstance(jndiName, 
        IConfigurationService.class);
  }
  
}
