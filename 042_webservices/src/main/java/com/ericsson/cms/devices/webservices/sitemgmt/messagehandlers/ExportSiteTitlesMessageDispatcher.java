/*
 * Exports a site's titles filtered by distribution status. Each of five boolean flags in the
 * request adds one status to a filter list, and the export manager writes the matching titles
 * either to a caller-given path or to one it chooses and returns. The path used is sent back in
 * the ack under OutputFilePath.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExportSiteTitlesMessageDispatcher extends AbstractMessageHandler {

  /**
   * Request keys local to this handler; each Include flag selects one DistributionStatus for the
   * export.
   */
  private static final String INCLUDE_TARGETED = "IncludeTargeted";
  private static final String INCLUDE_READY_FOR_DIST = "IncludeReadyForDistribution";
  private static final String INCLUDE_IN_PROGRESS = "IncludeInProgress";
  private static final String INCLUDE_DISTRIBUTED = "IncludeDistributed";
  private static final String INCLUDE_FAILED = "IncludeFailed";
  private static final String FILEPATH = "FilePath";
  private static final String OUTPUT_FILEPATH = "OutputFilePath";
  
	private static Logger logger = Logger.getLogger(ExportSiteTitlesMessageDispatcher.class);
	
	public ExportSiteTitlesMessageDispatcher() {
    setLogger(logger);
  }
	
	@Override
  protected WorkflowMessage performOperation(WorkflowMessage requestMsg, WorkflowMessage responseMsg) throws Exception {
    // All five flags are required even when false, while FilePath is optional and so is not listed
    // here.
    validateRequired(requestMsg, Constants.SITE_ID, INCLUDE_TARGETED, INCLUDE_READY_FOR_DIST, INCLUDE_IN_PROGRESS, INCLUDE_DISTRIBUTED, INCLUDE_FAILED);
    Long siteId = Util.getLongValue(requestMsg, Constants.SITE_ID);
    
    List<DistributionStatus> statusList  = new ArrayList<DistributionStatus>();    
    if (Util.getBooleanValue(requestMsg, INCLUDE_TARGETED)) statusList.add(DistributionStatus.TARGETED);
    if (Util.getBooleanValue(requestMsg, INCLUDE_READY_FOR_DIST)) statusList.add(DistributionStatus.READY_FOR_DISTRIBUTION);
    if (Util.getBooleanValue(requestMsg, INCLUDE_IN_PROGRESS)) statusList.add(DistributionStatus.IN_PROGRESS);
    if (Util.getBooleanValue(requestMsg, INCLUDE_DISTRIBUTED)) statusList.add(DistributionStatus.DISTRIBUTED);
    if (Util.getBooleanValue(requestMsg, INCLUDE_FAILED)) statusList.add(DistributionStatus.FAILED);
    // Example: all five flags false leaves the list empty and the request fails here, before the
    // export manager is looked up.
    if (statusList.isEmpty()) {
    	throw new RuntimeException("At least one status must be included in the export.");
    } 
    // Null here selects the overload below that picks its own output path.
    String filePath = Util.getStringValueTrimmed(requestMsg, FILEPATH);
    try {
      ISiteExportManager siteExportManager = InjectionUtil.injectInstance(Constants.SITE_EXPORT_MANAGER_URI, ISiteExportManager.class);
      if (filePath != null) {
        siteExportManager.exportTitles(siteId.intValue(), statusList, filePath);
      } else {
        // Its returned path is stored in filePath, so the response carries a path in both
        // branches.
        filePath  = siteExportManager.exportTitles(siteId.intValue(), statusList);
      }
    } catch (Exception e) {
      // Only failures inside the try get this prefix; the empty-status error above is thrown
      // without it.
      String msg = "Failed to export site titles, error: " + e.getMessage();
      throw new RuntimeException(msg);
    }
    
    responseMsg.setType(WorkflowMessage.MessageType.ack);
    responseMsg.putValue(OUTPUT_FILEPATH, filePath);
    return responseMsg;
  }
}
