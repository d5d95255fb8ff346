/*
 * Overwrites the metadata of a file that already exists within a title, then saves the title. The
 * handler loads the title for update and finds the file by fileAssetId among all descendant files
 * of the title's group asset. It blanks any sibling file's matching lookup key and writes each
 * supplied metadata value onto the file, replacing or adding fields. It then saves the title. A
 * save rejected by validation is handled by storing the title as a draft and sending a failure
 * status. The message is still acknowledged with SUCCESS in that case.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class SetFilePropertiesMessageHandler implements MessageHandler {

	/**
	 * Field paths for custom metadata; the lookup-key path is used both to clear siblings and to
	 * write the new key.
	 */
	private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
	private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
	private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
	private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	private static final String LOOKUP_KEY = "lookupKey";
	private static final String HEIGHT = "height";
	private static final String WIDTH = "width";	
	private static final String FILE_SIZE = "fileSize";		
	private static final String MIME_TYPE = "mimeType";		
	private static final String FILE_NAME = "fileName";		
	private static final String DURATION = "duration";		
	private static final String ASPECTRATIO = "aspectratio";	
	private static final String BITRATE = "bitrate";
	private static final String RESOLUTION = "resolution";
	private static final String MATERIAL_ID = "materialId";	
	private static final String ENCODE_PROFILE = "encodeProfile";
	private static final String ENCODE_FORMAT = "encodeFormat";
	private static final String TITLE_ID = "titleId";
	private static final String FILE_URI = "fileURI";
	private static final String FILE_ASSET_ID = "fileAssetId";
	private static final String RESULT = "result";
	private static final String SUCCESS = "SUCCESS";
	private static final String CHECKSUM = "checksum";
	
	public SetFilePropertiesMessageHandler() {}
	
	@Transactional
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {

		// fileAssetId identifies the file being updated, not its parent asset; all three keys must
		// be present before any lookup happens.
		Util.validateRequired(message, TITLE_ID, FILE_URI, FILE_ASSET_ID);
		
		Long		titleId 				= Util.getLongValue(message, TITLE_ID);
		String 		fileURI 				= Util.getStringValueTrimmed(message, FILE_URI);
		Long		assetId 				= Util.getLongValue(message, FILE_ASSET_ID);
		
		String		encodeFormat			= Util.getStringValueTrimmed(message, ENCODE_FORMAT);				
		String		encodeProfile			= Util.getStringValueTrimmed(message, ENCODE_PROFILE);				
		String		materialId				= Util.getStringValueTrimmed(message, MATERIAL_ID);				
		String		resolution				= Util.getStringValueTrimmed(message, RESOLUTION);				
		String		bitrate					= Util.getStringValueTrimmed(message, BITRATE);				
		String		aspectratio				= Util.getStringValueTrimmed(message, ASPECTRATIO);				
		String		duration				= Util.getStringValueTrimmed(message, DURATION);				
		String		fileName				= Util.getStringValueTrimmed(message, FILE_NAME);				
		String		mimeType				= Util.getStringValueTrimmed(message, MIME_TYPE);				
		String		fileSize				= Util.getStringValueTrimmed(message, FILE_SIZE);				
		String		width					= Util.getStringValueTrimmed(message, WIDTH);				
		String		height					= Util.getStringValueTrimmed(message, HEIGHT);
		String		lookupKey				= Util.getStringValueTrimmed(message, LOOKUP_KEY);
		String		checksum				= Util.getStringValueTrimmed(message, CHECKSUM);
	
		String 		sourceComponentName		= Util.getStringValueTrimmed(message, "sourceComponentName");
		String 		sourceEntityName 		= Util.getStringValueTrimmed(message, "sourceEntityName");
		String 		sourceId 				= Util.getStringValueTrimmed(message, "sourceId");
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ITitleService	service = registry.lookup(ITitleService.class);

		Title title = null;
		
		// Load errors become ERR-003 with the cause attached, and a null title gets its own
		// ERR-003 message.
		try {
			title = service.getTitleForUpdate(titleId);
		}
		catch (Exception e) {
			String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
			throw new MessageHandlerException("ERR-003", msg, e);
		}
		if (title == null) {
			String msg = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		Asset groupAsset = title.getAsset();
		if (groupAsset == null) {
			String msg = "Did not get a group object for a given title.";
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		Asset targetAsset = null;
		// The search covers every descendant file of the group, not only direct children. The
		// first file whose ID matches is kept as the target.
		for (File file : groupAsset.getAllDescendantFiles()) {
			
			if (file.getId() == assetId.longValue())  {
				targetAsset = file;
				break;
			}
		}
		if (targetAsset == null) {
			String msg = "Did not get an item object for a given fileAssetId.";
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		// Files under the target's parent asset that hold the same lookup key are blanked. Because
		// the target is a file of that parent, its own old key may be cleared here too.
		// updateField then writes the incoming key back onto the target, so the order of these two
		// steps matters. A null or empty key skips both.
		if ((lookupKey != null) && !lookupKey.equals("")) {
			
			Asset parentAsset = groupAsset.getAssetsParent(targetAsset);
			
			for (File file : parentAsset.getDirectDescendantFiles()) {
				
				Field lookupKeyField = file.getFirstField(LOOKUP_KEY_XPATH);
				if (lookupKeyField != null) {
				
					if (lookupKeyField.getTypedValue().equals(lookupKey))
					{
						lookupKeyField.setValue("");
					}
				}
			}
		}

		// Each value replaces the first field at its path or adds a new field. Null values leave
		// the existing field untouched, while an empty string overwrites it.
		updateField(targetAsset, FieldName.FILE_URL.toString(), fileURI);
		updateField(targetAsset, ENCODE_FORMAT_XPATH, encodeFormat);
		updateField(targetAsset, ENCODE_PROFILE_XPATH, encodeProfile);
		updateField(targetAsset, MATERIAL_ID_XPATH, materialId);
		updateField(targetAsset, LOOKUP_KEY_XPATH, lookupKey);
		updateField(targetAsset, FieldName.RESOLUTION.toString(), resolution);
		updateField(targetAsset, FieldName.BITRATE.toString(), bitrate);
		updateField(targetAsset, FieldName.ASPECTRATIO.toString(), aspectratio);
		updateField(targetAsset, FieldName.DURATION.toString(), duration);
		updateField(targetAsset, FieldName.FILE_NAME.toString(), fileName);			
		updateField(targetAsset, FieldName.MIME_TYPE.toString(), mimeType);
		// A missing size falls back to the byte length of fileURI as a local path. A file of 2048
		// bytes stores "2048", and a path that does not exist stores "0".
		if (fileSize == null || fileSize.equals(""))
			fileSize = new java.io.File(fileURI).length() + "";
		updateField(targetAsset, FieldName.FILE_SIZE.toString(), fileSize);
		updateField(targetAsset, FieldName.WIDTH.toString(), width);
		updateField(targetAsset, FieldName.HEIGHT.toString(), height);
		updateField(targetAsset, FieldName.FILE_CHECKSUM.toString(), checksum);
		
		// On TitleValidationException the title is re-validated with the flag true and saved as a
		// draft. A VALIDATION_FAILURE status carrying the exception message is then sent with the
		// message's source details. Execution then falls through to the normal response.
		try
		{
			service.update(title, sourceComponentName, sourceEntityName, sourceId);
		}
		catch(TitleValidationException e)
		{
			service.validate(title, true);
			service.saveAsDraft(title);
			ITitleStatusService statusService = new TitleStatusService();
			statusService.sendStatus(title, ProgressStatusHelper.VALIDATION_FAILURE, e.getMessage(), false, sourceComponentName, sourceEntityName, sourceId);
		}

		IMessageUID		uid		= message.getMessageUID();
		IMessageKey		key		= message.getKey();
		
		// The response does not distinguish a full save from the draft fallback above; both report
		// SUCCESS.
		WorkflowMessage	response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		response.putValue(RESULT, SUCCESS);
		
		return response;
	}

	/**
	 * Updates in place when a field already exists at the path, otherwise appends one; a null
	 * value changes nothing.
	 */
	private void updateField( Asset asset, String TTVXPath, String value) {
		
		if (value != null) {
			Field field = asset.getFirstField(TTVXPath);
			
			if (field != null) {
				field.setValue(value);
			}
			else {
				asset.addField(new Field(TTVXPath, value));
			}
		}
	}
}
