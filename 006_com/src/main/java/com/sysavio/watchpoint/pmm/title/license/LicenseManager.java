package com.sysavio.watchpoint.pmm.title.license;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;

/**
 * The LicenseManager class can be used for verifying 
 * licensing checks before creating, ingesting and distributing titles.
 */
public class LicenseManager {

    private static final Logger logger = Logger.getLogger(LicenseManager.class);

    private static ILicenseManager licenseManager = null;
    
    private static LicenseMonitor usage = null;
    
    private static final String MAX_MASTER_TITLES = "master.titles";
    private static final String MAX_SITE_TITLES = "sites.titles";
    private static final String MAX_INGEST_RATE = "ingest.thruput";
    private static final String MAX_DISTRIBUTION_RATE = "dist.thruput";
    
    /**
     * The holder class builds INSTANCE on the first getInstance call, and JVM class initialisation
     * makes that happen once even with concurrent callers.
     */
    private static class SingletonHelper {

        private static final LicenseManager INSTANCE = new LicenseManager();
    }

    public static LicenseManager getInstance() {
        return SingletonHelper.INSTANCE;
    }
    
    private LicenseManager() {
        long start = System.currentTimeMillis();
        // The constructor assigns the static fields, so the lookup and the monitor fetch run once,
        // when the singleton is first built.
        licenseManager = (ILicenseManager)InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
        logger.debug("Time taken to lookup neptune license manager - time:" + (System.currentTimeMillis() -  start));
        usage = LicenseMonitor.getInstance();
    }

    /**
     * This method checks if it is allowed to create another title. 
     * It verifies the current number of master titles and series titles and compares to limit set by license.
     * Throws a RuntimeException if the limit is reached.
     */
    private void canCreateMasterTitles() {
        // Rules shared by the limit checks: a current count of zero always passes, a missing
        // property or a limit of 0 means no limit, and otherwise the count must stay below the
        // limit. Example: a limit of 100 allows creation at 99 titles and throws at 100.
        long currMasterTitleCount = 0;
        String maxCount = "0";
        
         try {
            currMasterTitleCount = usage.getMasterTitleCount();
            maxCount = licenseManager.getProperty(MAX_MASTER_TITLES);
        } catch (InvalidLicenseException ex) {
            // The checked license exception becomes an unchecked one, which blocks the operation
            // just like a reached limit.
            throw new RuntimeException("Cannot create master or series titles." + ex.getMessage());
        }
        
        // Check if the count is 0
        if (currMasterTitleCount == 0) {
            return;
        }

        //If the count is not 0, then check the license if any
        if(maxCount == null) {
            return;
        }
        // The value is parsed only after the zero-count and null shortcuts, so a non-numeric
        // property throws NumberFormatException only once titles exist.
        long maxMasterTitleCount = Long.parseLong(maxCount);
        if(maxMasterTitleCount == 0) {
            return;
        }

        if (currMasterTitleCount >= maxMasterTitleCount) {
            throw new RuntimeException("Cannot create master or series titles. Maximum License limit [" + maxMasterTitleCount + "] reached.");
        }
    }

    /**
     * This method checks if it is allowed to create a site title. 
     * It verifies the current number of site titles and compares to limit set by license.
     * @param filters license filter filters
     */
    public void canCreateSiteTitles(LicenseFilter filters) {
    		// Content classes of a filtered type bypass every license check below.
    		if(isSkipCheckLicense(filters)) {
    			return;
    		}
    		canCreateSiteTitles();
    }
    
    /**
     * This method checks if it is allowed to create a site title. 
     * It verifies the current number of site titles and compares to limit set by license.
     * Throws a RuntimeException if the limit is reached.
     */
    private void canCreateSiteTitles() {
        long currSiteTitleCount = 0;
        String maxCount = "0";

        try {
            currSiteTitleCount = usage.getSiteTitleCount();
            maxCount = licenseManager.getProperty(MAX_SITE_TITLES);
        } catch (InvalidLicenseException ex) {
            throw new RuntimeException("Cannot create site titles." + ex.getMessage());
        }

        // Check if the count is 0
        if (currSiteTitleCount == 0) {
            return;
        }

        //If the count is not 0, then check the license if any
        if (maxCount == null) {
            return;
        }
        long maxSiteTitleCount = Long.parseLong(maxCount);
        if (maxSiteTitleCount == 0) {
            return;
        }

        if (currSiteTitleCount >= maxSiteTitleCount) {
            throw new RuntimeException("Cannot create site titles. Maximum License limit [" + maxSiteTitleCount + "] reached.");
        }
    }
    
    /**
     * This method checks if it is allowed to ingest a title. 
     * It verifies the master title limit and the current number of titles being ingested
     * and compares them to the limits set by license.
     * @param filters license filter filters
     */
    public void canIngestMasterTitle(LicenseFilter filters) {
    		if(isSkipCheckLicense(filters)) {
    			return;
    		}
    		// The master title limit is checked before the ingest rate, so when both are exceeded
    		// the master title error is the one thrown.
    		canCreateMasterTitles();
        canIngestMasterTitle();
    }
    
