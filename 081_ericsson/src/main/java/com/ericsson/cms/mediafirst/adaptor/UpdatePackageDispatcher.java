/*
 * Updates an existing MediaFirst package from fields of a workflow message. performOperation
 * requires the package id and the name, then reads the name, description, culture and network id.
 * It builds a CreateOrUpdatePackage request from these values and sends it, with the id, to the
 * REST client's updatePackage. The result is returned through the base dispatcher's buildResponse,
 * and any failure is logged with the package id and rethrown as a RuntimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.entity.CreateOrUpdatePackage;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class UpdatePackageDispatcher extends AbstractMediaFirstMessageDispatcher {
	private static final Logger logger = Logger.getLogger(UpdatePackageDispatcher.class);

	public UpdatePackageDispatcher(){
		super();
	}
	
	public UpdatePackageDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
		super(conf, destination);
	}
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		// Declared outside the try so the catch can report it; if validation fails before the id
		// is read, the message shows an empty packageId.
		String id = "";
		try{
			// Only the id and name are checked here; description, culture and network id are
			// optional.
			Util.validateRequired(workflowMessage, new String[] { "mfPackageId",  PackageOrSubsProperties.NAME.value()});

			id = Util.getStringValueTrimmed(workflowMessage, "mfPackageId");
			String name = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.NAME.value());
			String description = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.DESCRIPTION.value());
			String culture = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.CULTURE.value());
			String networkId = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.NETWORKID.value());

			CreateOrUpdatePackage packageRequest = new CreateOrUpdatePackage(culture, name, description);
			// A missing network id is sent as an empty string, while description and culture get
			// no such default.
			packageRequest.setNetworkId(networkId == null ? "" : networkId);
			return buildResponse(workflowMessage, getMediaFirstRestClient().updatePackage(id, packageRequest));
		}catch(Exception e){
			// Here the cause's message is already part of nackMsg, so it appears in the log line
			// as well as in the thrown exception.
			String nackMsg = "An error occurs during the Package updating, packageId:" + id + ". " + e.getMessage();
			logger.error(nackMsg, e);
			throw new RuntimeException(nackMsg, e);
		}
	}

}
