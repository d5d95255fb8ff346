/*
 * Sends one site title to its distribution site right away. It fetches the title's distribution
 * record and its associated site from the site manager, validates both, and then asks the manager
 * to distribute a one-element id list to that site. Validation and distribution errors alike end
 * as a RuntimeException prefixed with the distribute-failure text.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

 public class DistributeImmediatelySiteTitleMessageDispatcher extends AbstractMessageHandler {
	
	private static Logger logger = Logger.getLogger(DistributeImmediatelySiteTitleMessageDispatcher.class);
	
	public DistributeImmediatelySiteTitleMessageDispatcher() {
    setLogger(logger);
  }
	
	@Override
  protected WorkflowMessage performOperation(WorkflowMessage requestMsg, WorkflowMessage responseMsg) throws Exception {
    validateRequired(requestMsg, Constants.SITE_TITLE_ID);
    long siteTitleId = Util.getLongValue(requestMsg, Constants.SITE_TITLE_ID);
    // distributeImmediately takes a list of ids, so the single requested id is wrapped in one.
    List<Long> localTitleIds = new ArrayList<>();
    localTitleIds.add(siteTitleId);
    try  {
      ISiteManager siteManager = InjectionUtil.injectInstance(Constants.SITE_MANAGER_URI, ISiteManager.class);
      DistributionSiteTitle dst = siteManager.getDistributionSiteTitle(siteTitleId);
      DistributionSite ds = siteManager.getAssociatedDistributionSite(siteTitleId);
      try {
        // A missing site becomes -1 here, so the title check is called with a value instead of
        // dereferencing null; ds itself stays null.
        int siteId = (ds !=null) ? ds.getId().intValue():-1;
          siteManager.validateTitleforDistribution(dst, siteTitleId, siteId);    
          siteManager.validateDistributionSiteforDistribution(ds);
        } catch (Exception e){
          // Rethrown with only the message, which the outer catch then wraps again with its own
          // prefix.
          throw new RuntimeException(e.getMessage());
        }
      siteManager.distributeImmediately(ds.getId(),localTitleIds);
    } catch (Exception e) {
    	 String msg = "Failed to distribute the given Site Title, error: " + e.getMessage();
      throw new RuntimeException(msg);
    }
    
    responseMsg.setType(WorkflowMessage.MessageType.ack);
    return responseMsg;
  }
}
