/*
 * Produces a navigation token for scheduler jobs tied to email notifications, but only when the
 * current user may view contracts; every other case yields null.
 */
package com.ericsson.cms.contractmgmt.server.util;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CMEmailNotificationHistoryTokenProvider implements
		IHistoryTokenProvider {
	private static final String ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION = "CMEmailNotification_SCHEDULER";
	
	/**
	 * Looked up once per instance through the injection utility rather than passed in.
	 */
	private IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);

	@Override
	public String getHistoryToken(Job job) {
		String historyToken = null;
		
		String associatedEntityType = job.getAssociatedEntityType();

		if(ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION.equals(associatedEntityType)) {
			
			if(authorizationService.isAuthorized("ContractManager_View")) {
				Set<Long> associatedEntities = job.getAssociatedEntities();
	
				int numAssociatedEntities = associatedEntities.size();
				// An empty set leaves the token null instead of failing on get(0).
				if(numAssociatedEntities > 0) {
					List<Long> associatedEntitiesList = new ArrayList<Long>(associatedEntities);
					
					// "First" follows the set's iteration order, so with several entities this
					// code does not fix which one becomes the tab value.
					historyToken = "Contracts.Configuration?tab=" + associatedEntitiesList.get(0);
				}
			}
		}

		return historyToken;
	}
}
