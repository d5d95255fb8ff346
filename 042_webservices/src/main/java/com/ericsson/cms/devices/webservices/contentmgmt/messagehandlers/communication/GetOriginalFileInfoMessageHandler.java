/*
 * Answers a request for the properties of an asset's original media file. It loads the title for
 * titleId through the registry's title manager. Among that title's assets it finds the one whose
 * id equals assetId, then takes the first child file flagged as original. Each lookup must succeed
 * in that order, and any failure raises a MessageHandlerException with code ERR-003. The file's
 * attributes and four custom fields read by XPath are then copied, by name, into a new ack
 * message.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

public class GetOriginalFileInfoMessageHandler extends CMDeprecatedDispatcher {

	/**
	 * Keys under which each file property is written into the ack, so a caller reads the response
	 * by these names.
	 */
	private static final String MATERIAL_ID = "materialId";
	private static final String ENCODE_PROFILE = "encodeProfile";
	private static final String ENCODE_FORMAT = "encodeFormat";
	private static final String HEIGHT = "height";
	private static final String WIDTH = "width";
	private static final String ASPECTRATIO = "aspectratio";
	private static final String BITRATE = "bitrate";
	private static final String LOOKUP_KEY = "lookupKey";
	private static final String DURATION = "duration";
	private static final String RESOLUTION = "resolution";
	private static final String MIME_TYPE = "mimeType";
	private static final String FILE_SIZE = "fileSize";
	private static final String FILE_NAME = "fileName";
	private static final String FILE_URI = "fileUri";
	private static final String ASSET_ID = "assetId";
	private static final String CHECKSUM = "checksum";

	/**
	 * Each expression selects the value attribute of the CustomField with the matching name, and
	 * getFieldValue uses only the first field found.
	 */
	private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
	private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
	private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
	
	public GetOriginalFileInfoMessageHandler() {
		// Passes this handler's code and display name to the dispatcher.
		super("01CM78", "Get Original File Properties");
	}

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage,
			WorkflowMessage responseMessage) throws Exception {

		// Both titleId and assetId are checked before any service is looked up.
		validateRequired(requestMessage, "titleId",
				GetOriginalFileInfoMessageHandler.ASSET_ID);

		Long titleId = Util.getLongValue(requestMessage, "titleId");

		// Query DE using titleId
		String msg;
		ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
		ITitleManager titleManager = serviceRegistry
				.lookup(ITitleManager.class);

		Title title = null;
		// Any failure from the title manager is wrapped with ERR-003 and its message appended,
		// while a null result is reported separately just below.
		try {
			title = titleManager.get(titleId);
		} catch (Exception e) {

			msg = new StringBuilder(
					"Failed to read the Title from the persistence service, error: ")
					.append(e.getMessage()).toString();
			throw new MessageHandlerException("ERR-003", msg, e);
		}
		if (title == null) {
			msg = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException("ERR-003", msg);
		}

		Long assetId = Util.getLongValue(requestMessage,
				GetOriginalFileInfoMessageHandler.ASSET_ID);

		Asset groupObject = title.getAsset();
		if (groupObject == null) {
			msg = "Did not get a group object for a given title.";
			throw new MessageHandlerException("ERR-003", msg);
		}

		Asset itemObject = null;
		// Searches the assets returned by getAllAssets(false) on the title's asset and stops at
		// the first whose id matches assetId. If none matches, the request fails with ERR-003.
		for (Asset item : groupObject.getAllAssets(false)) {
			if (item.getId() == assetId) {
				itemObject = item;
				break;
			}
		}
		if (itemObject == null) {
			msg = "Did not get an item object for a given assetId.";
			throw new MessageHandlerException("ERR-003", msg);
		}

		File file = null;
		// Only the first child File marked original is used. A null child list, an empty one, or
		// one with no original file all end in the ERR-003 below.
		List<File> files = itemObject.getChildrenOfType(File.class);
		if (files != null) {
			for (File thisFile : files) {
				if (thisFile.isOriginal()){
					file = thisFile;
					break;
				}
			}
		}
		if (file == null) {
			msg = "Could not find an original file associated with the given assetId.";
			throw new MessageHandlerException("ERR-003", msg);
		}

		IMessageUID messageUID = requestMessage.getMessageUID();
		IMessageKey key = requestMessage.getKey();

		// A new ack built from the request's UID and key replaces the passed-in response, so
		// nothing on the incoming response survives.
		responseMessage = new WorkflowMessage(messageUID, key,
				WorkflowMessage.MessageType.ack);
		
		//Extract file properties
		String fileUri = (file.getURL() != null)? file.getURL() : "";
		// Null text attributes are replaced by empty strings before they go on the response.
		String fileName = (file.getName() != null)? file.getName() : "";
		String fileSize = file.getSize();
		String mimeType = (file.getMIMEType() != null)? file.getMIMEType() : "";
		String resolution = (file.getResolution() != null)? file.getResolution() : ""; 
		String duration = (file.getDuration() != null)? file.getDuration() : ""; 
		String bitrate = (file.getBitrate() != null)? file.getBitrate() : "";
		String aspectratio = (file.getAspectratio() != null)? file.getAspectratio() : ""; 
		String checksum = (file.getChecksum() != null)? file.getChecksum() : "";

		// StringBuilder.append writes the string form of whatever getWidth and getHeight return,
		// so a width of 1920 becomes "1920".
		String width = new StringBuilder().append(file.getWidth()).toString();
		String height = new StringBuilder().append(file.getHeight()).toString();
		
		//xpath values
		String encodeFormat = (String)getFieldValue(file, ENCODE_FORMAT_XPATH);
		// Each value is null when the file has no matching custom field. The String cast requires
		// any typed value that is found to be a String.
		String encodeProfile = (String)getFieldValue(file, ENCODE_PROFILE_XPATH);
		String materialId = (String)getFieldValue(file, MATERIAL_ID_XPATH);
		String lookupKey = (String)getFieldValue(file, LOOKUP_KEY_XPATH);

		responseMessage.putValue(FILE_URI, fileUri);
		responseMessage.putValue(FILE_NAME, fileName);
		responseMessage.putValue(FILE_SIZE, fileSize);
		responseMessage.putValue(MIME_TYPE, mimeType);
		responseMessage.putValue(RESOLUTION, resolution);
		responseMessage.putValue(DURATION, duration);
		responseMessage.putValue(BITRATE, bitrate);
		responseMessage.putValue(ASPECTRATIO, aspectratio);

		responseMessage.putValue(WIDTH, width);
		responseMessage.putValue(HEIGHT, height);
		responseMessage.putValue(ENCODE_FORMAT, encodeFormat);
		responseMessage.putValue(ENCODE_PROFILE, encodeProfile);
		responseMessage.putValue(MATERIAL_ID, materialId);
		responseMessage.putValue(LOOKUP_KEY, lookupKey);
		responseMessage.putValue(CHECKSUM, checksum);

		return responseMessage;
	}

	/**
	 * Returns the typed value of the first field matching the XPath, or null when no field
	 * matches.
	 */
	private Object getFieldValue(File file, String xpath) {
		Field lookupField = file.getFirstField(xpath);
		return (lookupField != null) ? lookupField.getTypedValue() : null;
	}
}
