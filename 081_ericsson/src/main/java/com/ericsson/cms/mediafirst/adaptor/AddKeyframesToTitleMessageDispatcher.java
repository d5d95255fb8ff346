/*
 * Uploads each file in the message's image folder whose extension is in the destination's
 * configured suffix list to the given MediaFirst title, one call per file. The first upload whose
 * result is false ends the loop with a nack. An ack is returned only if no upload failed, which
 * includes a folder with no matching files.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.IMediaFirstApiFeature;
import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Uploads every keyframe image in the given folder whose suffix matches the
 * configured "mediafirst.keyframes.suffix" list to the MediaFirst title.
 */
public class AddKeyframesToTitleMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddKeyframesToTitleMessageDispatcher.class));

	public AddKeyframesToTitleMessageDispatcher() {
	}

	public AddKeyframesToTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try {
			Util.validateRequired(workflowMessage, "mfTitleId", "imageFolderPath");
			String titleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
			String imagePath = Util.getStringValueTrimmed(workflowMessage, "imageFolderPath");

			// The separator takes a comma with any spaces around it, and a run of separators
			// counts as one, so "jpg , png,,gif" gives jpg, png and gif.
			String[] suffixArray = MediaFirstProperties.getStringProperty(
					getDestination().getName(), "mediafirst.keyframes.suffix")
					.split("(\\s*,\\s*)+");
			// With suffixes jpg and png the pattern is .*\.(jpg|png), so a name such as
			// frame01.png fits it.
			String imagePathRegex = String.format(".*\\.(%s)", String.join("|", suffixArray));
			logger.debug("Image file suffix regex: " + imagePathRegex);

			//Get MediaFirst Rest Client
			IMediaFirstApiFeature client = getMediaFirstRestClient();

			String [] spritesPathArray = RemoteContentNASFileUtil.listFileArray(imagePath, imagePathRegex);
			for(String spritesPath:spritesPathArray){
				logger.debug("Sprites Path: " + spritesPath);

				//Add keyframes to title through MediaFirst Rest API
				MediaFirstResponse response = client.addKeyframesToTitle(titleId,spritesPath);
				//If one fails, just generate a nack message to reply and skip follow up work
				if(Boolean.FALSE.equals(response.getResult())){
					// Only an explicit false stops the loop. Files uploaded before this one are
					// not undone here.
					logger.error(String.format("Failed to add keyframes %s to title.", spritesPath));
					WorkflowMessage nack = generateNackMessage(workflowMessage, response.messageWithStatusCode());
					nack.putValue("mfRequestId", response.buildMfRequestId());
					// The nack carries the response's status message and its request id, so the
					// failing call can be traced.
					return nack;
				}
			}
			return WorkflowMessageFactory.createAckMessage(workflowMessage);			
		} catch (Exception e) {
			// Validation, configuration, listing and client errors all end here and reach the
			// caller as an exception, not as a nack.
			String nackMsg = "Failed to add keyframes to Title.";
			logger.error(nackMsg, e);
			throw new MediaFirstRunTimeException(nackMsg, e);
		}

	}
}
