/*
 * Builds the final list of lookup keys for a distribution from the configured key list. Each
 * SITE_CONFIGURED entry is replaced by the site keys, and a METADATA entry is turned into a flag.
 * The keys come back comma-joined through getCVSString, and the flag is returned beside them.
 */
package com.sysavio.workflow.device.utilities.commondistribution;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetActualLookupKeysForDistribution extends CommonDistributionPreferenceBase {
	
	protected static final String ACTUAL_LOOKUP_KEYS = "actualLookupKeys";
	protected static final String IS_METADATA_INCLUDED = "isMetadataIncluded";

	public GetActualLookupKeysForDistribution(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage send() throws Exception {
		// Only the lookup key type is required. A missing or empty key list parameter leaves its
		// list empty.
		Util.validateRequired(getRequest(), new String[] { LOOKUP_KEY_TYPE });
        WorkflowMessage response = createAckResponse();
        String lookupKeyType = getParameter(LOOKUP_KEY_TYPE);
        
        String siteLookupKeys = getParameter(SITE_LOOKUP_KEYS);
        String configuredLookupKeys = getParameter(CONFIGURED_LOOKUP_KEYS);
        
        List<String> siteLookupKeyList = new ArrayList<String>();
        if(siteLookupKeys != null && !siteLookupKeys.isEmpty()) {
        	// The regex drops whitespace after each comma but not before it, so "A ,B" yields "A "
        	// and "B". Arrays.asList gives a fixed-size list that is only read here.
        	siteLookupKeyList = Arrays.asList(siteLookupKeys.split(",\\s*"));
        }
        
        List<String> configuredLookupKeyList = new ArrayList<String>();
        if(configuredLookupKeys != null && !configuredLookupKeys.isEmpty()) {
        	configuredLookupKeyList = Arrays.asList(configuredLookupKeys.split(",\\s*"));
        }
        
        List<String> actualLookupKeys = new ArrayList<String>();
        boolean isMetadataIncluded = false;
        
        // Order of first appearance is kept and repeats are dropped by the contains checks. For
        // example, configured "A, SITE_CONFIGURED, A" with sites "B, A" adds A, then B, skips A
        // twice, and gives "A,B".
        for (String configuredLookupKey : configuredLookupKeyList) {
			if(configuredLookupKey.equals(SITE_CONFIGURED)){
				// For PLATFORM_KEY lookups, a SITE_CONFIGURED entry adds nothing.
				if(!lookupKeyType.equals(PLATFORM_KEY)) {
					for (String str : siteLookupKeyList) {
						if(!actualLookupKeys.contains(str)) {
							actualLookupKeys.add(str);
						}
					}
				}
			}else if(configuredLookupKey.equals(METADATA)) {
				// METADATA never enters the key list; it only sets the flag.
				isMetadataIncluded = true;
			}else {
				if(!actualLookupKeys.contains(configuredLookupKey)) {
					actualLookupKeys.add(configuredLookupKey);
				}
			}
		}
        // If no keys remain, an empty string is returned.
        response.putValue(ACTUAL_LOOKUP_KEYS, this.getCVSString(actualLookupKeys));
        response.putValue(IS_METADATA_INCLUDED, isMetadataIncluded);
        return response;
	}

}
