/*
 * Validates a Task and collects readable error messages instead of throwing, returning an empty
 * list when no check fails. validateTask runs the name, id, format, trigger, endpoint, conflict,
 * EPG-format and settings checks in a fixed order and concatenates every message, with no
 * short-circuit between checks. Several checks also change the task they inspect: each endpoint's
 * syncFieldToSettingMap is called, plugin property values are rebuilt, and ingestion settings are
 * normalised and given the ids of stored settings. The four managers are injected through setters
 * and must be set before any validation runs.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EndpointAuthType;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.cms.epgmgmt.server.utils.DateValidator;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class TaskValidator {

	/**
	 * Inclusive upper bound for both entries checked in validateScheduleByDay, so accepted values
	 * are 0 to 14.
	 */
	private static final int MAX_SCHEDULE_DAY = 14;
	private static final int MAX_COUNT_TRIGGER_EXPRESS = 5;

	/**
	 * Selectors accepted by validateScheduleByMonth and validateScheduleByWeek; 101 is the only
	 * week value outside -1..1.
	 */
	private static final long SCHEDULE_SELECT_LAST_MONTH = -1;
	private static final long SCHEDULE_SELECT_CURR_MONTH = 0;
	private static final long SCHEDULE_SELECT_NEXT_MONTH = 1;

	private static final long SCHEDULE_SELECT_LAST_WEEK = -1;
	private static final long SCHEDULE_SELECT_CURR_WEEK = 0;
	private static final long SCHEDULE_SELECT_NEXT_WEEK = 1;
	private static final long SCHEDULE_SELECT_CURR_NEXT_WEEK = 101;

	private ITaskManager taskManager;
	private IEPGMetadataManager epgMetadataManager;
	private IEPGPluginManager epgPluginManager;
	private IPluginPropertyManager pluginPropertyManager;
	
	/**
	 * Matches five whitespace-separated fields: two numbers 0-60, an hour 0-23, then the literals
	 * "*", "*" and "?". For example "0 30 2 * * ?" matches, but "0 30 24 * * ?" fails because 24
	 * fits no hour alternative.
	 */
	private final Pattern scheduleValuePattern = Pattern.compile("^([0-5]?\\d|60)(\\s+)([0-5]?\\d|60)(\\s+)([0-1]?\\d|2[0-3])(\\s+)(\\*)(\\s+)(\\*)(\\s+)(\\?)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	@Autowired
	public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
		this.epgMetadataManager = epgMetadataManager;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	@Autowired
	public void setEpgPluginManager(IEPGPluginManager epgPluginManager) {
		this.epgPluginManager = epgPluginManager;
	}

	@Autowired
	public void setPluginPropertyManager(
			IPluginPropertyManager pluginPropertyManager) {
		this.pluginPropertyManager = pluginPropertyManager;
	}

	public List<String> validateTask(Task task) {

		List<String> errorMessagesList = new ArrayList<String>();
		validateTaskName(task, errorMessagesList);

		if (StringUtils.isEmpty(task.getUuid())) {
			errorMessagesList.add(String.format(
					"Task[Name: %s] ID can not be empty. ", task.getName()));
		}
		EpgFormat format = epgMetadataManager.getEpgFormat(task);
		// A missing stored format is tolerated only when the format name equals "etv", ignoring
		// case.
		if (format == null && !"etv".equalsIgnoreCase(task.getFormatName())) {
			errorMessagesList.add("Epg format is required");
		}

		errorMessagesList.addAll(validateTrigger(task));

		errorMessagesList.addAll(validateEndpoint(task));

		errorMessagesList.addAll(validateConflictEndpoint(task));

		errorMessagesList.addAll(validateEpgFormat(task));

		errorMessagesList.addAll(validateTaskSettings(task));

		return errorMessagesList;
	}

	/**
	 * A name clash is reported only when the matching task has a non-null uuid that differs from
	 * this one, so re-saving a task under its own name passes.
	 */
	private void validateTaskName(Task task, List<String> errorMessagesList) {
		if (StringUtils.isBlank(task.getName())) {
			errorMessagesList.add("Task name can't be empty");
		} else {
			Task existsTask = this.taskManager.getTaskByNameAndPartnerId(
					task.getName(), task.getPartnerId());
			if (existsTask != null && existsTask.getUuid() != null
					&& !existsTask.getUuid().equals(task.getUuid())) {
				String msg = String
						.format("The Task's[Name:%s, ID:%s] Name is already in use. Task's Name is unique. ",
								task.getName(), task.getUuid());
				errorMessagesList.add(msg);
			}
		}
	}

	/**
	 * Only SCHEDULE triggers get further checks. A scheduled task that follows another task
	 * returns early, so its trigger value is never checked.
	 */
	private List<String> validateTrigger(Task task) {
		List<String> errorMessagesList = new ArrayList<>();
		if (task.getTriggerType() == null) {
			errorMessagesList.add("Trigger type is missing or unsupported");
		} else {
			if (TaskTriggerTypeEnum.SCHEDULE == task.getTriggerType()) {
				if (!validateTriggerOfFollowingTask(task)) {
					errorMessagesList
							.add("The task can't be update as 'Schedule' trigger since it's following other task");
					return errorMessagesList;
				}
				String value = task.getTriggerValue();
				validateScheduleTriggerValue(errorMessagesList, value);
			}
		}
		return errorMessagesList;
	}

	private boolean validateTriggerOfFollowingTask(Task task) {
		List<Task> providerTasks = taskManager.getTasksForPartner(task.getPartnerId());
	    // The trigger-type test is already guaranteed by the only caller here; the result depends
	    // on TaskUtil's view of the partner's tasks.
	    if (TaskUtil.isFollowingTask(task, providerTasks)
	    		&& task.getTriggerType() == TaskTriggerTypeEnum.SCHEDULE) {
			return false;
		}
		return true;
	}

	/**
	 * Splits on '|' and matches each piece against the pattern, adding one message per failing
	 * piece, so two bad pieces give two identical messages. Java's split drops trailing empty
	 * pieces, so "x|" gives one piece, while "x||y" keeps an empty middle piece that fails the
	 * pattern. More than five pieces adds one further message, even when every piece is valid.
	 */
	protected void validateScheduleTriggerValue(
			List<String> errorMessagesList, String value) {
		if (StringUtils.isBlank(value)) {
			errorMessagesList.add("Trigger value is required.");
		} else {
			String[] expresses = value.split("\\|");
			for (String express : expresses) {

				Matcher m = scheduleValuePattern.matcher(express);
				if (!m.matches()) {
					errorMessagesList.add("The trigger value is not a valid crontab express.");
				}
			}
			if (expresses.length > MAX_COUNT_TRIGGER_EXPRESS) {
				errorMessagesList.add("The trigger value contains "
						+ MAX_COUNT_TRIGGER_EXPRESS + " crontab express at most.");
			}
		}
	}

	private List<String> validateEndpoint(Task task) {

		List<String> errorMessagesList = new ArrayList<String>();
		// Presence is tested with getEndpoint(), but the count limit and the per-endpoint checks
		// iterate getEndpoints().
		if (task.getEndpoint() == null) {
			errorMessagesList.add("Endpoint is required");
		} else {
			if (task.getEndpoints().size() > 5) {
				errorMessagesList.add("The maximum of endpoint is 5");
			}
			for (Endpoint endpoint : task.getEndpoints()) {
				// Called on every endpoint before any of its getters are read, so the checks below
				// see the state after that call.
				endpoint.syncFieldToSettingMap();
				EndpointSchemaEnum endpointType = endpoint.getEndpointType();
				if (endpointType == null) {
					errorMessagesList.add("The endpoint type is required");
				} else {
					// FTP-type endpoints get retry, server and folder checks, SFTP endpoints get
					// auth checks, and file endpoints get only the folder check.
					if (endpointType.isFtpType()) {
						errorMessagesList.addAll(validateRetrySetting(endpoint));
						errorMessagesList.addAll(validateFTPSetting(endpoint));
					}
					if (endpointType.isSFtp()) {
						errorMessagesList
								.addAll(validateSFTPAuthSetting(endpoint));
					}
					if (endpointType.isFtpType() || endpointType.isFile()) {
						errorMessagesList.addAll(validateFileSetting(endpoint));
					}
				}
			}
		}

		return errorMessagesList;
	}

	private Collection<? extends String> validateFileSetting(Endpoint endpoint) {
		List<String> errorMessagesList = Lists.newArrayList();
		if (StringUtils.isBlank(endpoint.getFolder())) {
			errorMessagesList.add("Folder name is required.");
		}
		return errorMessagesList;
	}

	private List<String> validateSFTPAuthSetting(Endpoint endpoint) {
		List<String> errorMessagesList = Lists.newArrayList();
		// A null auth type yields only this message, because null never equals ByKey below.
		if (endpoint.getAuthType() == null) {
			errorMessagesList.add("Auth_Type is required.");
		}
		if (endpoint.getAuthType() == EndpointAuthType.ByKey
				&& StringUtils.isBlank(endpoint.getAuthKey())) {
			errorMessagesList
					.add("Auth key is required when auth type is ByKey");
		}

		return errorMessagesList;
	}

	private List<String> validateFTPSetting(Endpoint endpoint) {
		List<String> errorMessagesList = Lists.newArrayList();
		if (StringUtils.isBlank(endpoint.getServerIp())) {
			errorMessagesList.add("Server IP/HostName is required.");
		}
		// Only a positive port is required; no upper bound is checked.
		if (endpoint.getPort() <= 0) {
			errorMessagesList.add("Server port is not right.");
		}

		if (StringUtils.isBlank(endpoint.getUserName())) {
			errorMessagesList.add("Access User name is required.");
		}

		return errorMessagesList;
	}

	/**
	 * Retry count must lie in 0..3. The nested interval tests reduce to two rules: an interval
	 * above 10 is always rejected, and an interval of 0 or less is rejected only when retryCount >
	 * 0. So interval 0 with count 0 passes, interval 0 with count 2 fails, and interval 11 fails
	 * whatever the count.
	 */
	private List<String> validateRetrySetting(Endpoint endpoint) {

		List<String> errorMessagesList = Lists.newArrayList();
		int retryCount = endpoint.getRetryCount();
		if (retryCount < 0
				|| retryCount > 3) {
			String msg = String
					.format("The Retry Count '%d' is out of the allowed range [%d, %d]",
							retryCount, 0, 3);
			errorMessagesList.add(msg);
		}
		int retryInterval = endpoint.getRetryInterval();
		if (retryInterval < 1
				|| retryInterval > 10) {
			if (retryInterval <= 0 || retryInterval > 10) {
				if (retryCount > 0 || retryInterval > 10) {
					String msg = String
							.format("The Retry Delay '%d' is out of the allowed range [%d, %d]",
									retryInterval, 1,
									10);
					errorMessagesList.add(msg);
				}
			}
		}

		return errorMessagesList;
	}

	/**
	 * Contributes no messages here; being protected, it can be overridden.
	 */
	protected  List<String>  validateConflictEndpoint(Task task) {
		List<String> errorMessagesList = new ArrayList<String>();
		return errorMessagesList;
	}

	/**
	 * If the format check fails, one message is added and the plugin checks are skipped. Otherwise
	 * each plugin property that comes back with a non-empty error is reported as "label: message".
	 * The task's property values are rebuilt only when a stored format exists, so an ETV export
	 * keeps its values untouched.
	 */
	private List<String> validateEpgFormat(Task task) {
		List<String> errorMessagesList = new ArrayList<String>();
		if (!validateFormat(task)) {
			errorMessagesList.add("The EpgFormat is not right");
		} else {
			List<PluginProperty> pluginList = epgPluginManager
					.validateTaskPluginProperties(task);
			for (PluginProperty pluginProperty : pluginList) {
				if (pluginProperty.getErrorMessage() != null
						&& pluginProperty.getErrorMessage().length() > 0) {
					errorMessagesList.add(pluginProperty.getUiLabel() + ": "
							+ pluginProperty.getErrorMessage());
				}
			}

			EpgFormat format = epgMetadataManager.getEpgFormat(task);
			if (format != null) {
				List<PluginPropertyEntity> pluginProperties = pluginPropertyManager
						.getPluginProperties(format.getId());
				refreshPropertyValueSet(task, pluginList, pluginProperties);
			}

		}
		return errorMessagesList;
	}

	/**
	 * Clears the task's own list in place, or starts a new one when it is null. It then adds one
	 * value per stored property entity: the entity default, replaced by the configured value of
	 * the first plugin property with the same name, even if that configured value is null.
	 */
	private void refreshPropertyValueSet(Task task,
			List<PluginProperty> pluginList,
			List<PluginPropertyEntity> pluginProperties) {
		List<PluginPropertyValue> ppvs = task.getPluginPropertyValues();

		if (ppvs == null) {
			ppvs = Lists.newArrayList();
		}
		ppvs.clear();
		for (PluginPropertyEntity ppe : pluginProperties) {
			PluginPropertyValue ppv = new PluginPropertyValue();
			ppv.setPluginProperty(ppe);
			ppv.setValue(ppe.getPropertyDefaultValue());
			ppv.setTask(task);
			for (PluginProperty pp : pluginList) {
				if (pp.getName().equals(ppe.getPropertyName())) {
					ppv.setValue(pp.getConfiguredValue());
					break;
				}
			}
			ppvs.add(ppv);
		}
		task.setPluginPropertyValues(ppvs);
	}

	/**
	 * An export task named exactly "ETV" passes without a lookup; any other task needs
	 * getEpgFormat to return non-null.
	 */
	private boolean validateFormat(Task task) {
		if ("ETV".equals(task.getFormatName())
				&& task.getType() == TaskTypeEnum.EXPORT) {
			return true;
		}
		EpgFormat format = epgMetadataManager.getEpgFormat(task);
		if (format == null) {
			return false;
		}
		return true;
	}

	/**
	 * A null type ends with a single message. Ingest and export are tested independently, so both
	 * blocks run only when both flags are set.
	 */
	private List<String> validateTaskSettings(Task task) {

		List<String> errorMessagesList = new ArrayList<String>();
		TaskTypeEnum type = task.getType();
		if (type == null) {
			errorMessagesList.add("Task Type is required");
			return errorMessagesList;
		}
		// check ingest task settings
		if (type.isIngest()) {
			validateFollowingIngestTask(task, errorMessagesList);
			validateIngestionConfig(task, errorMessagesList);
		}

		// validation publish filter
		if (type.isExport()) {
			Set<TaskSetting> taskSettings = task.getTaskSettings();
			// With no settings, validatePublishFilter also finds no PublishFilters entry, so "Task
			// settings are required." appears twice.
			if (CollectionUtils.isEmpty(taskSettings)) {
				errorMessagesList.add("Task settings are required.");
			}
			errorMessagesList.addAll(validatePublishFilter(task.getTaskSettings()));

		}
		return errorMessagesList;
	}

	/**
	 * Looks up the PublishFilters setting, reports an empty or absent one, and otherwise parses
	 * its JSON and checks the specific-time range.
	 */
	protected List<String> validatePublishFilter(Set<TaskSetting> taskSettings) {
		List<String> errorMessagesList = Lists.newArrayList();
		String settingValue = getPublisherFilter(taskSettings);
		if (StringUtils.isEmpty(settingValue)) {
			errorMessagesList.add("Task settings are required.");
		} else {
			Map<String, Object> value = JsonUtil.parseJsonToMapQuietly(settingValue);
			errorMessagesList.addAll(validateSchduleTimeByTimeRange(value));
		}
		return errorMessagesList;
	}

	/**
	 * An absent "ScheduleTime-BySpecifyTime" key is accepted. A present value is treated as a list
	 * that must hold exactly a start and an end, and DateValidator supplies the message when the
	 * range is invalid.
	 */
	private List<String> validateSchduleTimeByTimeRange(Map<String, Object> value) {
		List<String> errors = Lists.newArrayList();
		Object timeRangeValue = value.get("ScheduleTime-BySpecifyTime");
		if (timeRangeValue == null) {
			return errors;
		}

		@SuppressWarnings("unchecked")
		List<String> timeRanges = (List<String>) timeRangeValue;
		if (timeRanges.size() != 2) {
			errors.add("Cannot find valid start date and end date for \"ScheduleTime-BySpecifyTime\".");
		} else if (!DateValidator.isTimeRangeValid(timeRanges.get(0), timeRanges.get(1))) {
			errors.add(DateValidator.validateTimeRanges(timeRanges.get(0), timeRanges.get(1)));
		}
		return errors;
	}

	/**
	 * Returns the first PublishFilters value met in the set's iteration order, or null when the
	 * set is null or has no such key.
	 */
	protected String getPublisherFilter(Set<TaskSetting> taskSettings) {
		String settingValue = null;
		if (taskSettings == null) {
			return settingValue;
		}
		for (TaskSetting setting : taskSettings) {
			if ("PublishFilters".equals(setting.getKey())) {
				settingValue = setting.getSetting();
				break;
			}
		}
		return settingValue;
	}

	/**
	 * Each referenced id must name an existing task of the same partner that has no following
	 * ingests itself, which limits chains to one level. Each failing id adds one message. Calling
	 * getFollowingIngestIds on a referenced task also normalises that task's settings.
	 */
	protected void validateFollowingIngestTask(Task task,
			List<String> errorMessagesList) {
		List<Long> followingIngestTasks = getFollowingIngestIds(task);
		if (CollectionUtils.isEmpty(followingIngestTasks)) {
			return;
		}

		for (long taskId : followingIngestTasks) {
			Task t = this.taskManager.getTask(taskId);
			if (t == null) {
				errorMessagesList.add(String.format(
						"Task (%d) in following ingest does not exist.", taskId));
				continue;
			} else if (t.getPartner().getId() != task.getPartner().getId()) {
				errorMessagesList
						.add(String.format(
								"Task (%d) in following ingest belongs another partner.",
								taskId));
				continue;
			} else {
				if (!getFollowingIngestIds(t).isEmpty()) {
					errorMessagesList
							.add(String.format(
									"Task can't have a following task(%d) which has following ingest task .",
									taskId));
					continue;
				}
			}
		}
	}

	/**
	 * For each IngestionConfig setting, the stored text is normalised in place before parsing.
	 * OverwriteWithEmpty and TruncateProduction must each be present, non-empty and "true" or
	 * "false" in any case; a JSON boolean passes through toString.
	 */
	protected void validateIngestionConfig(Task task,
			List<String> errorMessagesList) {
		Set<TaskSetting> taskSettings = task.getTaskSettings();
		if (taskSettings == null || taskSettings.isEmpty()) {
			return;
		}
		// An unsaved task has a null id, so -1 is used in both the messages and the setting
		// lookup.
		long taskId = task.getId() == null ? -1 : task.getId();
		for (TaskSetting ts : taskSettings) {
			if (!"IngestionConfig".equals(ts.getKey())) {
				continue;
			}
			ts.setSetting(normationString(ts.getSetting()));
			Map<String, Object> value = JsonUtil.parseJsonToMapQuietly(ts.getSetting());
			Object overwriteWithEmpty = value.get("OverwriteWithEmpty");
			if (overwriteWithEmpty == null
					|| "".equals(overwriteWithEmpty.toString())) {
				errorMessagesList
						.add(String
								.format("Task (%d) in ingestion config[overwriteWithEmpty] has no value. Should be true or false.",
										taskId));
			} else {
				if (!("true".equalsIgnoreCase(overwriteWithEmpty.toString()) || "false"
						.equalsIgnoreCase(overwriteWithEmpty.toString()))) {
					errorMessagesList
							.add(String
									.format("Task (%d) in ingestion config[overwriteWithEmpty] value should be true or false.",
											taskId));
				} else {
					// Only after a valid OverwriteWithEmpty does this copy the id of the setting
					// the task manager returns for this task and key onto the incoming setting.
					TaskSetting tsInDB = this.taskManager
							.getTaskSettingByTaskIdKey(taskId,
									"IngestionConfig");
					if (tsInDB != null) {
						ts.setId(tsInDB.getId());
					}
				}
				
			}

			Object truncateProduction = value.get("TruncateProduction");
			if (truncateProduction == null
					|| "".equals(truncateProduction.toString())) {
				errorMessagesList
						.add(String
								.format("Task (%d) in ingestion config[TruncateProduction] has no value. Should be true or false.",
										taskId));
			} else {
				if (!("true".equalsIgnoreCase(truncateProduction.toString()) || "false"
						.equalsIgnoreCase(truncateProduction.toString()))) {
					errorMessagesList
							.add(String
									.format("Task (%d) in ingestion config[TruncateProduction] value should be true or false.",
											taskId));
				}
			}
		}
	}

	/**
	 * A null list is ignored. Otherwise there must be exactly two entries, each an int in 0..14,
	 * so ["0","15"] is rejected. A non-numeric entry makes Integer.parseInt throw
	 * NumberFormatException, which propagates to the caller.
	 */
	protected void validateScheduleByDay(List<String> errorMessagesList,
			List<String> scheduleByDay) {
		if (scheduleByDay == null) {
			return;
		}
		if (scheduleByDay.size() != 2) {
			errorMessagesList.add("Schedule time (by day) is not correct.");
		} else {
			int day1 = Integer.parseInt(scheduleByDay.get(0));
			int day2 = Integer.parseInt(scheduleByDay.get(1));
			if (day1 < 0 || day1 > MAX_SCHEDULE_DAY || day2 < 0
					|| day2 > MAX_SCHEDULE_DAY) {
				errorMessagesList
						.add("Schedule time (by day) should is between 0 and "
								+ MAX_SCHEDULE_DAY);
			}
		}
	}

	/**
	 * Needs exactly one entry equal to -1, 0 or 1; the int is widened to long for the comparisons.
	 */
	protected void validateScheduleByMonth(List<String> errorMessagesList,
			List<String> scheduleByMonth) {
		if (scheduleByMonth == null) {
			return;
		}
		if (scheduleByMonth.size() == 1) {
			int month = Integer.parseInt(scheduleByMonth.get(0));
			if (month != SCHEDULE_SELECT_LAST_MONTH
					&& month != SCHEDULE_SELECT_CURR_MONTH
					&& month != SCHEDULE_SELECT_NEXT_MONTH) {
				errorMessagesList.add(String.format(
						"Schedult time (by month) should be %d(last month) or %d(current month) or %d(next month)",
						SCHEDULE_SELECT_LAST_MONTH, SCHEDULE_SELECT_CURR_MONTH, SCHEDULE_SELECT_NEXT_MONTH));
			}
		} else {
			errorMessagesList.add("Schedule time (by month) is not correct.");
		}
	}

	/**
	 * Needs exactly one entry equal to -1, 0, 1 or 101; any other count is reported as not
	 * correct.
	 */
	protected void validateScheduleByWeek(List<String> errorMessagesList,
			List<String> scheduleByWeek) {
		if (scheduleByWeek == null) {
			return;
		}
		if (scheduleByWeek.size() == 1) {
			int week = Integer.parseInt(scheduleByWeek.get(0));
			if (week != SCHEDULE_SELECT_LAST_WEEK
					&& week != SCHEDULE_SELECT_CURR_WEEK
					&& week != SCHEDULE_SELECT_NEXT_WEEK
					&& week != SCHEDULE_SELECT_CURR_NEXT_WEEK) {
				errorMessagesList.add(String.format(
						"Schedule time (by week) should be %d (last week) or %d(next week) or %d(current week) or %d(current and next week).",
						SCHEDULE_SELECT_LAST_WEEK, SCHEDULE_SELECT_CURR_WEEK, SCHEDULE_SELECT_NEXT_WEEK,
						SCHEDULE_SELECT_CURR_NEXT_WEEK));
			}
		} else {
			errorMessagesList.add("Schedule time (by week) is not correct.");
		}
	}

	/**
	 * Returns an immutable empty list when no FollowingIngestion ids are present, and the loop
	 * stops at an empty list. Otherwise the setting text is normalised, each id is parsed with
	 * Long.parseLong, which throws on non-numeric text, and the id of the matching setting from
	 * the task manager is copied onto it.
	 */
	private List<Long> getFollowingIngestIds(Task t) {
		List<Long> result = Collections.emptyList();
		Set<TaskSetting> taskSettings = t.getTaskSettings();
		if (taskSettings == null || taskSettings.isEmpty()) {
			return result;
		}
		for (TaskSetting ts : taskSettings) {
			if (!"FollowingIngestion".equals(ts.getKey())) {
				continue;
			}
			ts.setSetting(normationString(ts.getSetting()));
			Map<String, List<String>> value = JsonUtil.parseJsonToListMap(ts.getSetting());
			List<String> lv = value.get("FollowingIngestion");
			if (lv == null || lv.isEmpty()) {
				break;
			}

			result = new ArrayList<Long>();
			for (String v : lv) {
				result.add(Long.parseLong(v));
			}
			TaskSetting tsInDB = this.taskManager.getTaskSettingByTaskIdKey(
					t.getId(), "FollowingIngestion");
			if (tsInDB != null) {
				ts.setId(tsInDB.getId());
			}
		}
		return result;
	}

	/**
	 * Removes every "\n" and trims the ends, so " {\"a\":\n1} " becomes "{\"a\":1}". A "\r" inside
	 * the text is kept, and null input returns null.
	 */
	private String normationString(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("\n", "").trim();
	}

}
