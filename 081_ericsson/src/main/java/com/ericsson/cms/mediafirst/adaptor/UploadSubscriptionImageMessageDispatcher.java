/*
 * Uploads an image for a subscription through the REST client and returns the reply as a workflow
 * message. The subscription id, image type and image path must all be present. The image file must
 * exist before the request is made. Any failure is logged and rethrown as
 * MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class UploadSubscriptionImageMessageDispatcher extends AbstractMediaFirstMessageDispatcher{
	
	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(UploadSubscriptionImageMessageDispatcher.class));
	
	
	public UploadSubscriptionImageMessageDispatcher() {
	}
	public UploadSubscriptionImageMessageDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
	     super(conf, destination);
	 }
	
	@Override
	public  WorkflowMessage performOperation(WorkflowMessage workflowMessage){
		
		try{
			Util.validateRequired(workflowMessage,new String[]{"mfSubscriptionId", "imageType","imagePath"});
			String subsId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
			String imageType = Util.getStringValueTrimmed(workflowMessage, "imageType");
			String imagePath = Util.getStringValueTrimmed(workflowMessage, "imagePath");
			
			// The file's presence is checked first, so a wrong path fails here without calling the
			// service.
			if(!RemoteContentNASFileUtil.exists(imagePath)){
				// This is caught by the handler below and wrapped a second time, so the logged
				// message carries both texts.
				throw new MediaFirstRunTimeException("The image file " + imagePath + " does not exist.Please check again.");
			}
			
			// The subscription endpoint template is passed with the subscription id, image type
			// and path, and the client fills in the template.
			return buildResponse(workflowMessage, getMediaFirstRestClient().updateImageByAPI("/v1/subscriptions/%s/images/%s", subsId, imageType,imagePath));
			
		}catch (Exception e){
			String nackMsg = "Failed to upload images for the Subscription." + e.getMessage();
			logger.error(nackMsg, e);
			throw new MediaFirstRunTimeException(nackMsg, e);
		}
	}

}
