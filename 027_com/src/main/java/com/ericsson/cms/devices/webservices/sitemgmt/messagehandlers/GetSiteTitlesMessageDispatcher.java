/*
 * Lists the ids of a title's site copies as one comma-separated string. TitleID must be present
 * and not negative. The copies come from the site manager found through JNDI, and their ids are
 * joined into SiteTitleIDs. The reply is an ack even when there are no copies, in which case
 * SiteTitleIDs is an empty string.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.Collection;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * returns the ids of the site copies of a title.
 *
 */
public class GetSiteTitlesMessageDispatcher extends AbstractMessageHandler {

	private Logger logger = Logger.getLogger(GetSiteTitlesMessageDispatcher.class);
	
	public GetSiteTitlesMessageDispatcher() {
		this.setLogger(logger);
	}
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage pInputMessage,
			WorkflowMessage pResponseMessage) throws Exception {
		
		this.validateRequired(pInputMessage, "TitleID");
		
		Long titleId = Util.getLongValue(pInputMessage, "TitleID");
		
		// The negative check runs before the try, so this message is not rewrapped, and zero is
		// accepted.
		if(titleId < 0){
			throw new RuntimeException("Parameter TitleID is Negative");
		}
		
		
		Collection<Title> siteTitles = null;
		
		try {
			
			InitialContext context = new InitialContext();
			ISiteManager siteManager = (ISiteManager) context.lookup("cms/SiteManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
			siteTitles = siteManager.getSiteCopies(titleId);
			
		
		} catch(Exception e) {
			throw new RuntimeException("Failed to obtain the Site Title copies, error: " + e.getMessage());
		}
		
		// Ids are joined with ", ", so copies with ids 7 and 9 give "7, 9". A null or empty
		// collection leaves the builder empty.
		StringBuilder sb = new StringBuilder("");
		
		if(siteTitles != null){
			if(siteTitles.size() > 0){
				for(Title title : siteTitles){
					// The builder is empty only before the first id, since each appended id adds
					// at least one character (a null prints as "null"). This test therefore places
					// a separator before every id except the first.
					if(!sb.toString().isEmpty()) sb.append(", ");
					sb.append(title.getId());
				}
			}
		}
		
		// Unlike the sibling handlers, this key is spelled SiteTitleIDs and holds one string
		// rather than a list.
		pResponseMessage.putValue("SiteTitleIDs", sb.toString());
		pResponseMessage.setType(MessageType.ack);
		return pResponseMessage;
	}

}
