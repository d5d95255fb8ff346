package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Register Derived File Message Dispatcher
 * 
 * Message Expects following input parameters:
 * - Asset Id -> titleId
 * - File URI for the new file to associate -> fileURI
 * - Asset File Id of the Parent/Original File -> originalFileId
 * - File Size -> fileSize (optional)
 */
public class RegisterDerivedFileMessageDispatcher extends AbstractSetFilePropertiesMessageDispatcher {

    // input parameter names
    private static final String FILE_URI = "fileURI";
    private static final String ORIGINAL_FILE_ID = "originalFileId";

    // return parameter names
    private static final String DERIVED_FILE_ID = "derivedFileId";
    private static final String RESULT = "result";
    private static final String SUCCESS = "SUCCESS";

    /**
     * Snapshot of the title's file IDs taken in getFile before the derived file is attached.
     * updateResponseParameters subtracts it from the saved title's IDs to find the new one, so it
     * must be set first.
     */
    private Set<Long> fileAssetIds = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateRequiredParameters(WorkflowMessage request) {
        Util.validateRequired(request, new String[] { "titleId", FILE_URI, ORIGINAL_FILE_ID });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected long getTitleId(WorkflowMessage request) {
        return Util.getLongValue(request, "titleId");
    }

    @Override
    protected File getFile(WorkflowMessage request, Title title) {
        // The parent must already belong to this title, because the derived file is attached under
        // it.
        final long parentFileAssetId = Util.getLongValue(request, ORIGINAL_FILE_ID);

        final String fileURI = Util.getStringValueTrimmed(request, FILE_URI);

        final File parentFile = HandlerUtil.getFileAsset(title, parentFileAssetId);

        final File derivedFile = HandlerUtil.getTitleManager().createDerivedFile();
        setField(derivedFile, FileFieldNames.FILE_URI_XPATH, fileURI);

        String fileSize = Util.getStringValueTrimmed(request, "fileSize");
        if (fileSize == null) {
            fileSize = HandlerUtil.getFileSize(fileURI);
            setField(derivedFile, FileFieldNames.FILE_SIZE_XPATH, fileSize);
        }
        // Taken before addFile so the snapshot excludes the derived file, which gets its ID only
        // when the title is saved.
        fileAssetIds = getFileAssetIds(title);

        // Attach the derived file to the parent file
        title.addFile(parentFile, derivedFile);

        return derivedFile;
    }

    @Override
    protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, Title title, File file,
            ISavedTitle savedTitle) {
        // To derive the ID of the newly created derived file we need to look at
        // what was added to the saved title
        Set<Long> newFileAssetIds = getFileAssetIds(savedTitle.getTitle());
        // Example: before {10, 11}, after save {10, 11, 12}, so {12} remains.
        newFileAssetIds.removeAll(fileAssetIds);

        // Expect only one new ID to remain
        if (newFileAssetIds.size() != 1) {
            // Zero or several remaining IDs mean the new file cannot be told apart, so the whole
            // operation fails instead of returning a guessed ID.
            final StringBuilder msg = new StringBuilder("Failed to determine the new derived file asset ID in title[")
                    .append(savedTitle.getTitle().getId()).append("].");
            throw new RuntimeException(msg.toString());
        }

        final long derivedFileId = newFileAssetIds.iterator().next();
        response.putValue(DERIVED_FILE_ID, Long.toString(derivedFileId));
        response.putValue(RESULT, SUCCESS);
    }

    /**
     * Returns the IDs of all the files associated to the title.
     * 
     * @param title
     * @return Set of file asset IDs.
     */
    private Set<Long> getFileAssetIds(Title title) {
        // Used both for the snapshot and for the saved title, so both sides are compared the same
        // way. A title with no files gives an empty set.
        Set<Long> fileAssetIds = new HashSet<Long>();
        for (File file : title.getAllFiles()) {
            fileAssetIds.add(file.getId());
        }
        return fileAssetIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        try {
            // Cleared on entry and in finally so a snapshot from an earlier message is never
            // compared against this one.
            fileAssetIds = null;
            return super.performOperation(request, response);
        } finally {
            fileAssetIds = null;
        }
    }
}
