package com.ericsson.cms.devices.content.file;

import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Request message handler for dispatching Set File Properties request messages and generating the corresponding reply messages.
 * <p>
 * <b>busiEventName</b>: Set File Properties<br/>
 * </p>
 * <pre><code>
 * If FMM_STO needs to ask Media Controller to change the metadata of an asset
 * | Set File Properties ~~~~~~~~~~~~~~~~~~~~~~ &gt; | (optional)
 * | ~~~~~~~~~~~~~~~~~~~ Set File Properties Response |
 * </code></pre>
 */
public class SetFilePropertiesMessageDispatcher extends AbstractSetFilePropertiesMessageDispatcher {

    /**
     * The XML tag name of the "titleId" parameter.
     */
    private static final String TITLE_ID = "titleId";

    /**
     * The XML tag name of the "fileId" parameter.
     */
    private static final String FILE_ID = "fileId";

    /**
     * The XML tag name of the result parameter.
     */
    private static final String RESULT = "result";

    /**
     * The value of a successful result.
     */
    private static final String SUCCESS = "SUCCESS";

    /**
     * The only declared constructor on this class.
     * 
     * @param conf
     *          Dispatcher configuration object
     * @param destination
     *          Messaging and sending endpoint configuration object
     */
    public SetFilePropertiesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.devices.content.file.AbstractSetFilePropertiesMessageDispatcher#validateRequiredParameters(com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    protected void validateRequiredParameters(WorkflowMessage request) {
        // Both the title and the file ID are required; properties are then written to that
        // existing file.
        Util.validateRequired(request, new String[] { TITLE_ID, FILE_ID });
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.devices.content.file.AbstractSetFilePropertiesMessageDispatcher#getTitleId(com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    protected long getTitleId(WorkflowMessage request) {
        return Util.getLongValue(request, TITLE_ID);
    }

    @Override
    protected File getFile(WorkflowMessage request, Title title) {
        // The value is boxed and then unboxed; a missing value is already rejected by
        // validateRequiredParameters.
        Long fileAssetId = Util.getLongValue(request, FILE_ID);
        return getFileAsset(title, fileAssetId.longValue());
    }


    /**
     * SUCCESS is set unconditionally, since any failure earlier in the base flow throws before
     * this point.
     */
    @Override
    protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, Title title, File file, ISavedTitle savedTitle) {
        response.putValue(RESULT, SUCCESS);
    }
}
