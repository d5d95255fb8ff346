/*
 * Derives an allocation key from a resource's connection string for the action handlers that
 * extend this class. For URL-type resources the key is the host, with ":port" added when the URL
 * gives a port. Any other type uses the connection string unchanged.
 */
package com.ericsson.cms.action.resourcemgr.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;

import java.net.URI;
import java.net.URL;

public class AllocationKeyService {
	protected String generateAllocationKey(Resource resource){
		String allocationKey = null;
		String connectionString = resource.getConnectionString();
		ResourceConnectionType connectionType = resource.getResourceType().getConnectionType();
		
		switch (connectionType){
		case URL:
			try{
				URL url = new URI(connectionString).toURL();
				String host = url.getHost();
				
				// URL.getPort returns -1 when the URL names no port. For example, host h with port
				// 8080 gives "h:8080", and host h alone gives "h".
				if (url.getPort() == -1){
					allocationKey =  host;
				}else{
					allocationKey = host + ":" +url.getPort();
				}
			}catch(Exception e){
				throw new RuntimeException("The connection string for resource["+resource.getId()+"] is not a valid URL: "+connectionString, e);
			}
			break;
		default:
			allocationKey = connectionString;
			break;
		}
		
		return allocationKey;
	}
}
