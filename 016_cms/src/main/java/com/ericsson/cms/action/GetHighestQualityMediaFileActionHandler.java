/*
 * Asks a remote adaptor, through a router chosen by the request's message UID, whether a title's
 * media files include its highest-quality one, and copies the answer into jBPM process variables.
 * The title id comes from a configured variable name, while the media file list is always read
 * from the variable "media_files". The outputs isHighestQuality and highestMediaFile use fixed
 * names, and the MDU flag, height and width go to the variable names held in the fields. A
 * negative acknowledgement still writes the outputs before the handler throws.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.common.action.message.GenericActionRequestMessage;
import com.ericsson.cms.common.action.message.GetHighestQualityMediaFileWFSMessage;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Get highest quality media file of a title
 *
 */
public class GetHighestQualityMediaFileActionHandler implements ActionHandler {

	private static final long serialVersionUID = 5099032826988947576L;
	/** Define constants */
	private static final Logger LOGGER = new TitleWoContextLogger(
	        Logger.getLogger(GetHighestQualityMediaFileActionHandler.class));

	/**
	 * The key of titleId
	 */
	private String titleId;

	/**
	 * The key of IsMDU
	 */
	private String isMDU;

	/**
	 * The key of height
	 */
	private String height;

	/**
	 * The key of width
	 */
	private String width;

	@Override
	public void execute(ExecutionContext context) throws Exception {

		// The full variable map is read only to fetch media_files by its literal name.
		Map<String, Object> contextVariables = context.getContextInstance().getVariables();

		String createdTitleId = (String) context.getVariable(titleId);
		String mediaFiles = (String) contextVariables.get("media_files");

		if (StringUtils.isNotBlank(createdTitleId))
			LOGGER.debug(String.format("Get highest media file for title : %s", createdTitleId));

		LOGGER.debug(String.format("Get media files : %s", mediaFiles));

		// The message is built from the execution context and carries the title id and the raw
		// media file string under fixed parameter names.
		GenericActionRequestMessage request = new GetHighestQualityMediaFileWFSMessage(context);
		request.putValue("titleId", createdTitleId);
		request.putValue("media_files", mediaFiles);

		// A router is created for each request, keyed by the request's unique id.
		IRouter router = AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());

		WorkflowMessage response = router.send(request);

		// On nack, the quality and MDU flags are forced to false and the remaining response values
		// are copied as given. The IllegalStateException then carries the response's error message
		// up to the workflow engine.
		if (WorkflowMessage.MessageType.nack == response.getType()) {
			context.setVariable("isHighestQuality", false);
			context.setVariable("highestMediaFile", response.getParameterValue("highestMediaFile"));
			context.setVariable(this.isMDU, false);
			context.setVariable(this.height, response.getParameterValue("height"));
			context.setVariable(this.width, response.getParameterValue("width"));
			throw new IllegalStateException(response.getErrorMessage());
		}

		// Both flags arrive as strings. A blank value keeps the default false, and Boolean.valueOf
		// yields true only for "true" in any letter case, so "yes" or "1" also become false.
		String isHighestQualityStr = (String) response.getParameterValue("isHighestQuality");
		String isMDUStr = (String) response.getParameterValue("isMDU");

		// Default isHighestQuality and isMDU to false
		Boolean isHighestQuality = false;
		Boolean isMDUFlag = false;

		if (StringUtils.isNotBlank(isHighestQualityStr))
			isHighestQuality = Boolean.valueOf(isHighestQualityStr);

		if (StringUtils.isNotBlank(isMDUStr))
			isMDUFlag = Boolean.valueOf(isMDUStr);

		context.setVariable("isHighestQuality", isHighestQuality);
		// highestMediaFile, height and width are stored exactly as the response returns them, with
		// no conversion or null check.
		context.setVariable("highestMediaFile", response.getParameterValue("highestMediaFile"));
		context.setVariable(this.isMDU, isMDUFlag);
		context.setVariable(this.height, response.getParameterValue("height"));
		context.setVariable(this.width, response.getParameterValue("width"));
	}

	public String getTitleId() {

		return titleId;
	}

	public void setTitleId(String titleId) {

		this.titleId = titleId;
	}

	public String getIsMDU() {

		return isMDU;
	}

	public void setIsMDU(String isMDU) {

		this.isMDU = isMDU;
	}

	public String getHeight() {

		return height;
	}

	public void setHeight(String height) {

		this.height = height;
	}

	public String getWidth() {

		return width;
	}

	public void setWidth(String width) {

		this.width = width;
	}

}
