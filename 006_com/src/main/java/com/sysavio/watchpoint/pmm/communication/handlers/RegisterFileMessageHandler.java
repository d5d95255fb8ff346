/*
 * Registers a newly produced derived file under one asset of a title and saves the title. The
 * handler reads the required title, file URI and asset IDs plus optional metadata from the
 * workflow message. It loads the title for update, finds the asset by ID within the title's group
 * asset, and builds a DERIVED file from the metadata. It attaches the file either under the asset
 * or under one of the asset's files, then saves the title with the message's source details. Any
 * missing piece stops the handler with an ERR-003 exception; otherwise it returns an ack whose
 * result is SUCCESS.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class RegisterFileMessageHandler implements MessageHandler {

	/**
	 * The custom-field XPaths serve both as keys for fields written on the new file and as the
	 * path used to read an existing file's lookup key.
	 */
	private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
	private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
	private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
	/**
	 * Keys read from the incoming message; they are distinct from the field paths the values are
	 * stored under.
	 */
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
	private static final String ORIGINAL_FILE_PATH = "originalFilePath";
	private static final String TITLE_ID = "titleId";
	private static final String FILE_URI = "fileURI";
	private static final String ASSET_ID = "assetId";
	private static final String RESULT = "result";
	private static final String SUCCESS = "SUCCESS";
	private static final String LOOKUP_KEY = "lookupKey";	
	private static final String CHECKSUM = "checksum";	
	
	public RegisterFileMessageHandler() {}
	
	@Transactional
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {

		// The three identifiers are checked before anything is read, so a message missing one of
		// them fails before any title lookup.
		Util.validateRequired(message, TITLE_ID, FILE_URI, ASSET_ID);
		
		Long		titleId 				= Util.getLongValue(message, TITLE_ID);
		String 		fileURI 				= Util.getStringValueTrimmed(message, FILE_URI);
		Long		assetId 				= Util.getLongValue(message, ASSET_ID);
		// The optional values below may be null when the message lacks them; addField later drops
		// nulls, so absent metadata produces no field rather than an empty one.
		String		originalFilePath		= Util.getStringValueTrimmed(message, ORIGINAL_FILE_PATH);
		
		String		encodeFormat		= Util.getStringValueTrimmed(message, ENCODE_FORMAT);				
		String		encodeProfile		= Util.getStringValueTrimmed(message, ENCODE_PROFILE);				
		String		materialId			= Util.getStringValueTrimmed(message, MATERIAL_ID);				
		String		lookupKey			= Util.getStringValueTrimmed(message, LOOKUP_KEY);				
		String		resolution			= Util.getStringValueTrimmed(message, RESOLUTION);				
		String		bitrate				= Util.getStringValueTrimmed(message, BITRATE);				
		String		aspectratio			= Util.getStringValueTrimmed(message, ASPECTRATIO);				
		String		duration			= Util.getStringValueTrimmed(message, DURATION);				
		String		fileName			= Util.getStringValueTrimmed(message, FILE_NAME);				
		String		mimeType			= Util.getStringValueTrimmed(message, MIME_TYPE);				
		String		fileSize			= Util.getStringValueTrimmed(message, FILE_SIZE);				
		String		width				= Util.getStringValueTrimmed(message, WIDTH);				
		String		height				= Util.getStringValueTrimmed(message, HEIGHT);

		String 		sourceComponentName	= Util.getStringValueTrimmed(message, "sourceComponentName");
		String 		sourceEntityName 	= Util.getStringValueTrimmed(message, "sourceEntityName");
		String 		sourceId 			= Util.getStringValueTrimmed(message, "sourceId");

		String		checksum		= Util.getStringValueTrimmed(message, CHECKSUM);
		
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ITitleManager	service = registry.lookup(ITitleManager.class);

		Title title = null;
		
		// Any failure while loading is rethrown as ERR-003 with the cause attached; a null result
		// is reported separately below with the same code.
		try {
			title = service.getForUpdate(titleId);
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
		// The first asset in the group whose ID equals assetId becomes the target; no match ends
		// the handler with ERR-003 and the title is not saved.
		for (Asset asset : groupAsset.getAllAssets(false)) {
			
			if (asset.getId() == assetId.longValue())  {
				targetAsset = asset;
				break;
			}
		}
		if (targetAsset == null) {
			String msg = "Did not get an item object for a given assetId.";
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		// Before the new file is added, every existing direct file of the asset whose lookup key
		// equals the incoming one has that key blanked. This leaves the new file as the one
		// carrying the key. A null or empty key skips the step.
		if ((lookupKey != null) && !lookupKey.equals("")) {		
			for (File file : targetAsset.getDirectDescendantFiles()) {
				Field lookupKeyField = file.getFirstField(LOOKUP_KEY_XPATH);
				if (lookupKeyField != null) {
					if (lookupKeyField.getTypedValue().equals(lookupKey))
					{
						lookupKeyField.setValue("");
					}
				}
			}
		}

		// The derived file is assembled with all its fields before it is attached anywhere, so an
		// ERR-003 from the parent search below leaves the title unchanged.
		File derivedFile = new File();
		derivedFile.setFileType(FileType.DERIVED);
		
		addField(derivedFile, FieldName.FILE_URL.toString(), fileURI);
		addField(derivedFile, ENCODE_FORMAT_XPATH, encodeFormat);
		addField(derivedFile, ENCODE_PROFILE_XPATH, encodeProfile);
		addField(derivedFile, MATERIAL_ID_XPATH, materialId);
		addField(derivedFile, LOOKUP_KEY_XPATH, lookupKey);
		addField(derivedFile, FieldName.RESOLUTION.toString(), resolution);
		addField(derivedFile, FieldName.BITRATE.toString(), bitrate);
		addField(derivedFile, FieldName.ASPECTRATIO.toString(), aspectratio);
		addField(derivedFile, FieldName.DURATION.toString(), duration);
		addField(derivedFile, FieldName.FILE_NAME.toString(), fileName);			
		addField(derivedFile, FieldName.MIME_TYPE.toString(), mimeType);
		
		// When no size is supplied, it is taken from the length of fileURI read as a local path. A
		// 1048576-byte file gives "1048576", and java.io.File reports 0 for a path that does not
		// exist, so the field becomes "0".
		if (fileSize == null || fileSize.equals("")) {
			fileSize = new java.io.File(fileURI).length() + "";
		}
		
		addField(derivedFile, FieldName.FILE_SIZE.toString(), fileSize);
		addField(derivedFile, FieldName.WIDTH.toString(), width);
		addField(derivedFile, FieldName.HEIGHT.toString(), height);		
		addField(derivedFile, FieldName.FILE_CHECKSUM.toString(), checksum);		
		
		
		// An originalFilePath places the new file under the asset's file whose URL matches it
		// exactly, using case-sensitive String.equals. An empty string is still searched for
		// rather than treated as absent. Without the path, the file hangs directly under the
		// asset.
		if (originalFilePath != null) {
		
			File targetFile = null;			
			for(File file : targetAsset.getDirectDescendantFiles()) {
			
				if (file.getURL().equals(originalFilePath)) {				
					targetFile = file;
					break;
				}
			}
				
			if(targetFile == null) {
				String msg = "Did not find a file object for a given assetId and originalFilePath.";
				throw new MessageHandlerException("ERR-003", msg);				
			}
			
			targetFile.addChild(derivedFile);

		}
		else {
		
			targetAsset.addChild(derivedFile);
		}
		
		
		// Saving goes through the same manager that loaded the title for update, and the source
		// names from the message are recorded with it.
		ITitleActionSource source = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId );
		service.update(title, false, source);

		IMessageUID		uid		= message.getMessageUID();
		IMessageKey		key		= message.getKey();
		// The ack reuses the request's UID and key so the sender can pair it with its request.
		WorkflowMessage	response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		response.putValue(RESULT, SUCCESS);
		return response;
	}

	/**
	 * Skips a null value or a blank path. An empty-string value is still added as a field.
	 */
	private void addField(File derivedFile, String path, String value) {
		if (value != null) {
			if (path != null && !path.trim().isEmpty()) {
				derivedFile.addField(new Field(path, value));
			}
		}
	}
}
