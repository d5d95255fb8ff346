/*
 * Resolves the directory structure for one lookup key in a distribution step. A key-specific entry
 * in the distribution config file wins. Failing that, the step's SITE_CONFIGURED entry applies,
 * but only to site lookup keys of a non-platform type. Otherwise an empty string is returned.
 */
package com.sysavio.workflow.device.utilities.commondistribution;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetDirectoryStructureForDistribution extends CommonDistributionPreferenceBase {
	
	protected static final String DIR_STRUCTURE = "dirStructure";

	public GetDirectoryStructureForDistribution(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage send() throws Exception {
		Util.validateRequired(getRequest(), new String[] { LOOKUP_KEY_TYPE, LOOKUP_KEY, DIST_CONFIG_FILE, STEP });
        WorkflowMessage response = createAckResponse();
        
        String distConfigFile = getParameter(DIST_CONFIG_FILE);
        String step = getParameter(STEP);
        String lookupKey = getParameter(LOOKUP_KEY);
        String lookupKeyType = getParameter(LOOKUP_KEY_TYPE);
        // This parameter is optional. Without it the site list is empty, so the site-configured
        // branch cannot match.
        String siteLookupKeys = getParameter(SITE_LOOKUP_KEYS);
        
        List<String> siteLookupKeyList = new ArrayList<String>();
        if(siteLookupKeys != null && !siteLookupKeys.isEmpty()) {
        	// The split is on bare commas with no trimming, so "a, b" yields " b", which does not
        	// equal lookup key "b".
        	siteLookupKeyList = Arrays.asList(siteLookupKeys.split(","));
        }
        
        String  lookupKeyDirectoryStructure = getPreference(distConfigFile, step + "." + lookupKey +"." + DIRECTORY_STRUCTURE);
        // Only null falls through; an empty configured value is returned as it is.
        if(lookupKeyDirectoryStructure != null) {
        	response.putValue(DIR_STRUCTURE, lookupKeyDirectoryStructure);
        	return response;
        }
        
        String siteConfiguredDirectoryStructure = getPreference(distConfigFile, step + "." + SITE_CONFIGURED +"." + DIRECTORY_STRUCTURE);    
        // All three conditions must hold. For example, a PLATFORM_KEY lookup never gets the site
        // structure even if its key is listed as a site key.
        if(siteConfiguredDirectoryStructure != null && !lookupKeyType.equals(PLATFORM_KEY) && siteLookupKeyList.contains(lookupKey)) {
        	response.putValue(DIR_STRUCTURE, siteConfiguredDirectoryStructure);
        	return response;
        }
        
        // An empty string signals that no structure was configured for this key.
        response.putValue(DIR_STRUCTURE, "");
		return response;
	}

}
