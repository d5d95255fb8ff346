/*
 * A provider-specific partner tab container that supplies the provider create tab, the ingest task
 * tab, an empty provider model and the anchor name. It also drives delete and update through
 * server calls. Deleting first asks whether the partner has running tasks, then fetches its
 * subscribers and export tasks to build a confirmation popup. Updating sends the populated
 * provider, and the result either requests confirmation, reports a running-task error and restores
 * the partner state, or refreshes the partner list.
 */
package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.model.PartnerConstantUtils;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.partner.AbstractPartnerCreateTab;
import com.ericsson.cms.epgmgmt.client.partner.AbstractPartnerTabContainer;
import com.ericsson.cms.epgmgmt.client.partner.PartnerListPanel;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.task.AbstractTaskTab;
import com.ericsson.cms.epgmgmt.client.task.IngestTaskTab;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.DeactivateReceiverTasksAndNotifyAction;
import com.ericsson.cms.epgmgmt.shared.GetSubscribersAndExportTasksAction;
import com.ericsson.cms.epgmgmt.shared.GetSubscribersAndExportTasksResult;
import com.ericsson.cms.epgmgmt.shared.IsPartnerTasksRunningAction;
import com.ericsson.cms.epgmgmt.shared.PartnerUpdateResult;
import com.ericsson.cms.epgmgmt.shared.UpdateProviderAction;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.List;

public class ProviderTabContainer extends AbstractPartnerTabContainer {

    public ProviderTabContainer(PartnerListPanel partnerList, MessageArea messageArea) {
	super(partnerList, messageArea);
    }

    @Override
    protected String getAnchorName() {
	return "epg.provider";
    }

    @Override
    protected AbstractPartnerCreateTab getCreateTab() {
	return new ProviderCreateTab(this);
    }

    @Override
    protected AbstractTaskTab getTaskTab(UIPartner partner) {
	return new IngestTaskTab(partner);
    }

    @Override
    public UIPartner getEmptyPartner() {
	return new UIProvider();
    }

    /**
     * Runs only after checkRunningTask finds no running task. The actual removal is left to the OK
     * action of the confirmation popup.
     */
    private void doDelete() {
	rpc.executeImmediate(new GetSubscribersAndExportTasksAction(partner.getId(), partner.getUuid()),
		new UIHandler<GetSubscribersAndExportTasksResult>() {
		    @Override
		    public void onSuccess(GetSubscribersAndExportTasksResult result) {
			List<UITask> subscribers = result.getData().getSubscribers();
			List<UITask> exportTasks = result.getData().getExportTask();

			// The message is assembled in this order: subscriber tasks, then export tasks, each
			// followed by a blank line when present, then the delete confirmation for this
			// partner's type and name.
			String info = "";
			if (CollectionUtils.isNotEmpty(subscribers)) {
			    String subscribersStr = UITask.toString(subscribers);
			    info = constantsMsg.subscriberTasksMessage(constants.targetProvider(), subscribersStr) + "\n\n";
			}
			if (CollectionUtils.isNotEmpty(exportTasks)) {
			    String exportTasksStr = UITask.toString(exportTasks);
			    info += constantsMsg.partnerWithExportTasksMessage(exportTasksStr) + "\n\n";
			}
			info += constantsMsg.deletePartnerConfirmation(PartnerConstantUtils.getPartnerType(partner),
				partner.getName());

			PopupBuilder.confirmWithOkAction(info, addRemovePartnerOkAction());
		    }
		});

    }

    @Override
    protected void onDelete() {
	// Deletion is gated on the running-task check, so a provider with a running job never reaches
	// the confirmation popup.
	checkRunningTask();
    }
    
    private void checkRunningTask() {
	rpc.execute(new IsPartnerTasksRunningAction(partner.getId()), new UIHandler<BooleanResult>() {

	    @Override
	    public boolean handleFailure(Throwable caught) {
		// Failures are shown in the message area, and no delete popup is opened.
		MessageAreaUtils.handleException(caught, messageArea);
		return false;
	    }

	    @Override
	    public void onSuccess(BooleanResult result) {

		if (result.isTrue()) {
		    PopupBuilder.alert(constantsMsg.providerCannotBeDeletedCauseJobIsRunning());
		    return;
		}

		doDelete();
	    }
	});
    }

