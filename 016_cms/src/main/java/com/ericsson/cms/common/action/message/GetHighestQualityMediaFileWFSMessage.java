/*
 * Workflow request message for the highest-quality media file lookup, built from the current
 * execution context under its fixed message id. The public constants are the parameter key names
 * used with this message.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.MessageUIDImpl;

import org.jbpm.graph.exe.ExecutionContext;

public class GetHighestQualityMediaFileWFSMessage extends
		GenericActionRequestMessage {
	
	public static final String TITLE_ID= "titleId";
	public static final String MEDIA_FILES= "media_files";
	public static final String HIGHEST_MEDIA_FILE="highestMediaFile";
	public static final String IS_HIGHEST_QUALITY="isHighestQuality";
	public static final String IS_MDU = "isMDU";
	public static final String HEIGHT = "height";
	public static final String WIDTH = "width";
	
	private static final long serialVersionUID = 743000937183836288L;

	public GetHighestQualityMediaFileWFSMessage(ExecutionContext ec) {
		super(new MessageUIDImpl(MessageIDConstants.MSG_UID_GET_HIGHEST_QUALITY_MEDIA_FILE.toString()), ec);
	}
}
