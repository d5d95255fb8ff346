/*
 * Updates a task in three steps: the UI task is converted to an entity with the partner and
 * plugin-property managers, checked against the partner's other tasks, and then written through
 * the inherited task manager. Any failure in these steps, including a validation failure, is
 * logged and rethrown as a DispatchException. Its message is the localized failure text followed
 * by the cause's message.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.i18n.EPGI18nMessageBundle;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.UpdateTaskAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class UpdateTaskActionHandler extends TaskActionHandlerBase implements
		ActionHandler<UpdateTaskAction, VoidResult> {
	private static Logger logger = LoggerFactory.getLogger(UpdateTaskActionHandler.class);

	private IPluginPropertyManager pluginPropertyManager;
	private IPartnerManager partnerManager;
	private EPGI18nMessageBundle messageBundle;

	@Override
	public Class<UpdateTaskAction> getActionType() {
		return UpdateTaskAction.class;
	}

	@Override
	public VoidResult execute(UpdateTaskAction action) throws DispatchException {
		Task task;
		try {
			task = TaskUtil.convertToEntity(action.getTask(), partnerManager, pluginPropertyManager);
			// Validation runs before updateTask, so a rejected task is never written.
			validateTask(task);
			getTaskManager().updateTask(task);
		} catch (Exception e) {
			logger.error("error", e);
			throw new DispatchException(messageBundle.getMessage("task.update.fail") + e.getMessage());
		}
		return new VoidResult();
	}

	/**
	 * A task that TaskUtil.isFollowingTask finds among its partner's tasks may not use the
	 * SCHEDULE trigger. Following tasks with other trigger types pass, and so do tasks that are
	 * not following.
	 */
	private void validateTask(Task task) throws DataValidationException {
		List<Task> tasks = getTaskManager().getTasksForPartner(task.getPartnerId());
		if (TaskUtil.isFollowingTask(task, tasks) && task.getTriggerType() == TaskTriggerTypeEnum.SCHEDULE) {
			throw new DataValidationException(messageBundle.getMessage("following.task.cannot.be.schedule"));
		}
	}

	@Autowired
	public void setPluginPropertyManager(IPluginPropertyManager pluginPropertyManager) {
		this.pluginPropertyManager = pluginPropertyManager;
	}

	/**
	 * This override stores the manager in this class's own field, and that field is the one passed
	 * to convertToEntity.
	 */
	@Override
	@Autowired
	public void setPartnerManager(IPartnerManager partnerManager) {
		this.partnerManager = partnerManager;
	}

	@Autowired
	public void setMessageBundle(EPGI18nMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

}
