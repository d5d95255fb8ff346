/*
 * Handles GetDistributionPartnerInfo: it reads the required SiteID, looks up the site partner
 * manager through JNDI and loads that partner. On success it answers ack with the provider id,
 * contact email, contact name, context id and lookup key. Any failure is rethrown as a
 * RuntimeException that carries only a message.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.SiteNotFoundException;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Message Handler for WS operation 'GetDistributionPartnerInfo'
 * 
 * 
 */
public class GetDistributionPartnerInfoDispatcher extends AbstractMessageHandler {

  /**
   * Response keys; note that "Lookupkey" has a lowercase k.
   */
  private static String PROVIDER_ID       = "ProviderId"; 
  private static String EMAIL_ID          = "EmailId";
  private static String CONTACT           = "Contact"; 
  private static String CONTEXT_ID        = "ContextId";
  private static String LOOKUP_KEY        = "Lookupkey";

  private static Logger logger = Logger.getLogger(GetDistributionPartnerInfoDispatcher.class);

  /**
   * Constructs handler instance
   */
  public GetDistributionPartnerInfoDispatcher() {
    setLogger(logger);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation(com
   * .sysavio.workflow.message.WorkflowMessage, com.sysavio.workflow.message.WorkflowMessage)
   */
  @Override
  protected WorkflowMessage performOperation(final WorkflowMessage message, final WorkflowMessage response) throws Exception {

    // Mandatory parameters validation
    validateRequired(message, "SiteID");

    try {
      final Long siteId = Util.getLongValue(message, "SiteID");

      final InitialContext ic = new InitialContext();

      final ISitePartnerManager sitePartnerManager = (ISitePartnerManager) ic.lookup("cms/SitePartnerManager/local");

      // The id is narrowed to int, so values beyond the int range wrap, e.g. 4294967297 becomes 1.
      final SitePartner sp = sitePartnerManager.get(siteId.intValue());
      StringBuilder contactName = new StringBuilder();

      StringBuilder email = new StringBuilder();

      // With no contact, EmailId and Contact are both sent as empty strings.
      if(null != sp.getContact()) {
        if(null != sp.getContact().getEmail()) {
          email.append(sp.getContact().getEmail());
        }

        // Examples: first "Ann" and last "Lee" give "Ann Lee", first only gives "Ann", and last
        // only gives " Lee" with a leading space.
        if (null != sp.getContact().getFirstName() && !sp.getContact().getFirstName().isEmpty()) {
          contactName.append(sp.getContact().getFirstName());
        }

        if (null != sp.getContact().getLastName() && !sp.getContact().getLastName().isEmpty()) {
          contactName.append(" ");
          contactName.append(sp.getContact().getLastName());
        }
      } 

      response.setType(WorkflowMessage.MessageType.ack);
      response.putValue(PROVIDER_ID, sp.getProviderId());
      response.putValue(EMAIL_ID, email.toString());
      response.putValue(CONTACT, contactName.toString());
      // The context id is sent as its string form.
      response.putValue(CONTEXT_ID, String.valueOf(sp.getContextId()));
      response.putValue(LOOKUP_KEY, sp.getLookupKey());

      return response;  
    } catch (final NamingException e) {
      throw new RuntimeException("Failed to get ISitePartnerManager, error: " + e.getMessage());
    } catch (SiteNotFoundException sne) {
      throw new RuntimeException("Distribution site not found: " + sne.getMessage());
    } catch (final Exception e) {
      throw new RuntimeException("Error: " + e.getLocalizedMessage());
    }
  }
}
