package com.ericsson.cms.devices.content.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.metadata.MetadataServiceImpl;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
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
import java.util.Iterator;
import java.util.List;


@Deprecated
public class GetMetadataFieldValueMessageHandler extends CMDeprecatedDispatcher 
{
	@Override
	@Transactional
    public WorkflowMessage handleWorkflowMessage( WorkflowMessage message ) throws Exception
    {
		return GetMetadataFieldValueMessageHandler.processMessage(this, message);
	}
	private static final String FIELD_VALUE = "fieldValue";
    private static final String TTV_X_PATH = "ttvXPath";
    private static final String ITEM_TYPE = "itemType";
    private static final String TITLE_ID = "titleId";
    
    // retrieve ecmf xpath from given ttv standard xpath
    protected String getEcmfXPath( String xPathString ) 
    {
		MetadataServiceImpl mdService = new MetadataServiceImpl();
		return mdService.translateXPath(xPathString);
	}
    
	public GetMetadataFieldValueMessageHandler( IDispatcherConfiguration configuration, IDestination destination ) 
	{
		// Binds this handler to message 01CM32.
		super( configuration, destination, "01CM32", "Get Asset Metadata Value" );
	}
	 /**
	  * Returns the raw value of the first field at the translated XPath on the first child asset
	  * whose type equals itemType. An empty string is returned when no field matches, so an absent
	  * field and an empty value give the same reply.
	  */
	 private static final WorkflowMessage processMessage(GetMetadataFieldValueMessageHandler handler, WorkflowMessage message ) throws MessageHandlerException {
	    	//validate the required field are provided, throw exception
	    	Util.validateRequired( message, new String[]{TITLE_ID, TTV_X_PATH, ITEM_TYPE} );		
			//get the required values from the message
			Long titleId = Util.getLongValue( message, TITLE_ID );		
			String xPath = Util.getStringValueTrimmed( message, TTV_X_PATH );
			String targetType = Util.getStringValueTrimmed( message, ITEM_TYPE );
			//get the asset
			final ServiceRegistry registry = ServiceRegistry.getDefault();
			ITitleManager service = registry.lookup( ITitleManager.class );
			//get title from pmm
			Title title = null;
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
				String msg = "Did not get a Title from the persistence service.";
				throw new MessageHandlerException( "ERR-003", msg );
			}
			Asset groupAsset = title.getAsset();
			//get the complete asset 
			if( null == groupAsset )
			{
				String msg = "Did not get a group object for a given title.";
				throw new MessageHandlerException( "ERR-003", msg );
			}
			
		
	    	List<Field> fields = null;
			//we need to find the child asset whose type matches the given itemType
			Asset asset = null;
			Asset targetAsset = null;
			Collection<Asset> assets = groupAsset.getAllAssets( false );	
			for ( Iterator<Asset> it = assets.iterator(); it.hasNext();  )
			{
				asset = it.next();
				String itemType = asset.getAssetType();
				// The type comparison is exact and case-sensitive against the trimmed itemType.
				// Only the first asset of that type is used, even if others exist.
				if( itemType.equals(targetType) )
				{
					targetAsset = asset;
					break; //we found our asset type
				}
			}
			if( null == targetAsset )
			{
				String msg = "Did not get an item object of a given itemType.";
				throw new MessageHandlerException( "ERR-003", msg );
			}
			// get the ecmfXPath for given ttvXPath
			try {
				String ecmfXPath = handler.getEcmfXPath(xPath);
			fields = targetAsset.getAllFieldsForXpath(targetType, ecmfXPath);
			} catch (Exception e) {
				throw new MessageHandlerException("ERR-002",
						"Did not get fields for given XPath. Please check the correctness of XPath.");
			}
			String fieldValue = "";
			// take the value of the first field found
			if (null != fields && fields.size() > 0) {
				Field field = fields.get(0);
				fieldValue = field.getValue();
			}
			//copy the key from source message
			IMessageUID messageUID = message.getMessageUID();
			IMessageKey key = message.getKey();
			WorkflowMessage outgoingMessage = new WorkflowMessage( messageUID, key, WorkflowMessage.MessageType.ack);
			//populate message with values
			outgoingMessage.putValue(FIELD_VALUE, fieldValue);
			//send the message back
			return outgoingMessage;
		}
}
