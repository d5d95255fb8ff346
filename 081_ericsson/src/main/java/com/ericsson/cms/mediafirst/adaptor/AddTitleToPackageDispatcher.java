/*
 * Adds a MediaFirst title to a package using the package and title ids from the workflow message.
 * It returns the reply built from the client's response, or throws on any error.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class AddTitleToPackageDispatcher extends AbstractMediaFirstMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddTitleToPackageDispatcher.class));

	public AddTitleToPackageDispatcher() {
		super();
	}

	public AddTitleToPackageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		// Both ids start empty so the error message can still be built when validation fails
		// before they are read.
		String mfTitleId = "";
		String mfPackageId = "";
		try {

			Util.validateRequired(workflowMessage, "mfPackageId", "mfTitleId");

			
			mfPackageId = Util.getStringValueTrimmed(workflowMessage, "mfPackageId");
			mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");

			return buildResponse(workflowMessage, getMediaFirstRestClient().addTitleToPackage(mfPackageId, mfTitleId));
		} catch (Exception e) {
			String nackMsg = "An error occurs during the process of adding Title " + mfTitleId + "\" to package with packageId = \"" + mfPackageId + "\"  "+e.getLocalizedMessage();
			logger.error(nackMsg, e);

			// Only the text is passed on. The original exception is not attached as the cause, so
			// its stack trace appears only in the log.
			throw new RuntimeException(nackMsg);
		}

	}
}
