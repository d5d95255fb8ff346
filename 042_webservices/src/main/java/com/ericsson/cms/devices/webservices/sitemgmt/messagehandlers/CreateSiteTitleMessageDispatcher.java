/*
 * Handles a request to create a site copy of a title. It reads the title and site ids from the
 * request, asks the injected site manager to create the copy, and answers with an ack carrying the
 * new site title's id. Any failure inside the try is rethrown as a RuntimeException holding only
 * the cause's message.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class CreateSiteTitleMessageDispatcher extends AbstractMessageHandler {
	
  private static Logger logger = Logger.getLogger(CreateSiteTitleMessageDispatcher.class);
  
  
  public CreateSiteTitleMessageDispatcher() {
    setLogger(logger);
  }
	
	@Override
  protected WorkflowMessage performOperation(WorkflowMessage requestMsg, WorkflowMessage responseMsg) throws Exception {
    validateRequired(requestMsg, Constants.TITLE_ID, Constants.SITE_ID);
    Title siteTitle = null;
    try  {
      Long titleId = Util.getLongValue(requestMsg, Constants.TITLE_ID);
      Long siteId = Util.getLongValue(requestMsg, Constants.SITE_ID);
      ISiteManager siteManager = (ISiteManager) InjectionUtil.injectInstance(Constants.SITE_MANAGER_URI, ISiteManager.class);
      logger.debug("Inside " + getClass().getSimpleName() + ", titleId=" + titleId);
      // The manager takes the site id as an int, so the Long read from the message is narrowed
      // with intValue.
      siteTitle = siteManager.createSiteCopy(titleId, siteId.intValue());
    } catch (Exception e) {
      throw new RuntimeException("Failed to create the Site Title, error: " + e.getMessage());
    }
    // Checked outside the try, so a null result gets its own message instead of the wrapped
    // create-failure text.
    if (siteTitle == null) 
    	throw new RuntimeException("Was not able to create a site title." );
    
    responseMsg.setType(WorkflowMessage.MessageType.ack);
    // The new id is sent back as a string under SiteTitleID, the same key the
    // distribute-immediately handler reads.
    responseMsg.putValue(Constants.SITE_TITLE_ID, siteTitle.getId().toString());
    return responseMsg;
  }
  }
