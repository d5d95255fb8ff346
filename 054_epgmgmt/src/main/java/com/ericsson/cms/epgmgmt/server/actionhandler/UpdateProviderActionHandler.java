/*
 * Decides whether a provider update may go ahead, using three other handlers that are injected by
 * setters. execute passes the partner to executeUpdate from the base class, and this class
 * overrides doSafeUpdate and doUpdate. doSafeUpdate refuses while the provider's own tasks run and
 * refuses while receiver tasks run. It asks for confirmation when subscribers or export tasks
 * exist, and otherwise passes the real save to UpdatePartnerActionHandler.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.UpdatePartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetSubscribersAndExportTasksAction;
import com.ericsson.cms.epgmgmt.shared.GetSubscribersAndExportTasksResult;
import com.ericsson.cms.epgmgmt.shared.IsPartnerTasksRunningAction;
import com.ericsson.cms.epgmgmt.shared.PartnerUpdateResult;
import com.ericsson.cms.epgmgmt.shared.UpdatePartnerAction;
import com.ericsson.cms.epgmgmt.shared.UpdateProviderAction;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Lazy
public class UpdateProviderActionHandler
	extends UpdatePartnerActionHandlerBase
	implements ActionHandler<UpdateProviderAction, PartnerUpdateResult> {

	/**
	 * The delegated handlers are set by the autowired setters at the end of the class.
	 */
	private UpdatePartnerActionHandler updatePartnerActionHandler;
	private IsPartnerTasksRunningActionHandler runningCheckHandler;
	private GetSubscribersAndExportTasksActionHandler followupTaskHandler;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.epgmgmt.server.ActionHandler#getActionType()
	 */
	@Override
	public Class<UpdateProviderAction> getActionType() {
		return UpdateProviderAction.class;
	}

	@Override
	public PartnerUpdateResult execute(UpdateProviderAction action) throws DispatchException {
		return executeUpdate(action.getPartner());

	}

	@Override
	protected PartnerUpdateResult doSafeUpdate(UIPartner uiPartner) throws DispatchException {
		// This first gate runs before the follow-up lookup, so a running provider task returns
		// status false with the provider-running flag and nothing else is queried.
		if (relatedTaskIsRunning(uiPartner.getId())) {
			return new PartnerUpdateResult(false).setProvideTaskRunning(true);
		}

		PartnerUpdateResult updateStatus;
		GetSubscribersAndExportTasksResult result = findFollupTaskInfo(uiPartner);
		// Running receiver tasks take priority over the confirmation case, and their names become
		// the error message.
		if (!CollectionUtils.isEmpty(result.getData().getRunningReceiverTasks())) {
			updateStatus = new PartnerUpdateResult(false).setReceiverTaskRunning(true).setErrorMsg(
				UITask.toString(result.getData().getRunningReceiverTasks()));

		}
		else if (existFollowupTasks(result)) {
			// In the confirmation case, status is false and confirmRequired is set. The subscriber
			// and export task lists are both stored as strings and combined into tasks,
			// subscribers first; two subscribers and one export task give a tasks list of three.
			updateStatus = new PartnerUpdateResult(false);
			List<UITask> subscribers = result.getData().getSubscribers();
			List<UITask> exportTasks = result.getData().getExportTask();
			updateStatus.setStatus(false);
			updateStatus.setConfirmRequired(true);
			updateStatus.setSubscribers(UITask.toString(subscribers));
			updateStatus.setReceiverTasks(UITask.toString(exportTasks));
			// Copying the subscriber list into a new Guava ArrayList keeps addAll from changing
			// the list returned by the lookup.
			List<UITask> tasks = Lists.newArrayList(subscribers);
			tasks.addAll(exportTasks);
			updateStatus.setTasks(tasks);
		} else {
			// The save happens only when no gate trips, and any failure from the delegated handler
			// propagates out of this method.
			doUpdate(uiPartner);
			updateStatus = new PartnerUpdateResult(true);
		}
		return updateStatus;
	}

	/**
	 * Tells whether the partner has subscribers or export tasks.
	 */
	private boolean existFollowupTasks(GetSubscribersAndExportTasksResult result) {
		// CollectionUtils.isEmpty treats null and empty lists alike, so either one counts as
		// having no follow-up tasks.
		return (!CollectionUtils.isEmpty(result.getData().getSubscribers()))
			|| (!CollectionUtils.isEmpty(result.getData().getExportTask()));
	}

	/**
	 * Looks up the subscribers and export tasks that follow the given partner.
	 * 
	 * @throws DispatchException
	 */
	private GetSubscribersAndExportTasksResult findFollupTaskInfo(UIPartner uiPartner) throws DispatchException {
		// The lookup is keyed by both the partner's id and its uuid.
		return followupTaskHandler.execute(new GetSubscribersAndExportTasksAction(uiPartner.getId(), uiPartner
			.getUuid()));
	}

	private boolean relatedTaskIsRunning(Long id) throws DispatchException {
		return runningCheckHandler.execute(new IsPartnerTasksRunningAction(id)).isTrue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.epgmgmt.server.actionhandler.base.UpdatePartnerActionHandlerBase
	 * #doUpdate(com.ericsson.cms.epgmgmt.client.model.UIPartner)
	 */
	@Override
	protected void doUpdate(UIPartner uiPartner) throws DispatchException {
		// The delegated handler applies its own existence check, name check and task deactivation.
		updatePartnerActionHandler.execute(new UpdatePartnerAction(uiPartner));

	}

	@Autowired
	public void setUpdatePartnerActionHandler(UpdatePartnerActionHandler updatePartnerActionHandler) {
		this.updatePartnerActionHandler = updatePartnerActionHandler;
	}

	@Autowired
	public void setIsPartnerTasksRunningActionHandler(
		IsPartnerTasksRunningActionHandler isPartnerTasksRunningActionHandler) {
		runningCheckHandler = isPartnerTasksRunningActionHandler;

	}

	@Autowired
	public void setGetSubscribersAndExportTasksActionHandler(
		GetSubscribersAndExportTasksActionHandler getSubscribersAndExportTasksActionHandler) {
		followupTaskHandler = getSubscribersAndExportTasksActionHandler;

	}

}
