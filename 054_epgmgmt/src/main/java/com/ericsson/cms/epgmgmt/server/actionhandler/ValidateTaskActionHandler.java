/*
 * Validates a task from the UI without saving it. It collects messages for a duplicate name and
 * for plugin property errors, and for an edited task it flags a change from enabled to disabled
 * and lists that task's enabled subscriber tasks. The UI task is converted to an entity first
 * because the plugin checks take the entity, while the name checks read the UI task directly. Any
 * exception is logged and replaced by a generic DispatchException. Five collaborators come through
 * setter injection, besides the inherited task manager.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.TaskValidationResult;
import com.ericsson.cms.epgmgmt.shared.ValidateTaskAction;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.util.StringUtils;
import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.sysavio.neptune.i18n.service.I18nLocaleService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.persistence.EntityExistsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

/**
 * Validation Handler.
 */

@Component
@Lazy
public class ValidateTaskActionHandler extends TaskActionHandlerBase implements
		ActionHandler<ValidateTaskAction, TaskValidationResult> {

	private static Logger logger = LoggerFactory.getLogger(ValidateTaskActionHandler.class);

	private IPartnerManager partnerManager;

	private IPluginPropertyManager pluginPropertyManager;

	private IEPGPluginManager pluginManager;

	private ResourceBundleMessageSource messageSource;

	private I18nLocaleService i18nService;

	/**
	 * The same key is used to read the default text from messageSource and as the label key passed
	 * to i18nService.
	 */
	public static final String TASK_EXISTS_KEY = "taskNameExists";

	@Override
	public Class<ValidateTaskAction> getActionType() {
		return ValidateTaskAction.class;
	}

	@Override
	public TaskValidationResult execute(ValidateTaskAction action) throws DispatchException {
		try {
			TaskValidationResult result = new TaskValidationResult();
			// Conversion happens before any check, so a task that cannot be converted fails the
			// whole validation with the generic exception.
			Task t = TaskUtil.convertToEntity(action.getTask(), partnerManager, pluginPropertyManager);
			List<String> errorMessagesList = new ArrayList<String>();
			String taskName = action.getTask().getName();
			// The duplicate-name message is built up front, even when no duplicate exists.
			String taskExistsMessage = getTaskExistsMessage(taskName);

			// For a new task, any task with this name under the same partner is a clash.
			if (action.getTask().isNew()) {
				if (getTaskManager().getTaskByNameAndPartnerId(taskName, action.getTask().getPartnerId()) != null) {

					errorMessagesList.add(taskExistsMessage);
				}
			} else {
				// For an existing task, a clash counts only when the name changed (compared after
				// trimming) and the new name is already taken under the partner. For example, a
				// stored "News " submitted as "News" is equal after trimming and never clashes.
				Task originTask = getTaskManager().getTask(action.getTask().getId());
				if (originTask.getName() != null && !originTask.getName().trim().equals(taskName.trim())
						&& getTaskManager().getTaskByNameAndPartnerId(taskName, action.getTask().getPartnerId()) != null) {

					errorMessagesList.add(taskExistsMessage);
				}
				// Enable-to-disable info is gathered only for existing tasks; for a new task the
				// result keeps its defaults.
				addExtraInfoForEnableToDisableConfirm(originTask, action.getTask(), result);
			}
			List<PluginProperty> pluginList = pluginManager.validateTaskPluginProperties(t);
			// Each plugin property with a non-empty error adds "label: message" followed by a <br>
			// tag.
			for (PluginProperty pp : pluginList) {
				if (pp.getErrorMessage() != null && pp.getErrorMessage().length() > 0) {
					errorMessagesList.add(pp.getUiLabel() + ": " + pp.getErrorMessage() + "<br>");
				}
			}
			// A second plugin check on the entity and the validated properties; a blank return
			// means no error.
			String error = pluginManager.validateNoMultipleFilesToRestApi(t, pluginList);
			if (StringUtils.isNotBlank(error)) {
				errorMessagesList.add(error);
			}

			// Messages are set even when the list is empty; an empty list with no exception means
			// the task passed.
			result.setMessages(errorMessagesList);
			return result;
		} catch (Exception e) {
			logger.error("error", e);
			throw new DispatchException("Validation fail");
		}
	}

	/**
	 * Builds the default text from messageSource in the JVM default locale, with the task name as
	 * its argument. It then asks i18nService for the label, passing the key, that text, "epg", the
	 * thread-scope locale and the name again.
	 */
	private String getTaskExistsMessage(String taskName) {
		String taskExists = messageSource.getMessage(TASK_EXISTS_KEY, new String[] { taskName },
				Locale.getDefault());
		Locale locale = I18nLocaleUtil.getThreadScopeLocale();
		return this.i18nService.getLocalizedLabel(TASK_EXISTS_KEY, taskExists,
				"epg", locale, taskName);
	}

	/**
	 * enableToDisable is true only when the stored task is enabled and the submitted one is not.
	 * Subscribers are collected whatever that flag is.
	 */
	private void addExtraInfoForEnableToDisableConfirm(Task taskInDb,
			UITask toUpdatedTask, TaskValidationResult result)
					throws DispatchException {
		boolean enableToDisable = taskInDb.isEnabled()
				&& !toUpdatedTask.isEnabled();
		result.setEnableToDisable(enableToDisable);
		// collect the enabled subscriber tasks of the stored task
		Set<String> subscriberset = new HashSet<String>();
		try {
			List<Task> tasks = getTaskManager().getSubscribers(taskInDb);
			for (Task t0 : tasks) {
				if (t0.isEnabled()) {
					subscriberset.add(t0.getPartner().getName() + ": "
							+ t0.getName());
				}
			}
		} catch (EntityExistsException e) {
			logger.error("error", e);
		}
		result.setChildrenTasks(subscriberset);
	}

	/**
	 * Setter injection; execute uses this field and the other injected collaborators, so each
	 * setter must have run first.
	 */
	@Autowired
	@Override
	public void setPartnerManager(IPartnerManager partnerManager) {
		this.partnerManager = partnerManager;
	}

	@Autowired
	public void setPluginPropertyManager(IPluginPropertyManager pluginPropertyManager) {
		this.pluginPropertyManager = pluginPropertyManager;
	}

	@Autowired
	public void setPluginManager(IEPGPluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	@Autowired
	public void setMessageSource(ResourceBundleMessageSource messageSource) {
		this.messageSource = messageSource;
	}

	@Autowired
	public void setI18nService(I18nLocaleService i18nService) {
		this.i18nService = i18nService;
	}

}
