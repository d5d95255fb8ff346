/*
 * Handles a workflow request that exports a site's titles, filtered by distribution status. Each
 * of five boolean flags in the request switches on one status, and the request is rejected when
 * none is set. The export manager is looked up through JNDI and writes either to a path the caller
 * gives or to one it picks itself. The path it used is returned in the ack under OutputFilePath.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class ExportSiteTitlesMessageDispatcher extends AbstractMessageHandler {
    
    /**
     * These request keys hold the five status flags, and each one is passed to validateRequired
     * along with SiteID, although any of them may be false.
     */
    private static final String INCLUDE_TARGETED = "IncludeTargeted";    
    private static final String INCLUDE_READY_FOR_DIST = "IncludeReadyForDistribution";    
    private static final String INCLUDE_IN_PROGRESS = "IncludeInProgress";    
    private static final String INCLUDE_DISTRIBUTED = "IncludeDistributed";    
    private static final String INCLUDE_FAILED = "IncludeFailed";    
    /**
     * This input key is optional. When reading it yields null, the export manager chooses the file
     * and returns its path.
     */
    private static final String FILEPATH = "FilePath";    
    /**
     * This response key carries the path of the written export back to the caller.
     */
    private static final String OUTPUT_FILEPATH = "OutputFilePath";   
    
    private static Logger logger = Logger.getLogger(ExportSiteTitlesMessageDispatcher.class);
    
    public ExportSiteTitlesMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response)
            throws Exception {
        
        validateRequired(request, "SiteID", INCLUDE_TARGETED, INCLUDE_READY_FOR_DIST, INCLUDE_IN_PROGRESS, INCLUDE_DISTRIBUTED, INCLUDE_FAILED);
        Long siteId = Util.getLongValue(request, "SiteID");
        
        // Statuses are added in a fixed order, whatever order the keys come in. For example,
        // IncludeFailed=true with IncludeTargeted=true gives [TARGETED, FAILED].
        List<DistributionStatus> statusList = new ArrayList<DistributionStatus>();
        if (Util.getBooleanValue(request, INCLUDE_TARGETED)) {
            statusList.add(DistributionStatus.TARGETED);
        }
        if (Util.getBooleanValue(request, INCLUDE_READY_FOR_DIST)) {
            statusList.add(DistributionStatus.READY_FOR_DISTRIBUTION);
        }
        if (Util.getBooleanValue(request, INCLUDE_IN_PROGRESS)) {
            statusList.add(DistributionStatus.IN_PROGRESS);
        }
        if (Util.getBooleanValue(request, INCLUDE_DISTRIBUTED)) {
            statusList.add(DistributionStatus.DISTRIBUTED);
        }
        if (Util.getBooleanValue(request, INCLUDE_FAILED)) {
            statusList.add(DistributionStatus.FAILED);
        }
        
        // If all five flags are false, the list stays empty, so the request is rejected before any
        // export work starts.
        if (statusList.isEmpty()) {
            throw new RuntimeException("At least one status must be included in the export.");
        }
        
        String filePath = Util.getStringValueTrimmed(request, FILEPATH);
                        
        try {            
            ISiteExportManager siteExportManager = (ISiteExportManager) new InitialContext().lookup("cms/SiteExportManager/local");
            
            // In both branches filePath ends up holding the path to report: the caller's own path,
            // or the one the manager returns.
            if (filePath != null) {
                siteExportManager.exportTitles(siteId.intValue(), statusList, filePath);
            } else {
                // This overload picks the destination itself and returns it, and that value
                // replaces the null.
                filePath = siteExportManager.exportTitles(siteId.intValue(), statusList);
            }
        } catch (Exception e) {
            String msg = "Failed to export site titles, error: " + e.getMessage(); 
            throw new RuntimeException(msg);
        }

        response.setType(WorkflowMessage.MessageType.ack);       
        response.putValue(OUTPUT_FILEPATH, filePath);
        return response;
    }
    
}
