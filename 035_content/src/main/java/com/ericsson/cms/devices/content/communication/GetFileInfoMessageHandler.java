/*
 * Answers message 01CM74 by looking up one file's properties. It validates that titleId, assetId
 * and lookupKey are present, loads the title through the ITitleManager found in the default
 * ServiceRegistry, and finds the child asset with the requested id under the title's group asset.
 * It then takes the first direct descendant file whose LookupKey custom field equals the trimmed
 * lookup key. The reply is an ack with the same UID and key as the request: it carries the file's
 * properties and result SUCCESS, or only result FAILED when no file matches. Missing data earlier
 * in the chain raises MessageHandlerException ERR-003 instead.
 */
package com.ericsson.cms.devices.content.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Collection;
import java.util.List;


@Deprecated
public class GetFileInfoMessageHandler extends CMDeprecatedDispatcher{
	
	/**
	 * Keys of the reply message; the request uses only TITLE_ID, ASSET_ID and LOOKUP_KEY.
	 */
	private static final String RESULT = "result";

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

	private static final String TITLE_ID = "titleId";

	private static final String ASSET_ID = "assetId";
	
	private static final String CHECKSUM = "checksum";

	/**
	 * Paths to custom fields on a File, read through getFirstField; LOOKUP_KEY_XPATH selects the
	 * file, and the other three only fill reply values.
	 */
	private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";

	private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";

	private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
	
	// to get value of field
	private Object getFieldValue(File file, String fieldXPath) {
		// Returns the typed value of the first field matching the path, or null when the file has
		// no such field; callers cast it to String, so the value must be a String or null.
		Field field = file.getFirstField(fieldXPath);
		if (null != field) {
			return field.getTypedValue();
		}
		return null;
	}
	/**
	 * Message handler for message 01CM74
	 * @param configuration
	 * @param destination
	 */
	public GetFileInfoMessageHandler( IDispatcherConfiguration configuration, IDestination destination ) 
	{
		// Binds this handler to message code 01CM74 with its description.
		super( configuration, destination, "01CM74", "Get File Properties by Lookup Key" );
		
	}
	
	@Override
	@Transactional
    public WorkflowMessage handleWorkflowMessage( WorkflowMessage message ) throws Exception
    {
		// The static worker receives this instance so it can call the instance method
		// getFieldValue.
		return GetFileInfoMessageHandler.processMessage(this, message);
	}
    
