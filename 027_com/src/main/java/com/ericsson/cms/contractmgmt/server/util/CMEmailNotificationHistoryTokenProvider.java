/*
 * Builds a navigation token for a scheduler job that points at the contract configuration screen.
 * A token is produced only for jobs with the email-notification entity type, when the caller holds
 * the view permission and the job has at least one associated id; otherwise the result is null.
 */
package com.ericsson.cms.contractmgmt.server.util;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CMEmailNotificationHistoryTokenProvider implements IHistoryTokenProvider {
   
   private static final String ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION = "CMEmailNotification_SCHEDULER";
   
   /**
    * Looked up once, when each provider instance is constructed.
    */
   private final IAuthorizationService authorizationService = (IAuthorizationService) InjectionUtil.injectInstance(
         "cms/AuthorizationService/local", IAuthorizationService.class);
   
   @Override
   public String getHistoryToken(Job job) {
      String historyToken = null;
      
      String associatedEntityType = job.getAssociatedEntityType();
      // Putting the constant first means a null entity type is simply a mismatch.
      if (ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION.equals(associatedEntityType)) {
         if (authorizationService.isAuthorized("ContractManager_View")) {
            Set<Long> associatedEntities = job.getAssociatedEntities();
            int numAssociatedEntities = associatedEntities.size();
            if (numAssociatedEntities > 0) {
               // The set has no index, so it is copied to take its first id. For example, {42}
               // gives "Contracts.Configuration?tab=42". With several ids, the one chosen follows
               // the set's iteration order.
               List<Long> associatedEntitiesList = new ArrayList<>(associatedEntities);
               historyToken = "Contracts.Configuration?tab=" + associatedEntitiesList.get(0);
            }
         }
      }
      
      return historyToken;
   }
}
