/*
 * Deletes a title through the site manager. The title id is read from the request, the manager is
 * looked up by its injection name, and on success a bare ack is returned. Errors from parsing,
 * lookup or deletion are rethrown as a RuntimeException with the cause's message.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeleteSiteTitleMessageDispatcher extends AbstractMessageHandler {
	
	private static Logger logger = Logger.getLogger(DeleteSiteTitleMessageDispatcher.class);
	 
	
	public DeleteSiteTitleMessageDispatcher() {
    setLogger(logger);
  }
	
	@Override
  protected WorkflowMessage performOperation(WorkflowMessage requestMsg, WorkflowMessage responseMsg) throws Exception {
    validateRequired(requestMsg, Constants.TITLE_ID);
    try  {
      Long titleId = Util.getLongValue(requestMsg, Constants.TITLE_ID);
      ISiteManager siteManager = InjectionUtil.injectInstance(Constants.SITE_MANAGER_URI, ISiteManager.class);
      logger.debug("Inside " + getClass().getSimpleName() + ", titleId=" + titleId);
      siteManager.deleteTitle(titleId);
    } catch (Exception e) {
      throw new RuntimeException("Failed to delete the Site Title, error: " + e.getMessage());
    }
    
    // Only the type is set; unlike the create handler, no id is echoed back to the caller.
    responseMsg.setType(WorkflowMessage.MessageType.ack);
    return responseMsg;
  }
  }
