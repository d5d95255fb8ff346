/*
 * Updates one image of a title through a REST call and returns the reply as a workflow message.
 * All four fields must be present. The image priority selects which endpoint template is used. Any
 * failure is logged and rethrown as MediaFirstRunTimeException with the cause attached.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class UpdateTileImageMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateTileImageMessageDispatcher.class));
	
	public UpdateTileImageMessageDispatcher() {
	}
	public UpdateTileImageMessageDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
	     super(conf, destination);
	 }
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try{
			Util.validateRequired(workflowMessage,new String[]{"mfTitleId", "imageType","imagePath","imagePriority"});
			String titleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
			String imageType = Util.getStringValueTrimmed(workflowMessage, "imageType");
			String imagePath = Util.getStringValueTrimmed(workflowMessage, "imagePath");
			String imagePriority = Util.getStringValueTrimmed(workflowMessage, "imagePriority");
			String updateApi="/v1/titles/%s/images/%s";
			// Only the exact, case-sensitive value "Lowest" switches to the external endpoint; for
			// example "lowest" or "Low" keeps the default path.
			if ("Lowest".equals(imagePriority)){
				updateApi= "/v1/titles/%s/images/%s/external";
			}
			// The chosen template is passed with the title id, image type and image path, and the
			// client fills in the template.
			return buildResponse(workflowMessage, getMediaFirstRestClient().updateImageByAPI(updateApi, titleId, imageType,imagePath));
		}catch (Exception e){
			String nackMsg = "Failed to update the image for Title." + e.getMessage();
			logger.error(nackMsg, e);
			throw new MediaFirstRunTimeException(nackMsg, e);
		}
	}
}
