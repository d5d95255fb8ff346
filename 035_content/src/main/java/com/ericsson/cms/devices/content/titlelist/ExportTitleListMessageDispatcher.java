/*
 * Handles a workflow request that exports one title list to a directory. generateResponse checks
 * that titleListId and dirPath are present, reads them from the message, and hands them to the
 * asset list manager supplied by the parent dispatcher. It returns an ack carrying the path of the
 * exported file under filePath. If the export fails, an unchecked exception is thrown instead, so
 * no ack is built.
 */
package com.ericsson.cms.devices.content.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.service.AssetListExporterException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class ExportTitleListMessageDispatcher extends TitleListMessageDispatcher {

    private static final String TITLELIST_ID = "titleListId";
    private static final String DIR_PATH =  "dirPath";
    private static final String FILE_PATH = "filePath";

    public ExportTitleListMessageDispatcher(
            IDispatcherConfiguration dispatcherConf,
            IDestination hornetqDest) {
        super(dispatcherConf, hornetqDest);
    }

    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage msg) {

        WorkflowMessage ack = null;

        // Both keys are checked before any value is read from the message.
        Util.validateRequired(msg, new String[]{TITLELIST_ID, DIR_PATH});

        long titleListId 		= Util.getLongValue(msg, TITLELIST_ID);
        String dirPath = Util.getStringValueTrimmed(msg, DIR_PATH);

        IAssetListManager assetListManager = getAssetListManagerService();

        // The empty start value is never returned, because a failed export leaves through the
        // throw below.
        String filePath = "";
        try {
        	filePath = assetListManager.export(titleListId, dirPath);
        } catch (AssetListExporterException ex) {
        	// AssetListExporterException is checked, and generateResponse declares none, so it is
        	// rethrown as a RuntimeException whose message keeps the exporter's own text.
        	String msgs = "Failed to export the title list " + " because of validation errors. Error: " + ex.getMessage();
            throw new RuntimeException(msgs);
        }

        ack = WorkflowMessageFactory.createAckMessage(msg);

        ack.putValue(FILE_PATH, filePath);

        return ack;
    }

}
