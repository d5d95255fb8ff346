/*
 * Creates a partner unless another partner already has the same name. A duplicate is reported back
 * as a localized validation message inside CreatePartnerResult rather than as an exception. Any
 * unexpected failure is logged and turned into a DispatchException with a localized message.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.i18n.EPGI18nMessageBundle;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PartnerUtil;
import com.ericsson.cms.epgmgmt.shared.CreatePartnerAction;
import com.ericsson.cms.epgmgmt.shared.CreatePartnerResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class CreatePartnerActionHandler extends PartnerActionHandlerBase implements
    ActionHandler<CreatePartnerAction, CreatePartnerResult> {

  private static Logger logger = LoggerFactory.getLogger(CreatePartnerActionHandler.class);

  private EPGI18nMessageBundle messageBundle;

  @Override
  public Class<CreatePartnerAction> getActionType() {
    return CreatePartnerAction.class;
  }

  @Override
  public CreatePartnerResult execute(CreatePartnerAction action) throws DispatchException {
    try {
      UIPartner partner = action.getPartner();
      
      Partner partnerByName = getPartnerManager().getPartnerByName(partner.getName());
      
      // Example: creating a partner whose name already exists yields a result with one error
      // message, and no partner is created.
      if(partnerByName != null) {
        List<String> errorMessages = Lists.newArrayList(getValidationErrorMessage(partner, partnerByName));
        return new CreatePartnerResult(errorMessages);
      }
      
      // Converts the UI partner to an entity and puts whatever the manager's create returns into
      // the result.
      return new CreatePartnerResult(getPartnerManager().create(PartnerUtil.convert(action.getPartner())));
    } catch (Exception e) {
      logger.warn("error", e);
      throw new DispatchException(messageBundle.getMessage("partner.create.fail"));
    }
  }
  
  private String getValidationErrorMessage(UIPartner partner, Partner partnerByName) {
    PartnerTypeEnum partnerType = partnerByName.getPartnerType();
    // The label names the type of the partner that already holds the name, not the one being
    // created; the type's toString is passed along with its localization key.
    String partnerLabel = messageBundle.getLocalizedMessage(partnerType.getLocalizeKey(), partnerType.toString());
    return messageBundle.getMessage("partner.error.name.duplicated", partnerLabel, partner.getName());
  }

  @Autowired
  public void setMessageBundle(EPGI18nMessageBundle messageBundle) {
    this.messageBundle = messageBundle;
  }

}
