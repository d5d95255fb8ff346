package com.ericsson.cms.action.client.routing;

import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.WorkflowMessage;

public interface IRouter {
	/**
	 * Each URL holds only a path, with no host or port.
	 */
	public enum URL {
		CMS_DEVICE_SERVIVCE("/cms/resource/services/CMAdaptorService"),
		PREPACK_DEVICE_MA_SERVICE("/prepack_device_services/ContentMgtAdditionalAdaptorService"),
		PREPACK_DEVICE_AH_SERVICE("/prepack_device_services/AHAdaptorService"),
		TOMCAT_CONTENT_SERVICE("/filemanager-prepack-services/ContentOpWebService"),
		WORKFLOW_ADAPTOR_SERVICE("/workflow/services/AdaptorService");
		
		private String value;
		
		private URL(String v) {
        	this.value = v;
        }
		
		public String value() {
			return value;
		}
	}

	/**
	 * This method Sends the work flow message and returns the response received from the destination.
	 *
	 * @param wfsMsg
	 *                   The work flow message.
	 * @return The response work flow message.
	 * @throws CommunicationException
	 *                                    Thrown if work flow message could not be routed.
	 */
	WorkflowMessage send(WorkflowMessage wfsMsg) throws CommunicationException;

}
