/*
 * Handles a publisher update by passing the action's partner to the inherited executeUpdate;
 * doSafeUpdate and doUpdate override the base class's hooks. Before anything is saved,
 * doSafeUpdate asks the task-status handler about the partner's tasks. A running task blocks the
 * update, an enabled task asks the caller to confirm, and otherwise the save goes to the general
 * partner update handler. Both handlers arrive through setter injection and must be set before
 * execute runs.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.PartnerTaskStatus;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.UpdatePartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.CheckPartnerTaskStatusAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.PartnerUpdateResult;
import com.ericsson.cms.epgmgmt.shared.UpdatePartnerAction;
import com.ericsson.cms.epgmgmt.shared.UpdatePublisherAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class UpdatePublisherActionHandler extends UpdatePartnerActionHandlerBase implements
		ActionHandler<UpdatePublisherAction, PartnerUpdateResult> {

	private UpdatePartnerActionHandler updatePartnerActionHandler;
	private CheckPartnerTaskStatusActionHandler runningCheckHandler;

	@Override
	public Class<UpdatePublisherAction> getActionType() {
		return UpdatePublisherAction.class;
	}

	@Override
	public PartnerUpdateResult execute(UpdatePublisherAction action) throws DispatchException {
		return executeUpdate(action.getPartner());
	}

	@Override
	protected PartnerUpdateResult doSafeUpdate(UIPartner uiPartner) throws DispatchException {

		// The status comes from a separate check handler keyed only by the partner's id, so the
		// choice below depends on stored tasks, not on other fields of uiPartner.
		PartnerTaskStatus status = findRelatedTaskStatus(uiPartner);

		PartnerUpdateResult updateStatus = null;
		// The running check comes first, so when both flags are set the caller gets
		// receiverTaskRunning rather than a confirm prompt.
		if (status.isHasTaskRunning()) {
			updateStatus = new PartnerUpdateResult(false).setReceiverTaskRunning(true);
		} else if (status.isHasEnabledTask()) {
			// An enabled but idle task returns false with confirmRequired set and an empty error
			// message, and nothing is saved.
			updateStatus = new PartnerUpdateResult(false).setConfirmRequired(true).setErrorMsg("");
		} else {
			// Reached only when no task is running or enabled; a DispatchException from the
			// delegate propagates before success is reported.
			doUpdate(uiPartner);
			updateStatus = new PartnerUpdateResult(true);
		}

		return updateStatus;
	}

	@Override
	protected void doUpdate(UIPartner uiPartner) throws DispatchException {
		// Wrapping the partner in an UpdatePartnerAction sends the save through the shared partner
		// update path.
		updatePartnerActionHandler.execute(new UpdatePartnerAction(uiPartner));
	}

	private PartnerTaskStatus findRelatedTaskStatus(UIPartner uiPartner) throws DispatchException {
		return runningCheckHandler.execute(new CheckPartnerTaskStatusAction(uiPartner.getId())).getStatus();
	}

	/**
	 * Setter injection: doSafeUpdate calls both handlers, so it fails with a NullPointerException
	 * if either setter was never called.
	 */
	@Autowired
	public void setUpdatePartnerActionHandler(UpdatePartnerActionHandler updatePartnerActionHandler) {
		this.updatePartnerActionHandler = updatePartnerActionHandler;
	}

	@Autowired
	public void setRunningCheckHandler(CheckPartnerTaskStatusActionHandler runningCheckHandler) {
		this.runningCheckHandler = runningCheckHandler;
	}

}
