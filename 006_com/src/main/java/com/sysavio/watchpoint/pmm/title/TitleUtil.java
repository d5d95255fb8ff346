package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Static helpers shared by title handling. The partner and configuration services are held in
 * static fields, so a setter call affects every caller in the JVM.
 */
public class TitleUtil {

	private static final String CONTENT_MGMT_UI_GROUP = "com.ericsson.cms.contentmgmt.ui";

	private static final String CASE_SENSITIVE_FILE_MAPPING = "ContentComponent.TitleView.CaseSensitiveFileMapping";
	private static final String CASE_SENSITIVE_PROVIDER_ID = "ContentComponent.TitleView.ProviderIdCaseSensitive";
	
	private static final String APPLICATION_METRICS = "application-metrics";
	
	private static IConfigurationService configurationService;
	
	/**
	 * Looked up once when the class is initialised. setPartnerManagement replaces it for all later
	 * metric lines.
	 */
	private static IPartnerManagement partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	
	private static Logger logger = Logger.getLogger(TitleUtil.class);
	
	private static Logger metricsLogger = Logger.getLogger("cms-application-metrics");
	
	/**
	 * Hidden default constructor for static utility class
	 */
	private TitleUtil() {
	}

	public static void setPartnerManagement(IPartnerManagement partnerManagement) {
		TitleUtil.partnerManagement = partnerManagement;
	}
	
	public static void setLogger(Logger logger) {
		TitleUtil.metricsLogger = logger;
	}
	
	/**
	 * This method will calculate the Aggregated Distribution Status of the Title based on the list of Distribution Status of all the submitted Sites.
	 * 
	 * @param sitesDistributionStatusMap
	 * @return
	 */
	public static TitleDistributionStatus getAggregatedDistributionStatus(Map<String, String> sitesDistributionStatusMap) {

		// With no sites, the result is NONE rather than WAITING.
		if (sitesDistributionStatusMap == null || sitesDistributionStatusMap.size() == 0) {
			return TitleDistributionStatus.NONE;
		}

		boolean foundFailed = false;
		int distributedStatusCount = 0;
		// Go Through Site Distribution Status List
		for (String distributionStatus : sitesDistributionStatusMap.values()) {
			// go Through Site Distribution Status List, Bail Out Immediately, if find any "InProgress" Status
			if (TitleDistributionStatus.IN_PROGRESS.toString().equals(distributionStatus)) {
				// IN_PROGRESS takes precedence over everything, even a FAILED site seen earlier in
				// the loop. Next comes FAILED, then DISTRIBUTED, then WAITING.
				return TitleDistributionStatus.IN_PROGRESS;
			}

			// Look for a Failed status to look out for or distributed status to count
			if (TitleDistributionStatus.FAILED.toString().equals(distributionStatus)) {
				foundFailed = true;
			}
			if (TitleDistributionStatus.DISTRIBUTED.toString().equals(distributionStatus)) {
				distributedStatusCount++;
			}
		}

		// No site is in progress; any failed site makes the aggregated status FAILED.
		if (foundFailed) {
			return TitleDistributionStatus.FAILED;
		}

		// The title is DISTRIBUTED only when every site is distributed.
		if (sitesDistributionStatusMap.size() == distributedStatusCount) {
			return TitleDistributionStatus.DISTRIBUTED;
		}

		// if not everything has been reviewed and no statuses of in_progress, failed, or all distributed we can assume waiting for anything remaining.
		return TitleDistributionStatus.WAITING;

	}

	/**
	 * Get field value from a collection of metadata fields
	 * 
	 * @param fields
	 *            collection of metadata fields
	 * @param fieldName
	 *            field name
	 * @param sectionName
	 *            path of the asset the field must belong to; ignored when blank
	 * @return returns the field value
	 */
	public static String getMetadataValue(Collection<Field> fields, String fieldName, String sectionName) {
		// The first field matching by xpath (ignoring case) and, if given, by parent asset path
		// (ignoring case) wins. A null collection throws. No match returns "" rather than null.
		for (Field f : fields) {
			if (f.getTtvXPath().equalsIgnoreCase(fieldName)) {
				if (sectionName == null || sectionName.trim().length() < 1) {
					return f.getValue();
				} else {
					if (f.getParentAsset().getPath().equalsIgnoreCase(sectionName)) {
						return f.getValue();
					}
				}

			}
		}
		return "";
	}

