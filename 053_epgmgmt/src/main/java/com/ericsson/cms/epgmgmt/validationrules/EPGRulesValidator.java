/*
 * Runs validation rule groups against one task, given its id: the task's own groups and all global
 * groups are collected, sorted, and each enabled group's rules are run in order as SQL queries
 * through the H2 JdbcTemplate. A rule that fires is reported at its predicate's error level, and
 * an ABORT level throws ValidationRuleException, which stops all further rules. Progress goes from
 * 0 to 20 and then rises once per group, and cancellation is checked before each group and each
 * rule. Each message goes to the activity logger, the message entries and the slf4j logger.
 */
package com.ericsson.cms.epgmgmt.validationrules;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroupComparator;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.exception.ValidationRuleException;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.job.ThreadLocalProgressMonitor;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class EPGRulesValidator extends AbstractManageableProcessor implements IEPGRulesValidator { 

	/**
	 * The templates that take a task's id and phase use %s; the two that take the raw taskId use
	 * %d.
	 */
	final static String NO_VALIDATION_GROUPS_CONFIGED_OR_ENABLED = "Applying validation rules on Provider Task%s - no validation rule groups either configured or enabled.";
	final static String APPLY_VALIDATION_DEBUG = "applyValidationRules(long) - Applying validation rules on Provider Task%d - validation rule %s, query generate - %s.";
	final static String ERRORS_DURING_RULE_APPLY = "Applying validation rules on  Provider Task%s - error found while applying validation rules. error message - %s.";
	final static String APPLY_VALIDATION_RULES = "Applying validation rules on  Provider Task%s - %s.";
	final static String NO_RULES_CONFIGED_UNDER_GROUP = "Applying validation rules on  Provider Task%s - no rules configured for validation rule group %s.";
	final static String GROUP_IS_NOT_ENABLED = "Applying validation rules on  Provider Task%s - validation rule group, %s,  is not enabled.";
	final static String NO_PROVIDER_TASK_FOUND = "Applying validation rules on  Provider Task%d - no relevant epg provider task found in database.";
	final static String COMPLETE_RULES_APPLY = "Applying validation rules on  Provider Task%s - completed applying validation rules from group %s.";
	final static String START_RULES_APPLY = "Applying validation rules on  Provider Task%s - start applying validation rules from group %s.";
	
	static final Logger logger = LoggerFactory.getLogger(EPGRulesValidator.class);
	
	/**
	 * Injected by qualifier, but setJdbcTemplate can replace it, for example with a different
	 * template.
	 */
	@Autowired	
	@Qualifier("h2JdbcTemplate")
	private JdbcTemplate jdbcTemplate;

	private ITaskManager taskManager;

	private IValidationGroupManager validationGroupManager;
	
	private EpgDbStore epgDbOperation;

	/**
	 * Runs inside one transaction, and any exception thrown from here leaves it as
	 * ValidationRuleException.
	 */
	@Override	
	@Transactional	
	public void applyValidationRules(long taskId) {
		logger.debug("applyValidationRules(long) - start");
		
		// report progress 0%
		ThreadLocalProgressMonitor.reportProgress(0);

		Task task = taskManager.getTask(taskId);
		// No task is loaded, so the warning is logged with provider id 0 rather than through
		// getPartnerId.
		if(task == null) {
			addWarningLogs(String.format(NO_PROVIDER_TASK_FOUND,taskId),0L);
			return;
		}
		List<ValidationGroup> validationGrps = getValidationGroups(task);
		// Returns before setProgress(20), so progress stays at 0 when there are no groups.
		if(CollectionUtils.isEmpty(validationGrps)) {
			addInfoLogs(String.format(NO_VALIDATION_GROUPS_CONFIGED_OR_ENABLED,task.getTaskIdPhase()));
			return;
		}

		try {
			setProgress(20);
			applyValidationGroups(task, validationGrps);
		}catch(ValidationRuleException ex){
			throw ex;
		} catch(Exception ex) {
			addErrorLogs(String.format(ERRORS_DURING_RULE_APPLY,task.getTaskIdPhase(),ex.getMessage()));
			throw new ValidationRuleException(ex.getMessage(),ex);
		} 

		logger.debug("applyValidationRules(long) - end");
	}

	private boolean needToPerform(ValidationRule vRule, long taskId){
		// A rule with an empty or null query counts as hit and is always reported; otherwise the
		// query must return a count above zero.
		String validationQuery=vRule.getRuleAsSqlString(PartnerTypeEnum.Provider);
		logger.info(validationQuery);
		logger.debug(String.format(APPLY_VALIDATION_DEBUG,taskId,vRule.getName(),validationQuery));
		if(StringUtils.isEmpty(validationQuery)){
			return true;
		}
		long hitCount = jdbcTemplate.queryForObject(validationQuery,Long.class);
		logger.info("validation hit count={}", hitCount);
		return hitCount > 0;
	}

	private void applyValidationGroups(Task task, List<ValidationGroup> validationGrps) {
		// Sorts the fresh list from getValidationGroups, so the task's own collection keeps its
		// order.
		Collections.sort(validationGrps,new ValidationGroupComparator());
		// Integer division over a list that is known to be non-empty: 3 groups give a step of 26
		// and progress 46, 72, 98, so the end can fall short of 100. With more than 80 groups the
		// step is 0 and progress stays at 20.
		int step = 80 / validationGrps.size();
		for(int i=0;i<validationGrps.size();i++){
			// Checked before each group, so a cancel takes effect between groups.
			checkCancel();
			applyValidationGroup(task,validationGrps.get(i));
			setProgress(20+step*(i+1));
		}
	}

	private void applyValidationGroup(Task task, ValidationGroup vGrp){	
		String groupName = vGrp.getName();
		// A disabled group is skipped, but it still counts as one progress step.
		if(!vGrp.getEnabled()) {
			// group disabled
			addInfoLogs(String.format(GROUP_IS_NOT_ENABLED,task.getTaskIdPhase(),groupName));
			return;
		}
		List<ValidationRule> validationRules = vGrp.getRules();
		if(CollectionUtils.isEmpty(validationRules)){
			// no rules configured for given group.
			addWarningLogs(String.format(NO_RULES_CONFIGED_UNDER_GROUP, task.getTaskIdPhase(),groupName));
			return;
		}		

		addInfoLogs(String.format(START_RULES_APPLY, task.getTaskIdPhase(),groupName));
		for(ValidationRule vRule:validationRules){
			// Checked again before each rule, so a cancel also takes effect inside a long group.
			checkCancel();
			applyValidationRule(task,vRule);
		}
		addInfoLogs(String.format(COMPLETE_RULES_APPLY, task.getTaskIdPhase(),groupName));

	}

	private List<ValidationGroup> getValidationGroups(Task task) {
		List<ValidationGroup> validationGrps = new ArrayList<ValidationGroup>();
		// Task groups come first and global groups after, but the sort above sets the final order.
		// A group that appears in both lists is not removed as a duplicate.
		validationGrps.addAll(task.getValidationGroups());
		validationGrps.addAll(validationGroupManager.getAllGlobalGroups());
		return validationGrps;
	}

	private void applyValidationRule(Task task, ValidationRule vRule) {
		if(needToPerform(vRule,task.getId())) {
			// An INFO or WARNING level only logs and moves on to the next rule. Any other level
			// that is not ABORT does nothing. These messages use task.toString(), not the id and
			// phase.
			switch(vRule.getPredicate().getErrorLevel()){
			case INFO:
				addInfoLogs(String.format(APPLY_VALIDATION_RULES,task.toString(),vRule.getPredicate().getLogMessage()));
				break;
			case WARNING:
				addWarningLogs(String.format(APPLY_VALIDATION_RULES,task.toString(),vRule.getPredicate().getLogMessage()));
				break;
			case ABORT:
				String errorMsg = String.format(APPLY_VALIDATION_RULES,task.toString(),vRule.getPredicate().getLogMessage()); 
				// Leaves the remaining rules and groups unrun and passes through
				// applyValidationRules without being wrapped.
				throw new ValidationRuleException(errorMsg);
			default:
				break;
			}
		}
	}	

	/**
	 * The provider id comes from getPartnerId, which is why this path is used only after a task
	 * has been loaded.
	 */
	private void addInfoLogs(String msg){
		activityLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.VALIDATION_RULES, msg, 
				getPartnerId(), PartnerTypeEnum.Provider.toString());
		MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.INFO, "", msg, PluginLogComponent.VALIDATION_RULES));
		logger.info("applyValidationRules(long) - {}",msg);
	}

	private void addWarningLogs(String msg){
		// Uses the current partner id; the overload below takes an explicit id for the case where
		// no task was found.
		addWarningLogs(msg,getPartnerId());
	}
	
	private void addWarningLogs(String msg, long providerId){
		activityLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.VALIDATION_RULES, msg, 
				providerId, PartnerTypeEnum.Provider.toString());
		MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", msg, PluginLogComponent.VALIDATION_RULES));
		logger.warn("applyValidationRules(long) - {}",msg);
	}

	private void addErrorLogs(String msg){
		activityLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.VALIDATION_RULES, msg, 
				getPartnerId(), PartnerTypeEnum.Provider.toString());
		MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", msg, PluginLogComponent.VALIDATION_RULES));
		logger.error("applyValidationRules(long) - {}", msg);
	}

	/**
	 * Sets the inherited activityLogger that all the add*Logs helpers write to.
	 */
	@Override
	@Autowired
	public void setActivityLogger(IActivityLogger applicationLogger){
		this.activityLogger = applicationLogger;
	}

	@Autowired
	public void setValidationGroupManager(IValidationGroupManager validationGroupManager) {
		this.validationGroupManager = validationGroupManager;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * After the superclass cancel, the replicator is shut down only if an EpgDbStore has been set.
	 */
	@Override
	public void cancel() {
		super.cancel();
		if (epgDbOperation != null) {
			epgDbOperation.shutdownReplicator();
		}
	}
	
	/**
	 * Only the job's task id is used from here; the exchange itself is not read.
	 */
	@Override
	protected void innerProcess(Exchange exchange) {
		long taskId = getJob().getJobEntity().getTaskId();
		applyValidationRules(taskId);
	}
	
}
