package com.ericsson.cms.devices.content.file;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Request message handler for dispatching registering a derived file request messages and generating the corresponding reply messages.
 * 
 * <pre><code>
 * | Register derived File (File) ~~~~~~~~~~~~~~~~~~~~~~~ &gt; |
 * | (optional definition) ~~~~~~~~~~~~~~ Register derived File Reply |
 * </code></pre>
 * */
public class RegisterDerivedFileMessageDispatcher extends AbstractSetFilePropertiesMessageDispatcher {

    /**
     * The XML tag name of the "titleId" parameter.
     */
    private static final String TITLE_ID = "titleId";

    /**
     * The XML tag name of the "fileURI" parameter.
     */
    private static final String FILE_URI = "fileURI";
    
    /**
     * The XML tag name of the original file ID.
     */
    private static final String ORIGINAL_FILE_ID = "originalFileId";
    
    /**
     * The XML tag name of the derived file ID.
     */
    private static final String DERIVED_FILE_ID = "derivedFileId";

    /**
     * The XML tag name of the result parameter.
     */
    private static final String RESULT = "result";

    /**
     * The value of a successful result.
     */
    private static final String SUCCESS = "SUCCESS";
    
    /**
     * IDs of the files in the title before the derived file is added.
     */
    private Set<Long> fileAssetIds = null;

    /**
     * The only declared constructor on this class.
     * 
     * @param conf
     *          Dispatcher configuration object
     * @param destination
     *          Messaging and sending endpoint configuration object
     */
    public RegisterDerivedFileMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.devices.content.file.AbstractSetFilePropertiesMessageDispatcher#validateRequiredParameters(com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    protected void validateRequiredParameters(WorkflowMessage request) {
        Util.validateRequired(request, new String[] { TITLE_ID, FILE_URI, ORIGINAL_FILE_ID });
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.devices.content.file.AbstractSetFilePropertiesMessageDispatcher#getTitleId(com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    protected long getTitleId(WorkflowMessage request) {
        return Util.getLongValue(request, TITLE_ID);
    }

    /**
     * The derived file is created fresh and attached under the original file of the same title.
     */
    @Override
    protected File getFile(WorkflowMessage request, Title title) {
        // Get original file
        long originalFileId = Util.getLongValue(request, ORIGINAL_FILE_ID);
        String fileURI = Util.getStringValueTrimmed(request, FILE_URI);
        File originalFile = getFileAsset(title, originalFileId);
        File derivedFile = getTitleManager().createDerivedFile();
        // Set File URI
        setField(derivedFile, FileFieldNames.FILE_URI_XPATH, fileURI);
        // A fileSize given in the request is written by setFileFields afterwards; the size is
        // computed from the URI and set here only when the parameter is absent.
        String fileSize = Util.getStringValueTrimmed(request, "fileSize");
        if (fileSize == null) {
        	fileSize = getFileSize(fileURI);
        	setField(derivedFile, FileFieldNames.FILE_SIZE_XPATH, fileSize);
        }
        // The file IDs are taken before the derived file is added, so the set difference after
        // saving shows exactly the new ID.
        this.fileAssetIds = getFileAssetIds(title);
        // The derived file has no ID yet; it only gets one when the title is saved, which is why
        // the ID is found by difference afterwards.
        title.addFile(originalFile, derivedFile);
        return derivedFile;
    }
    
    @Override
    protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, Title title, File file, ISavedTitle savedTitle) {
    	// Only the saved title holds IDs assigned during persistence, so it is compared against
    	// the snapshot taken in getFile.
    	Set<Long> newFileAssetIds = getFileAssetIds(savedTitle.getTitle());
    	newFileAssetIds.removeAll(this.fileAssetIds);
    	// Anything other than exactly one new ID, for example zero if the save added nothing, or
    	// two if another file was added at the same time, leaves the derived file ambiguous.
    	if (newFileAssetIds.size() != 1) {
    		String msg = "Failed to determine the new derived file asset ID in title[" + savedTitle.getTitle().getId() + "].";
    		throw new RuntimeException(msg);
    	}
    	long derivedFileId = newFileAssetIds.iterator().next().longValue();
    	response.putValue(DERIVED_FILE_ID, Long.toString(derivedFileId));
        response.putValue(RESULT, SUCCESS);
    }
    
    private Set<Long> getFileAssetIds(Title title) {
    	Set<Long> fileAssetIds = new HashSet<Long>();
    	for (File file : title.getAllFiles()) {
    		fileAssetIds.add(Long.valueOf(file.getId()));
    	}
    	return fileAssetIds;
    }
    
    /**
     * The snapshot field is per-request state in a shared instance, so it is cleared before and
     * after each call, even when the call throws.
     */
    @Override
    @Transactional
    public WorkflowMessage generateResponse(WorkflowMessage request) {
    	this.fileAssetIds = null;
    	try {
    		return super.generateResponse(request);
    	} finally {
    		this.fileAssetIds = null;
    	}
    }
}