	/**
	 * Resolves the path of the file asset
	 * 
	 * @param asset
	 *            - file asset
	 * @return - full path of the file asset
	 */
	public static String getFileName(Asset asset) {
		// A missing URL field and a blank URL value both yield null. Callers only have to test for
		// null.
		Field fileNameField = asset.getFirstField(FieldName.URL.toString());
		String fileName = fileNameField != null ? fileNameField.getValue() : null;
		if (fileName != null) {
			fileName = fileName.trim();
			if (fileName.length() == 0) {
				fileName = null;
			}
		}

		return fileName;
	}

    /**
     * Returns all the advanced Content Management User Interface settings
     * 
     * @return Map of Advance Cortex UT settings
     */
    public static Map<String, String> getContentMgmtUTSettings() {
    	// The group is read from the configuration service on every call. Nothing is cached here,
    	// so setting changes apply at once.
    	IConfigurationService configurationService = getConfigurationService();
    	return configurationService.getProperties(CONTENT_MGMT_UI_GROUP);
    }
	
    
	/**
	 * Determines if provider Id is case sensitive from the Cortex appsetting
	 * 
	 * @return true/false of the Case Sensitive provider Id
	 */
	public static boolean isProviderIdCaseSensitive() {
		Map<String, String> progSettings = getContentMgmtUTSettings();
		// A missing or non-"true" setting parses as false. Provider IDs are therefore compared
		// ignoring case by default.
		return Boolean.parseBoolean(progSettings.get(CASE_SENSITIVE_PROVIDER_ID));
	}

	/**
	 * providerId1 must not be null. A null providerId2 just compares as not equal.
	 */
	public static boolean compareProviderId(String providerId1, String providerId2, boolean isCaseSensitive) {
	    return isCaseSensitive ? providerId1.equals(providerId2) : providerId1.equalsIgnoreCase(providerId2);
	}
	
	/**
	 * Compares the two File assets names based on the Cortex Appsetting
	 * 
	 * @param name1
	 * @param name2
	 * @return true/false after the comparison of the file names
	 */
	public static boolean compareFileNames(String name1, String name2) {
		// Same default as the provider ID: absent setting means names are compared ignoring case.
		Map<String, String> progSettings = getContentMgmtUTSettings();
		String settingValue = progSettings.get(CASE_SENSITIVE_FILE_MAPPING);
		boolean isCaseSensitive = Boolean.parseBoolean(settingValue);
		return isCaseSensitive ? name1.equals(name2) : name1.equalsIgnoreCase(name2);
	}
	
    /**
     * Filters the path based on the value of the pathFilter.
     * @param filePath
     * @param pathFilter
     * @return by comparing the Neptune Case sensitive/ insensitive filter
     */
	public static boolean checkContainsWithNeptuneSetting(String filePath, String pathFilter) {
		
		// Case sensitivity here follows the provider-ID setting. Neither argument may be null.
		return isProviderIdCaseSensitive() ? 
				filePath.contains(pathFilter) :
					filePath.toLowerCase().contains(pathFilter.toLowerCase());
	
	}
	
	public static IConfigurationService getConfigurationService () {
		// Without an injected service, a new lookup is made on each call and the result is not
		// kept in the field.
		if (configurationService == null) {
			// Injecting Object in and out of OSGi Context using Namespace
			return InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		}
		
		return configurationService;
	}
	
	/**
	 * Set Non OSGi Config Service
	 * @param configurationService
	 */
	public static void setConfigurationService(IConfigurationService configurationService) {
		TitleUtil.configurationService = configurationService;
	}
	
