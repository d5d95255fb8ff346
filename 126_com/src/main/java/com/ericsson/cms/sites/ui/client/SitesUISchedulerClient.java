/*
 * Answers the scheduling UI for the Sites module: it gives the module's display name and decides
 * whether the current user may perform a scheduling action, based on the user's Sites roles.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * Sites implementation of IUISchedulerClient
 *
 */
@SuppressWarnings("javadoc")
public class SitesUISchedulerClient implements IUISchedulerClient
{
   private NeptuneSecurity security;

   public SitesUISchedulerClient(NeptuneSecurity security)
   {
      this.security = security;
   }

   /**
    * @see com.ericsson.cms.scheduling.ui.client.IUISchedulerClient#getName()
    */
   public String getName() 
   {
      return "Sites";
   }

   /**
    * @see com.ericsson.cms.scheduling.ui.client.IUISchedulerClient#isUserAuthorized(com.ericsson.cms.scheduling.ui.client.Action)
    */
   public boolean isUserAuthorized(Action action)
   {
      // Viewing needs the view role and every listed changing action needs the modify role, so
      // DELETE with only Sites_View returns false. Actions not listed here return true without any
      // role check.
      switch(action)
      {
         case VIEW:
            return security.isUserInRole("Sites_View");
         case CREATE:
         case ACTIVATE:
         case INACTIVATE:
         case ENABLE_EXECUTION:
         case DISABLE_EXECUTION:
         case DELETE:
            return security.isUserInRole("Sites_Modify");
         default:
            return true;
      }
   }
}
