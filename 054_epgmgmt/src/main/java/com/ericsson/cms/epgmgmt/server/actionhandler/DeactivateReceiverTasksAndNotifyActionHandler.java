/*
 * Disables a batch of tasks, then emails the partners those tasks belong to. Each task is
 * deactivated through the inherited task manager before any mail work, so the tasks stay
 * deactivated even when no mail is sent. Partner ids are taken from the tasks, each partner is
 * loaded, and their mail addresses are merged into one set for a single message.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PartnerUtil;
import com.ericsson.cms.epgmgmt.service.IMailService;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.shared.DeactivateReceiverTasksAndNotifyAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class DeactivateReceiverTasksAndNotifyActionHandler extends TaskActionHandlerBase
    implements ActionHandler<DeactivateReceiverTasksAndNotifyAction, VoidResult> {

  private IPartnerManager partnerManager;

  private IMailService mailService;

  @Override
  public Class<DeactivateReceiverTasksAndNotifyAction> getActionType() {
    return DeactivateReceiverTasksAndNotifyAction.class;
  }

  @Override
  public VoidResult execute(DeactivateReceiverTasksAndNotifyAction action)
      throws DispatchException {

    for (UITask task : action.getTasks()) {
      getTaskManager().activateTask(task.getId(), false);
    }

    List<Long> receiverIds = PartnerUtil.getPartnerIds(action.getTasks());
    List<Partner> receivers = new ArrayList<>();
    for (long receiverId : receiverIds) {
      receivers.add(partnerManager.getPartner(receiverId));
    }

    // Because the addresses are collected in a set, an address that appears more than once
    // receives the message only once.
    Set<String> toAddresses = PartnerUtil.getMailsAddress(receivers);

    // With no addresses, nothing is sent and null is returned rather than a VoidResult.
    if (toAddresses.isEmpty()) {
      return null;
    }

    String[] toAddressArr = toAddresses.toArray(new String[0]);
    mailService.sendEmail(toAddressArr, action.getSubject(), action.getBodyText());

    return new VoidResult();
  }

  /**
   * Overrides the inherited setter, so injection stores the manager in this class's own field,
   * which the partner lookups above use.
   */
  @Override
  @Autowired
  public void setPartnerManager(IPartnerManager partnerManager) {
    this.partnerManager = partnerManager;
  }

  @Autowired
  public void setMailService(IMailService mailService) {
    this.mailService = mailService;
  }
}