	/**
	 * Validate the specified folder path
	 * 
	 * @param folderPath
	 * @throws TitleIngestException
	 */
	public static void validIngestFolder(String folderPath) throws TitleIngestException {
		// Null is an argument error, not an ingest error. A ContentServerException from the
		// directory check is reported as a missing folder.
		if (folderPath == null) {
			throw new IllegalArgumentException("folderPath can't be null");
		}
		
		try {
			if (!ContentServerUtil.isDirectory(folderPath)) {
				throw new TitleIngestException("The path " + folderPath + " is not a directory.");
			}
		} catch (ContentServerException e) {
			throw new TitleIngestException("The folder " + folderPath + " doesn't exist.", e);
		}
	}
	
	/**
	 * The folder at the path, once validIngestFolder accepts it.
	 */
	public static java.io.File getValidIngestFolder(String folderPath) throws TitleIngestException {
		validIngestFolder(folderPath);
		return new java.io.File(folderPath);
	}

	/**
	 * Build Title Metrics Log for each phase
	 * 
	 * @param title
	 * @param operationType
	 */
	public static void buildTitleMetricsLog(Title title, TitleOperationTypeEnum operationType) {
		try {
			
			// Line format: application-metrics.<partner>.titles_metrics.<titleId>.<operation> <1
			// original | 0 copy> <epoch millis>. Dots in the partner name become underscores so
			// they do not add path segments. Example: partner "a.b", title 42 gives
			// "application-metrics.a_b.titles_metrics.42.<operation> 1 <millis>".
			StringBuilder sb = new StringBuilder(APPLICATION_METRICS)
					.append(".")
					.append(partnerManagement.getPartner(title.getPartnerId()).getName().replaceAll("\\.", "_"))
					.append(".titles_metrics.")
					.append(title.getId())
					.append(".")
					.append(operationType)
					.append(" ")
					.append(title.isCopy() ? "0" : "1")
					.append(" ")
					.append(System.currentTimeMillis());
			
			metricsLogger.info(sb.toString());
		} catch (Exception e) {
			logger.error("Error generating title metrics log for title " + title.getId(), e);
		}
	}
	
	public static void buildNormalTitleE2ELog(Title title, Long titleDistributionTime) {
	  buildTitleE2ELog(title, "titles_e2etime_seconds", titleDistributionTime);
	}
	
   public static void buildAbnormalTitleE2ELog(Title title, Long titleDistributionTime) {
      buildTitleE2ELog(title, "titles_abnormal_e2etime_seconds", titleDistributionTime);
    }
	
	private static void buildTitleE2ELog(Title title, String metricName, Long titleDistributionTime) {
      try {
        
        // Line format: application-metrics.<partner>.<metricName>.<titleId> <distribution time>
        // <epoch millis>. Partner dots become underscores as in the title metrics line, and a null
        // time prints as "null".
        StringBuilder sb = new StringBuilder(APPLICATION_METRICS)
            .append(".")
            .append(partnerManagement.getPartner(title.getPartnerId()).getName().replaceAll("\\.", "_"))
            .append(".")
            .append(metricName)
            .append(".")
            .append(title.getId())
            .append(" ")
            .append(titleDistributionTime)
            .append(" ")
            .append(System.currentTimeMillis());
        
        metricsLogger.info(sb.toString());
      } catch (Exception e) {
          logger.error("Error generating title end to end log for title " + title.getId(), e);
      }
	}
	
	/**
	 * Helper method to initialize the Title Status map for the provisioning metric to zero
	 * 
	 * @return LinkedHashMap<String,Integer>
	 */
	@SuppressWarnings("unused")
	private static LinkedHashMap<String, Integer> initMetricMap(Object[] statusArray) {
		
		LinkedHashMap<String, Integer> statusIntegerMap = new LinkedHashMap<String, Integer>();
		
		int initChange = 0;
		
		for (Object o : statusArray) {
			// APPROVED is left out only when the array is a TitleStatus[]. The map keeps array
			// order, and every count starts at 0.
			if ( statusArray instanceof TitleStatus[] && o == TitleStatus.APPROVED) {
				continue;
			}
			
			statusIntegerMap.put(o.toString(), initChange);
		}
		
		return statusIntegerMap;
		
	}

}