    private static final WorkflowMessage processMessage(GetFileInfoMessageHandler handler, WorkflowMessage message ) throws MessageHandlerException {
    	//validate the required field are provided, throw exception
    	Util.validateRequired( message, new String[]{TITLE_ID, ASSET_ID, LOOKUP_KEY } );		
		//get the required values from the message
		Long titleId = Util.getLongValue( message, TITLE_ID );
		//get the asset
		final ServiceRegistry registry = ServiceRegistry.getDefault();
		// The title manager is looked up on every message rather than cached.
		ITitleManager service = registry.lookup( ITitleManager.class );
		//get title from pmm
		Title title = null;
		// Any failure while reading the title is rethrown as ERR-003, keeping the original
		// exception as the cause and its message in the text.
		try
		{
			title = service.get( titleId );
		}
		catch( Exception e )
		{
			String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
			throw new MessageHandlerException( "ERR-003", msg, e  );
		}
		//check that we got a good title from pmm
		if( null == title )
		{
			// A missing title is an error, not a FAILED reply.
			String msg = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException( "ERR-003", msg );
		}
		//get the top level asset
		Long assetId = Util.getLongValue( message, ASSET_ID );
		// Child assets are searched only under this group asset, so an assetId from a different
		// title is not found.
		Asset groupAsset = title.getAsset();
		//get the complete asset 
		if( null == groupAsset )
		{
			String msg = "Did not get a group object for a given title.";
			throw new MessageHandlerException( "ERR-003", msg );
		}
		//we need to find the child asset that matches the given assetId
		Asset itemAsset = null;
		// The first asset whose id equals the requested assetId is used, and the scan stops there.
		Collection<Asset> assets = groupAsset.getAllAssets( false );	
		for (Asset asset : assets )
		{
			if( assetId.equals( asset.getId() ) )
			{
				itemAsset = asset;
				break; //we found our asset
			}
		}
		// An unknown assetId is an error, while an unknown lookup key later only yields result
		// FAILED.
		if( null == itemAsset )
		{
			String msg = "Did not get an item object for a given assetId.";
			throw new MessageHandlerException( "ERR-003", msg );
		}
		// The key is trimmed before comparison, so " K1 " in the request matches a stored "K1".
		String lookupKey = Util.getStringValueTrimmed( message, LOOKUP_KEY );
        	File targetFile = null;
        	// get all files belong to item asset
        	List<File> files = itemAsset.getDirectDescendantFiles();
        	// A null file list is treated like an empty one, and the reply is FAILED.
        	if (null != files) {
            for (File file : files) {
                Field field = file.getFirstField(LOOKUP_KEY_XPATH);
                // Files without a LookupKey field are skipped; the first file whose value equals
                // the key wins.
                if (null != field && field.getTypedValue().equals(lookupKey)) {
                    targetFile = file;
                    break;
                }
            }	
            }
		//copy the key from source message
		IMessageUID messageUID = message.getMessageUID();
		IMessageKey key = message.getKey();
		// Reusing the request's UID and key lets the sender match this ack to its request.
		WorkflowMessage outgoingMessage = new WorkflowMessage(messageUID, key, WorkflowMessage.MessageType.ack);
		String result = "";
		if (null != targetFile) {
			result = "SUCCESS";
			// Null string properties become "", while fileSize, width, height and the three custom
			// fields are put as returned, possibly null.
			String fileUri = (null != targetFile.getURL()) ? targetFile
					.getURL() : "";
			String fileName = (null != targetFile.getName()) ? targetFile
					.getName() : "";
			String fileSize = targetFile.getSize();
			String mimeType = (null != targetFile.getMIMEType()) ? targetFile
					.getMIMEType() : "";
			String resolution = (null != targetFile.getResolution()) ? targetFile
					.getResolution() : "";
			String duration = (null != targetFile.getDuration()) ? targetFile
					.getDuration() : "";
			String bitrate = (null != targetFile.getBitrate()) ? targetFile
					.getBitrate() : "";
			String aspectratio = (null != targetFile.getAspectratio()) ? targetFile
					.getAspectratio() : "";					
			String width = targetFile.getWidthStringValue();
			String height = targetFile.getHeightStringValue();
			// EncodeFormat, EncodeProfile and MaterialId come from custom fields rather than File
			// getters.
			String encodeFormat = (String) handler.getFieldValue(targetFile, ENCODE_FORMAT_XPATH);
			String encodeProfile = (String) handler.getFieldValue(
					targetFile, ENCODE_PROFILE_XPATH);
			String materialId = (String) handler.getFieldValue(targetFile,
					MATERIAL_ID_XPATH);
			String checksum = (null != targetFile.getChecksum())? targetFile
					.getChecksum() : "";
			// populate message with values
			outgoingMessage.putValue(FILE_URI, fileUri);
			outgoingMessage.putValue(FILE_NAME, fileName);
			outgoingMessage.putValue(FILE_SIZE, fileSize);
			outgoingMessage.putValue(MIME_TYPE, mimeType);
			outgoingMessage.putValue(RESOLUTION, resolution);
			outgoingMessage.putValue(DURATION, duration);
			outgoingMessage.putValue(BITRATE, bitrate);
			outgoingMessage.putValue(ASPECTRATIO, aspectratio);			
			outgoingMessage.putValue(WIDTH, width);
			outgoingMessage.putValue(HEIGHT, height);
			outgoingMessage.putValue(ENCODE_FORMAT, encodeFormat);
			outgoingMessage.putValue(ENCODE_PROFILE, encodeProfile);
			outgoingMessage.putValue(MATERIAL_ID, materialId);
			outgoingMessage.putValue(CHECKSUM, checksum);
		} else {
			// A FAILED reply carries no file properties, only the result key.
			result = "FAILED";
		}
		// Result is set on every reply that gets this far.
		outgoingMessage.putValue(RESULT, result);
		return outgoingMessage;
	}
}