    /**
     * This method checks if it is allowed to ingest a title. 
     * It verifies the current number of titles being ingested and compares to limit set by license.
     * Throws a RuntimeException if the limit is reached.
     */
    private void canIngestMasterTitle() {
        long currIngestRate = 0;
        String maxRate = "0";
        
         try {
            currIngestRate = usage.getIngestTitleCount();
            maxRate = licenseManager.getProperty(MAX_INGEST_RATE);
        } catch (InvalidLicenseException ex) {
            throw new RuntimeException("Cannot ingest title" + ex.getMessage());
        }
        
        // Check if the count is 0
        if (currIngestRate == 0) {
            return;
        }

        //If the count is not 0, then check the license if any
        if(maxRate == null) {
            return;
        }
        long maxIngestRate = Long.parseLong(maxRate);
        if(maxIngestRate == 0) {
            return;
        }

        if (currIngestRate >= maxIngestRate) {
            throw new RuntimeException("Maximum Ingest rate [" + maxIngestRate + "] reached.");
        }
    }

    /**
     * This method checks if it is allowed to distribute a title. 
     * It verifies the current number of titles being distributed and compares to limit set by license.
     * @param filters license filter filters
     */
    public void canDistributeTitle(LicenseFilter filters) {
    		if(isSkipCheckLicense(filters)) {
    			return;
    		}
    		canDistributeTitle();
    }
    
    /**
     * This method checks if it is allowed to distribute a title. 
     * It verifies the current number of titles being distributed and compares to limit set by license.
     * Throws a RuntimeException if the limit is reached.
     */
    private void canDistributeTitle() {
        long currDistributionRate = 0;
        String maxRate = "0";
        
         try {
            // Unlike the other checks there is no zero-count shortcut, so the property is always
            // parsed and a non-numeric value fails every distribution.
            currDistributionRate = usage.getDistributionTitleCount();
            maxRate = licenseManager.getProperty(MAX_DISTRIBUTION_RATE);
        } catch (InvalidLicenseException ex) {
            throw new RuntimeException("Cannot distribute title" + ex.getMessage());
        }
        
        // Check the license limit if any
        if(maxRate == null) {
            return;
        }
        long maxDistributionRate = Long.parseLong(maxRate);
        if(maxDistributionRate == 0) {
            return;
        }

        if (currDistributionRate >= maxDistributionRate) {
            throw new RuntimeException("Maximum distribution rate [" + maxDistributionRate + "] reached.");
        }
    }
    
    /**
     * Check wheater need to skip check license by filters
     * 
     * @param filters license filter
     * @return true if not to check license
     */
    private boolean isSkipCheckLicense(LicenseFilter filters) {
    	if(isSkipCheckLicenseByContentClassType(filters)) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * check if need to skip check license by specific content class types
     * if content class id equal to null, check content class name
     * if content class type equal to null, return false
     * 
     * @param filters license filter
     * @return true if not to check license
     */
    private boolean isSkipCheckLicenseByContentClassType(LicenseFilter filters) {
    	// filters must not be null. The id takes precedence, and the name is resolved to an id
    	// only when no id is given.
    	Long contentClassId = filters.getContentClassId();
    	IContentClassService contentClassService = (IContentClassService) ServiceRegistry.getDefault().lookup(IContentClassService.class);
    	
    	if(null == contentClassId) {
    		String contentClassName = filters.getContentClassName();
    		
    		if(null == contentClassName) {
    			return false;
    		}
    		
    		try {
				contentClassId = contentClassService.getContentClassIdByName(contentClassName);
			} catch (ContentClassPersistenceException e) {
				// A failed lookup is only logged. The id stays null and the license check is then
				// enforced.
				logger.error(new StringBuilder("Cannot get content class id by name from DB. Content class name: ").append(contentClassName), e);
			}
    	}
    	
    	if(null == contentClassId) {
    		return false;
    	}
    	
    	ContentClass.Type type = null;
    	
    	try {
			type = contentClassService.getContentClassTypeById(contentClassId);
		} catch (ContentClassPersistenceException e) {
			// As with the id lookup, a failure leaves the type null, which enforces the license
			// check.
			logger.error(new StringBuilder("Cannot get content class by id from DB. Content class id: ").append(contentClassId), e);
		}
    	
    	if(null == type) {
    		return false;
    	}
    	
    	// Only types listed in CONTENT_CLASS_FILTER skip the check. Types are compared by
    	// identity.
    	for(ContentClass.Type contentClassType : LicenseFilter.CONTENT_CLASS_FILTER) {
    		if(type == contentClassType) {
    			return true;
    		}
    	}
    	
    	return false;
    }
}
