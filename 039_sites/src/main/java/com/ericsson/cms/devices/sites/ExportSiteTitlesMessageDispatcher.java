/*
 * Exports a site's titles filtered by distribution status. The request must carry the site id and
 * all five include flags, and each flag that is true adds one status to the filter. An empty
 * filter is rejected with a nack before any service is touched. The export manager is then looked
 * up through JNDI and either writes to the caller's path or picks one itself, and the path used is
 * returned in the ack under OutputFilePath.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;

public class ExportSiteTitlesMessageDispatcher extends SMDispatcher
{
	// Private Contants
	private static final String INCLUDE_TARGETED = "IncludeTargeted";
	private static final String INCLUDE_READY_FOR_DIST = "IncludeReadyForDistribution";
	private static final String INCLUDE_IN_PROGRESS = "IncludeInProgress";
	private static final String INCLUDE_DISTRIBUTED = "IncludeDistributed";
	private static final String INCLUDE_FAILED = "IncludeFailed";
	private static final String FILEPATH = "FilePath";
	/**
	 * Response key for the path the export was written to, set on every ack this dispatcher
	 * builds.
	 */
	private static final String OUTPUT_FILEPATH = "OutputFilePath";
	
	/**
	 * Constructor
	 * @param conf
	 * @param destination
	 */
	public ExportSiteTitlesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
		super(conf, destination);
	}

	@Override
	public WorkflowMessage generateResponse(WorkflowMessage message)
	{
		// Validate and get the message parameters
		Util.validateRequired(message, Constants.SITE_ID);
		Util.validateRequired(message, INCLUDE_TARGETED);
		Util.validateRequired(message, INCLUDE_READY_FOR_DIST);
		Util.validateRequired(message, INCLUDE_IN_PROGRESS);
		Util.validateRequired(message, INCLUDE_DISTRIBUTED);
		Util.validateRequired(message, INCLUDE_FAILED);
		Long siteId = Util.getLongValue(message, Constants.SITE_ID);

		// Configure which statuses to include in the export
		List<DistributionStatus> statusList = new ArrayList<DistributionStatus>();
		// Flags are tested in a fixed order, so the list follows that order: with IncludeTargeted
		// and IncludeFailed true and the rest false, statusList is [TARGETED, FAILED].
		if (Util.getBooleanValue(message, INCLUDE_TARGETED))
		{
			statusList.add(DistributionStatus.TARGETED);
		}
		if (Util.getBooleanValue(message, INCLUDE_READY_FOR_DIST))
		{
			statusList.add(DistributionStatus.READY_FOR_DISTRIBUTION);
		}
		if (Util.getBooleanValue(message, INCLUDE_IN_PROGRESS))
		{
			statusList.add(DistributionStatus.IN_PROGRESS);
		}
		if (Util.getBooleanValue(message, INCLUDE_DISTRIBUTED))
		{
			statusList.add(DistributionStatus.DISTRIBUTED);
		}
		if (Util.getBooleanValue(message, INCLUDE_FAILED))
		{
			statusList.add(DistributionStatus.FAILED);
		}
		if (statusList.isEmpty())
		{
			return generateNackMessage(message, "Atleast one status must be included in the export.");
		}

		// Get the optional filepath from the message
		String filePath = Util.getStringValueTrimmed(message, FILEPATH);

		// Export the Site Titles
		try
		{
			ISiteExportManager siteExportManager = 
				(ISiteExportManager)new InitialContext().lookup("cms/SiteExportManager/local");
			
			// Export the Site Titles
			if (filePath != null)
			{
				siteExportManager.exportTitles(siteId.intValue(), statusList, filePath);
			}
			else
			{
				// The manager's returned path replaces the null, so the ack still reports where
				// the file went.
				filePath = siteExportManager.exportTitles(siteId.intValue(), statusList);
			}
		}
		catch(Exception e)
		{
			String msg = "Failed to export site titles, error: " + e.getMessage();
			return generateNackMessage(message, msg);
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		response.putValue(OUTPUT_FILEPATH, filePath);
		return response;
	}
}
