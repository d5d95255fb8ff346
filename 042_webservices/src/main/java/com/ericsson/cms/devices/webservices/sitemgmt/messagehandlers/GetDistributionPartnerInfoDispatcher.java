/*
 * Answers a workflow request for a site's distribution partner details. It reads SiteID and loads
 * the SitePartner through the site partner manager. It fills the ack response with the provider
 * id, email, contact name, context id and lookup key. Contact fields that are missing become empty
 * strings.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.SiteNotFoundException;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class GetDistributionPartnerInfoDispatcher extends AbstractMessageHandler
{
    /**
     * Keys under which the partner fields are put into the response message.
     */
    private static String PROVIDER_ID = "ProviderId";
    private static String EMAIL_ID    = "EmailId";
    private static String CONTACT     = "Contact";
    private static String CONTEXT_ID  = "ContextId";
    private static String LOOKUP_KEY  = "Lookupkey";
    
    
	private static Logger logger = Logger.getLogger(GetDistributionPartnerInfoDispatcher.class);

	public GetDistributionPartnerInfoDispatcher() {
		super();
		this.setLogger(logger);
	}


	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage) throws Exception
	{
		validateRequired(requestMessage, "SiteID");
	
		try
		{
			Long siteId = Util.getLongValue(requestMessage,"SiteID");
			ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
			// The Long site id is narrowed with intValue, so an id outside int range wraps to a
			// different value.
			SitePartner sp = sitePartnerManager.get(siteId.intValue());
			// Built as first name, a space, then last name. The space is added whenever a last
			// name exists, so a contact with only the last name "Lee" gives " Lee".
			StringBuilder contactName = new StringBuilder();
			StringBuilder email = new StringBuilder();
			if(sp.getContact()!=null)
			{
			    if(sp.getContact().getEmail() != null)
			    {
			        email.append(sp.getContact().getEmail());
			    }
			
			    if(sp.getContact().getFirstName() != null && !sp.getContact().getFirstName().isEmpty())
			    {
                    contactName.append(sp.getContact().getFirstName());
			    }
                if(sp.getContact().getLastName() != null && !sp.getContact().getLastName().isEmpty())
                {
                    contactName.append(" ");
                    contactName.append(sp.getContact().getLastName());
                }
			}
		
			responseMessage.setType(WorkflowMessage.MessageType.ack);
		
			responseMessage.putValue(PROVIDER_ID,sp.getProviderId());
			responseMessage.putValue(EMAIL_ID,email.toString());
			responseMessage.putValue(CONTACT,contactName.toString());
			responseMessage.putValue(CONTEXT_ID,String.valueOf(sp.getContextId()));
			responseMessage.putValue(LOOKUP_KEY, sp.getLookupKey());
			return responseMessage;
		}
		catch(SiteNotFoundException sne)
		{
			// A missing site gets a "Distribution site not found" prefix; every other exception is
			// rethrown with only its localized message, and the cause is dropped in both cases.
			throw new RuntimeException("Distribution site not found: " + sne.getMessage());
		}
		catch(Exception e)
		{
			throw new RuntimeException("Error: " + e.getLocalizedMessage());
		}
	}
}
