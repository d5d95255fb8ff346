/*
 * Specialises the partner tab container for publisher partners by supplying its create tab, export
 * task tab, empty partner and anchor name, and by guarding delete and update with server checks.
 * Deleting first asks the server whether the partner has a running task and only then shows a
 * confirmation. Updating sends the populated partner, and the handler either alerts and restores
 * state, asks for confirmation before calling doUpdate, or refreshes the partner list. Both flows
 * use the inherited partnerId, partner, rpc and messageArea fields, so these must describe the
 * selected partner.
 */
package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.model.PartnerConstantUtils;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.partner.AbstractPartnerCreateTab;
import com.ericsson.cms.epgmgmt.client.partner.AbstractPartnerTabContainer;
import com.ericsson.cms.epgmgmt.client.partner.PartnerListPanel;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.task.AbstractTaskTab;
import com.ericsson.cms.epgmgmt.client.task.ExportTaskTab;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.CheckPartnerTaskStatusAction;
import com.ericsson.cms.epgmgmt.shared.CheckPartnerTaskStatusResult;
import com.ericsson.cms.epgmgmt.shared.PartnerUpdateResult;
import com.ericsson.cms.epgmgmt.shared.UpdatePublisherAction;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

/**
 * @ClassName: PublisherTabContainer
 * @Description:Tab container for publisher (receiver) partners; handles
 *                                                      deleting and updating a publisher, checking
 *                                                      for running tasks first.
 */
public class PublisherTabContainer extends AbstractPartnerTabContainer {

  public PublisherTabContainer(PartnerListPanel partnerList, MessageArea messageArea) {
    super(partnerList, messageArea);
  }

  @Override
  protected AbstractPartnerCreateTab getCreateTab() {
    return new PublisherCreateTab(this);
  }

  @Override
  protected AbstractTaskTab getTaskTab(UIPartner partner) {
    return new ExportTaskTab(partner);
  }

  @Override
  protected UIPartner getEmptyPartner() {
    return new UIPublisher();
  }

  @Override
  protected String getAnchorName() {
    return "epg.receiver";
  }

  @Override
  protected void onDelete() {
    // partnerId is unboxed with longValue, so it must be non-null when delete is triggered. The
    // task check runs before any confirmation, so a partner with a running task is never offered
    // for deletion.
    this.rpc.execute(new CheckPartnerTaskStatusAction(this.partnerId.longValue()), new UIHandler<CheckPartnerTaskStatusResult>() {
      @Override
      public boolean handleFailure(Throwable caught) {
        MessageAreaUtils.handleException(caught, messageArea);
        return false;
      }

      @Override
      public void onSuccess(CheckPartnerTaskStatusResult result) {
        // A running task blocks deletion: the alert is shown and doDelete is never reached.
        if (result.getStatus().isHasTaskRunning()) {
          PopupBuilder.alert(constantsMsg.receiverCannotBeDeletedCauseJobIsRunning());
          return;
        }
        doDelete();
      }
    });
  }

  private void doDelete() {
    // The confirmation text combines the partner type and name. The removal itself runs only if
    // the user presses OK, through addRemovePartnerOkAction.
    String confirmMessage = constantsMsg.deletePartnerConfirmation(PartnerConstantUtils
        .getPartnerType(this.partner), this.partner.getName());
    PopupBuilder.confirmWithOkAction(confirmMessage, addRemovePartnerOkAction());
  }

  @Override
  protected void onCommitUpdate() {
    // The field is replaced with the tab's populated partner before the call, so the OK action
    // later passes this same edited partner to doUpdate.
    this.partner = updateTab.populatePartner(); 
    rpc.executeImmediate(new UpdatePublisherAction(partner), new UpdatePublisherHandler());
  }

  private final class UpdatePublisherHandler extends UIHandler<PartnerUpdateResult> {
    @Override
    public boolean handleFailure(Throwable caught) {
      MessageAreaUtils.handleException(caught, messageArea);
      return false;
    }

    @Override
    public void onSuccess(PartnerUpdateResult result) {
      // A running receiver task is checked first. The edit is rolled back through
      // restorePartnerState, and neither confirmation nor refresh follows.
      if (result.isReceiverTaskRunning()) {
        PopupBuilder.alert(constantsMsg.receiverCannotBeDisabledCauseJobIsRunning());
        restorePartnerState();
        return;
      }

      // When confirmation is required the list is not refreshed here. OK calls doUpdate and Cancel
      // restores the partner state.
      if (result.isConfirmRequired()) {
        StringBuilder builder = new StringBuilder(200);
        builder.append(constantsMsg.receiverTaskWillBeDisabled()).append("\n").append(
            constants.receiverDisabledConfirmed());
        PopupBuilder.confirm(builder.toString(), addOkAction(), addCancelAction());
      } else {
        refreshPartnerList();
      }
    }

    private CallbackAction addOkAction() {
      return new CallbackAction() {
        @Override
        public void doAction() {
          // partner is read when OK is pressed, so it is whatever the field holds at that moment,
          // normally the value set in onCommitUpdate.
          doUpdate(partner);
        }
      };
    }

    private CallbackAction addCancelAction() {
      return new CallbackAction() {
        @Override
        public void doAction() {
          restorePartnerState();
        }
      };
    }
  };

  public String captionText() {
    return constants.receiverDetails();
  }
}
