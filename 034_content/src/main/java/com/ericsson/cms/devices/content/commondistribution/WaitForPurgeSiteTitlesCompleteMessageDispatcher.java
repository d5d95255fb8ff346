/*
 * Reports which of the given master titles no longer have any distribution site titles. The site
 * manager is asked about each id in the masterTitleIds list, and the ids whose lookup comes back
 * empty are returned in a fresh ack under noSiteTitleMasterTitleIds.
 */
package com.ericsson.cms.devices.content.commondistribution;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class WaitForPurgeSiteTitlesCompleteMessageDispatcher extends ContentMessageDispatcher {
	public static final String MASTER_TITLE_IDs = "masterTitleIds";
	public static final String NO_SITE_TITLE_MASTER_TITLE_IDs = "noSiteTitleMasterTitleIds";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WaitForPurgeSiteTitlesCompleteMessageDispatcher.class));

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		List<String> masterTitleIds = (List<String>) message.getParameterValue(MASTER_TITLE_IDs);
		List<String> result = new ArrayList<>();

		for (String titleId : masterTitleIds) {
			// Each id is parsed with Long.valueOf. A non-numeric id throws NumberFormatException,
			// which leaves performOperation.
			if (EjbServicesProvider.getSiteManager().getDistributionSiteTitlesByMasterTitleId(Long.valueOf(titleId)).isEmpty()) {
				logger.debug("Site title for master title: " + titleId + " has been purged");
				// Ids are kept in input order, and a repeated input id is added again each time it
				// appears.
				result.add(titleId);
			}
		}

		// The response passed in is discarded and replaced by an ack built from the request.
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(NO_SITE_TITLE_MASTER_TITLE_IDs, result);
		return response;
	}
}
