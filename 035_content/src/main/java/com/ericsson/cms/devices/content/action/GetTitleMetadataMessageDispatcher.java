/*
 * Answers a workflow request by exporting one title's metadata as an XML document to a file, then
 * acknowledging with the exported version. generateResponse reads a title id, a specification
 * alias and an output path. It resolves the title through the overridden getTitle, renders it with
 * the specification found by alias, writes the document, and then builds the ack. For a title in
 * DRAFT status, getTitle swaps in the previous revision, so the export reflects the last committed
 * metadata rather than pending edits.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;

import org.w3c.dom.Document;

public class GetTitleMetadataMessageDispatcher extends ContentMessageDispatcher
{
    /**
     * titleId, outputFilePath and specification are required request keys; version and
     * isCurrentVersion are keys written into the ack.
     */
    private static final String TITLE_ID = "titleId";
    private static final String FILE_PATH = "outputFilePath";
    private static final String SPECIFICATION = "specification";
    private static final String IS_CURRENT_VERSION = "isCurrentVersion";
    private static final String VERSION = "version";
 
    public GetTitleMetadataMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }    

    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage request)
    {
	    // All three keys are checked before any value is parsed or any title is loaded.
	    Util.validateRequired(request, new String[]{TITLE_ID,FILE_PATH,SPECIFICATION});
	    
	    long titleId = Util.getLongValue(request, TITLE_ID);
	    String specification = Util.getStringValueTrimmed(request, SPECIFICATION);
	    String outputFilePath = Util.getStringValueTrimmed(request, FILE_PATH);    
	
	    Title title = getTitle(titleId);//the last committed version in DRAFT status, else the title itself
	    Document document = getDocumentBySpecification(specification, title);
		// The file is written before the ack is built, so the reported version matches the title
		// that was exported.
		saveXMLDocument(document, new File(outputFilePath));    
	    	
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
	    String version = title.getVersion();	
		//always return false for DRAFT status
	    boolean isCurrentVersion = title.getStatus().equals(TitleStatus.DRAFT)? false: true;
	    response.putValue(VERSION, getOutputValue(version));    
		response.putValue(IS_CURRENT_VERSION, getOutputValue(isCurrentVersion));
		return response;
    }
    
    /**
     * Resolves a DRAFT title to its last committed revision: with a latest revision number of 3,
     * version "2" is loaded. A title in any other status is returned as the superclass loaded it.
     */
    @Override
    protected Title getTitle(long titleId)
    {
    	Title title = super.getTitle(titleId);
    	if(title.getStatus().equals(TitleStatus.DRAFT)){
    		int revisionNumber = title.getAsset().getLatestRevisionNumber() - 1 ;    		    
    		// A latest revision of 1 gives 0, which means nothing was ever committed, so there is
    		// no older version to fall back to.
    		if(revisionNumber <= 0){
    			String message = "Metadata for title["+titleId + "] has never " +
    					"been committed, cannot get metadata.";
    		    throw new RuntimeException(message);
    		}     		
    		String version = Integer.toString(revisionNumber);
    		try {
				title = getTitleManager().get(titleId, version);
			} catch (TitlePersistenceException e) {	
				// The persistence failure is wrapped with the title id and the requested version,
				// and the original is kept as the cause.
				throw new RuntimeException("Failed to get last committed version("+version+")" +
						" of title["+titleId+"], error: " + e.getLocalizedMessage(), e);
			}
    	}
    	return title;
    }
    
    /**
     * Finds the specification by alias through the specification manager in the default service
     * registry. It fails with the alias in the message when none matches, and otherwise lets the
     * title manager build the XML for the title.
     */
    private Document getDocumentBySpecification(String specificationAlias, Title title)
    {    	
    	ServiceRegistry registry = ServiceRegistry.getDefault();
    	ISpecificationManager manager = registry.lookup(ISpecificationManager.class);
	    Specification specification = manager.getSpecificationByAlias(specificationAlias);
	    if (specification == null) {
			String message = "The specification[" + specificationAlias +"] does not exist.";
			throw new RuntimeException(message);
		}	    
	    return getTitleManager().getDocument(title, specification);
    }

}
