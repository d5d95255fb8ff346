/*
 * Uploads an image for a package through the REST client and returns the reply as a workflow
 * message. The package id, image type and image path must all be present. The image file must
 * exist before any request is sent. Any failure is logged and rethrown as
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

public class UploadPackageImageMessageDispatcher extends AbstractMediaFirstMessageDispatcher {	
	
	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(UploadPackageImageMessageDispatcher.class));
		
	public UploadPackageImageMessageDispatcher() { }	
    public UploadPackageImageMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try {
			Util.validateRequired(workflowMessage,new String[]{"mfPackageId", "imageType","imagePath"});
			String packageId = Util.getStringValueTrimmed(workflowMessage,"mfPackageId");
			String imageType = Util.getStringValueTrimmed(workflowMessage, "imageType");
			String imagePath = Util.getStringValueTrimmed(workflowMessage, "imagePath");
			
			// The file check happens before the REST call, so a missing file never reaches the
			// service.
			if(!RemoteContentNASFileUtil.exists(imagePath)){
				// This is thrown inside the try, so the catch below wraps it again and adds its
				// own prefix.
				throw new MediaFirstRunTimeException("The image file " + imagePath + " does not exist.Please check again.");
			}
			// The package endpoint template is passed with the package id, image type and path,
			// and the client fills in the template.
			return buildResponse(workflowMessage, getMediaFirstRestClient().updateImageByAPI("/v1/packages/%s/images/%s", packageId, imageType,imagePath));				
		} catch(Exception e) {
			String nackMsg = "Failed to upload images for the Package.   " + e.getMessage();
			logger.error(nackMsg, e);
			throw new MediaFirstRunTimeException(nackMsg, e);
		}
	}
}
