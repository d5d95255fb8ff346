/*
 * Writes a title's metadata as an XML file at a path given in the request. performOperation checks
 * the required inputs and loads the title through the title manager from the default service
 * registry. It then resolves a spec handler by alias and checks that the output file's parent
 * directory exists. For a draft title it reloads the previous revision, then builds a DOM document
 * either with Binder for the "ttv" spec or with the spec handler, saves it, and returns an ack
 * with result SUCCESS. Every failure is reported as a MessageHandlerException with code ERR-003,
 * and the base class adds its notice to the response.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.Binder;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * 
 * @deprecated Use 01CM23 (Get Title Metadata) instead.
 */
@Deprecated
public class GenerateMetadataMessageHandler extends CMDeprecatedDispatcher {
	
    private static Logger logger = Logger.getLogger(GenerateMetadataMessageHandler.class);
    private static final String RESULT = "result";
    private static final String SUCCESS = "SUCCESS";
    private static final String OUTPUT_METADATA_FILE_PATH = "outputMetadataFilePath";
    private static final String SPEC = "spec";
    
    public GenerateMetadataMessageHandler() {
    	// Points callers at the Get Title Metadata message as the replacement.
    	super("01CM23", "Get Title Metadata");
    }
    
	@Override
	@Transactional
    protected WorkflowMessage performOperation(WorkflowMessage input, WorkflowMessage result) throws Exception {
    	// All three keys must be present before any title lookup is attempted.
    	validateRequired(input, "titleId", SPEC, OUTPUT_METADATA_FILE_PATH);
    	Long titleId = Util.getLongValue(input, "titleId");
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleManager service = registry.lookup(ITitleManager.class);
        Title title = null;
        try {
           title = service.get(titleId);
        }catch(Exception e) {
        	// Any exception from the lookup is wrapped with ERR-003, keeping the original as the
        	// cause.
        	throw new MessageHandlerException("ERR-003", "Failed to read the Title from the persistence service, error: " 
        			+ e.getMessage(), e);
        }
        
         if (title == null) {
         	throw new MessageHandlerException("ERR-003", "Did not get a Title from the persistence service.");
         }
        
         //Validate the Specification
         String spec = Util.getStringValueTrimmed(input, SPEC);
         // The handler must resolve even when spec is "ttv", because the null check below runs
         // before the ttv branch is chosen.
         ISpecHandler specHandler = getSpecificationByAlias(spec);
         if(specHandler == null){
        	 throw new MessageHandlerException("ERR-003", "Could not find specification with matching alias: " 
             		+ spec);
         }

         //Validate the file path and the directory
         String outputMetadataFilePath = Util.getStringValueTrimmed(input, OUTPUT_METADATA_FILE_PATH);
         File outputFile = new File (outputMetadataFilePath);
         // A bare name such as "out.xml" has no parent, so getParentFile returns null and the
         // request fails with the text "Directory null doesn't exists on File System".
         File paretDir = outputFile.getParentFile();
         if(paretDir == null || !paretDir.exists()){
        	 String msg = "Directory " + paretDir
                  		+ " doesn't exists on File System";
        	 logger.error(msg);
         	throw new MessageHandlerException("ERR-003", msg);
         }
         
         //Check if the title is in draft status
         if (title.getStatus().equals(TitleStatus.DRAFT)) {
        	 try {
        		 // A latest revision of 3 reads revision 2 below. A latest revision of 1 gives 0,
        		 // so the title is reported as uncommitted.
        		 int revision = title.getAsset().getLatestRevisionNumber() - 1;
        		 if(revision > 0){
        			 //Re-read the Title from the last saved revision
        			 title = service.get(titleId, Integer.toString(revision));
        		 }else{
        			 String msg = "Title metadata has yet to be committed.";
        			 throw new MessageHandlerException("ERR-003", msg);
        		 }
			} catch (TitlePersistenceException e) {
				// A persistence failure while reading the older revision is reported with the same
				// uncommitted message, without the original exception.
				String msg = "Title metadata has yet to be committed.";
    			throw new MessageHandlerException("ERR-003", msg);
			}
		 }
        
        Document doc = null;
        
        //If spec input parameter value is "ttv", save XML document from Resource Title in "ttv" specification format
        if(spec.trim().equalsIgnoreCase("ttv")){
        	Binder metadataBinder = new Binder();
        	//Create XML representation from the resource title
        	doc = metadataBinder.bind(title.getAsset());
        }else{
        	//Create XML representation from the resource title in provided specification	
        	doc = specHandler.convertAssetToXMLDocument(title.getAsset());
        }
        
        //Save XMLdocument to disk
        XmlUtils.saveXMLDocument(doc, outputFile);
        
        IMessageUID uid = input.getMessageUID();
        IMessageKey key = input.getKey();
        // The result passed in is replaced by a new ack that reuses the request's UID and key.
        result = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        result.putValue(RESULT, SUCCESS);
        return result;
    }
	
	private ISpecHandler getSpecificationByAlias(String alias) {
		// Returns whatever the factory yields for the alias; a null return is treated by the
		// caller as an unknown specification.
		return SpecHandlerFactory.getInstance(alias);
	}

}