    @Override
    protected void onCommitUpdate() {
	// The partner field is replaced by the edited copy before the request. Later handler
	// callbacks, such as doUpdate and the messages, therefore use the edited values.
	partner = updateTab.populatePartner();	

	rpc.executeImmediate(new UpdateProviderAction(partner), new UpdateProviderHandler());
    }

    public String captionText() {
	return constants.providerDetails();
    }

    private final class UpdateProviderHandler extends UIHandler<PartnerUpdateResult> {
	@Override
	public boolean handleFailure(Throwable caught) {
	    MessageAreaUtils.handleException(caught, messageArea);
	    return false;
	}

	@Override
	public void onSuccess(PartnerUpdateResult result) {
	    // When the server asks for confirmation, the save waits on the popup: OK saves and
	    // deactivates the listed tasks, and Cancel restores the partner state.
	    if (result.isConfirmRequired()) {
		PopupBuilder.confirm(buildConfirmMessage(result), addOkAction(result.getTasks()), addCancelAction());
		return;
	    }

	    String error = "";
	    if (result.isProvideTaskRunning()){
		error = constantsMsg.providerCannotBeDisabledCauseJobIsRunning();
	    }
	   
	    // This is checked after the provider-task check, so when both flags are set the
	    // receiver-task message is the one shown.
	    if (result.isReceiverTaskRunning()){
		error = constantsMsg.cannotDisableProvider(result.getReceiverTasks());
	    }
	    
	    // Either running-task error leaves the partner list untouched and rolls the edited state
	    // back.
	    if (StringUtils.isNotBlank(error)) {
		PopupBuilder.alert(error);
		restorePartnerState();
		return;
	    }
	    
	    refreshPartnerList();
	}

	/**
	 * For example, with subscribers and receiver tasks both set, the text is the subscriber line,
	 * a newline, the task line, a newline, then the disable confirmation.
	 */
	private String buildConfirmMessage(PartnerUpdateResult result) {
	    StringBuilder info = new StringBuilder(100);

	    if (StringUtils.isNotBlank(result.getSubscribers())) {
		info.append(constantsMsg.subscriberTasksMessage(constants.targetProvider(), result.getSubscribers())).append("\n");
	    }

	    if (StringUtils.isNotBlank(result.getReceiverTasks())) {
		info.append(constantsMsg.partnerWithExportTasksMessage(result.getReceiverTasks())).append("\n");
	    }

	    info.append(constantsMsg.disablePartnerConfirmation(PartnerConstantUtils.getPartnerType(partner), partner.getName()));
	    return info.toString();
	}

	private CallbackAction addOkAction(final List<UITask> tasks) {
	    return new CallbackAction() {
		@Override
		public void doAction() {
		    // The update request goes out before the receiver-task deactivation request.
		    doUpdate(partner);
		    doDeactiveReceiverTask(tasks);
		}
	    };
	}

	private void doDeactiveReceiverTask(List<UITask> tasks) {
	    // Without tasks, no deactivation or notification mail is requested.
	    if (CollectionUtils.isNotEmpty(tasks)) {
		String mailSubject = constantsMsg.disableProviderWarnMailSubject();
		String bodyText = buildMailBodyForDisabledTasks(partner.getName(), tasks);
		rpc.execute(new DeactivateReceiverTasksAndNotifyAction(tasks, mailSubject, bodyText), new DefaultAsyncCallback());
	    }
	}

	private CallbackAction addCancelAction() {
	    return new CallbackAction() {
		@Override
		public void doAction() {
		    restorePartnerState();
		}
	    };
	}

	private String buildMailBodyForDisabledTasks(String provider, List<UITask> receiverTasks) {
	    String tasksStr = UITask.toString(receiverTasks);
	    return constantsMsg.disableProviderWarnMailBody(provider, tasksStr);

	}
    }
}
